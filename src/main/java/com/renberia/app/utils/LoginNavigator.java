/*
 * Routes the user from login to the right first screen through a chain of server calls.
 * launchLogin starts LoginActivity carrying a LoginTransCallback. When the transit activity is
 * created, that callback queries a switch, then possibly the user's profile, then the standalone
 * setting, each step handled by its own RequestCallback. The route ends at MainActivity,
 * ChooseSexActivity, StoryDetailActivity or ChatActivity, and the isFinish flag and the
 * MainActivity extras are carried along the whole chain. When isFinish is set, each end also
 * finishes all open activities.
 */
package com.renberia.app.utils;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.UserProfile;
import com.dravavio.qiwuservice.ApiRequester;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.UtilsTransActivity;
import com.renberia.app.App;
import com.renberia.app.module.ChooseSexActivity;
import com.renberia.app.module.MainActivity;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.story.activity.StoryDetailActivity;
import com.renberia.app.module.user.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class LoginNavigator {

    /**
     * @param isFinish 跳转后是否关闭所有界面
     */
    public static void launchLogin(boolean isFinish) {
        // An empty map means MainActivity gets no extra values.
        launchLogin(isFinish, new HashMap<String, String>());
    }

    /**
     * @param mainExtras extras for MainActivity if the route ends there (an opened push's work)
     */
    public static void launchLogin(boolean isFinish, HashMap<String, String> mainExtras) {
        // The top activity is both the sender and the context of the intent. The delegate travels
        // under "Data" and the flag separately under "IsFinish".
        ActivityUtils.getTopActivity().startActivity(new Intent(ActivityUtils.getTopActivity(), LoginActivity.class)
            .putExtra("Data", new LoginTransCallback(isFinish, mainExtras))
            .putExtra("IsFinish", isFinish));
    }


    private static class LoginTransCallback extends UtilsTransActivity.TransActivityDelegate {
        final boolean isFinish;
        final HashMap<String, String> mainExtras;

        public LoginTransCallback(boolean isFinish, HashMap<String, String> mainExtras) {
            this.isFinish = isFinish;
            this.mainExtras = mainExtras;
        }

        /**
         * Copies every caller extra into the intent and returns the same intent so the call can be
         * chained. It is used only on routes that end at MainActivity.
         */
        Intent toMain(Intent intent) {
            for (Map.Entry<String, String> e : mainExtras.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
            return intent;
        }

        @Override
        public void onCreated(@NonNull UtilsTransActivity activity, @Nullable Bundle savedInstanceState) {
            super.onCreated(activity, savedInstanceState);
            // Routing starts only once the transit activity exists, and that activity becomes the
            // context for the intents built later.
            QiWuServiceClient.getInstance().fetchGenderCollectSwitch(new SessionCheckCallback(this, activity));
        }
    }


    private static class SessionCheckCallback extends RequestCallback<Boolean> {

        private final LoginTransCallback transCallback;

        private final UtilsTransActivity activity;

        public SessionCheckCallback(LoginTransCallback transCallback, UtilsTransActivity activity) {
            this.transCallback = transCallback;
            this.activity = activity;
        }

        @Override
        public void onError(QiWuError qiWuError) {
            // If the switch can't be fetched, the user goes straight to MainActivity with the task
            // cleared.
            ActivityUtils.startActivity(transCallback.toMain(new Intent(activity, MainActivity.class))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),0,0);
            if (transCallback.isFinish) {
                ActivityUtils.finishAllActivities();
            }
        }

        @Override
        public void onSuccess(Boolean isAgreePolicy) {
            // 接收隐私返回的信息
            if (isAgreePolicy) {
                // A true switch means the profile is checked first; false goes straight to the
                // standalone setting.
                QiWuServiceClient.getInstance().getQiWuApi().getPortrait(new ChooseSexCallback(this));
            } else {
                goToMainAfterLogin();
            }
        }

        private void goToMainAfterLogin() {
            QiWuServiceClient.getInstance().fetchStandaloneSetting(new MainEntryCallback(this));
        }

        private class ChooseSexCallback extends RequestCallback<UserProfile> {

            private final SessionCheckCallback sessionCheck;

            public ChooseSexCallback(SessionCheckCallback sessionCheck) {
                this.sessionCheck = sessionCheck;
            }

            @Override
            public void onError(QiWuError qiWuError) {
                ActivityUtils.startActivity(ChooseSexActivity.class);
                if (sessionCheck.transCallback.isFinish) {
                    LogUtils2.info("关闭所有界面 ");
                    ActivityUtils.finishAllActivities();
                }
            }

            @Override
            public void onSuccess(UserProfile profile) {
                // Input mode and sex must both be present, or the user is sent to pick them. The
                // mode string must match an InputMode constant name, or valueOf throws.
                if (profile.getInputMode() != null && profile.getSex() != null) {
                    // "/App/IsMute" is stored as "true" only for the text input mode.
                    ConfigRegistry.getInstance()
                        .putString("/App/IsMute",
                            String.valueOf(ApiRequester.InputMode.valueOf(profile.getInputMode()) == ApiRequester.InputMode.文本));
                    // With a complete profile, the route continues exactly as it does when the
                    // switch is off.
                    retry(sessionCheck);
                } else {
                    ActivityUtils.startActivity(ChooseSexActivity.class);
                    if (sessionCheck.transCallback.isFinish) {
                        ActivityUtils.finishAllActivities();
                    }
                }
            }
        }

        private static void retry(SessionCheckCallback sessionCheck) {
            sessionCheck.goToMainAfterLogin();
        }

        private class MainEntryCallback extends RequestCallback<ApiRequester.StandaloneSetting> {

            private final SessionCheckCallback sessionCheck;

            public MainEntryCallback(SessionCheckCallback sessionCheck) {
                this.sessionCheck = sessionCheck;
            }

            @Override
            public void onError(QiWuError qiWuError) {
                ActivityUtils.startActivity(sessionCheck.transCallback.toMain(new Intent(sessionCheck.activity, MainActivity.class))
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),0,0);
                if (sessionCheck.transCallback.isFinish) {
                    ActivityUtils.finishAllActivities();
                }
            }

            @Override
            public void onSuccess(ApiRequester.StandaloneSetting standaloneSetting) {
                // The setting is kept in a static field of App for the screens opened from here.
                App.standaloneSetting = standaloneSetting;

                Intent intent = new Intent();
                // Until the completion flag is stored, the user goes to the work named by
                // workName, either its description page or its chat. mainExtras are applied only
                // on the MainActivity branch.
                if (!ConfigRegistry.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false)) {
                    intent.setClass(sessionCheck.activity, standaloneSetting.showDescriptionPage ? StoryDetailActivity.class : ChatActivity.class);

                    Bundle bundle = BundleBuilder.create()
                        .putString("StoryName", standaloneSetting.workName)
                        .build();
                    intent.putExtras(bundle);
                } else {
                    // toMain returns the same intent, so setClass acts on intent itself.
                    sessionCheck.transCallback.toMain(intent).setClass(sessionCheck.activity, MainActivity.class);
                }
                // NEW_TASK together with CLEAR_TASK drops every earlier activity, so the back
                // button cannot return to login.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ActivityUtils.startActivity(intent,0,0);
                if (sessionCheck.transCallback.isFinish) {
                    LogUtils2.info("关闭所有界面 ");
                    ActivityUtils.finishAllActivities();
                }
            }
        }
    }
}
