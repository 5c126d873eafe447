/*
 * A first-run screen where the user picks voice or mute input and a gender, or skips. It saves the
 * mute flag, updates the user profile, then fetches the standalone setting to choose the next
 * screen. The two switches mirror each other: changing one sets the other to the opposite. While
 * doing so it briefly disables the partner, so the partner's own listener returns early instead of
 * echoing back. Every exit clears the task; if the setting fetch fails, it goes to MainActivity.
 */
package com.renberia.app.module;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.ApiRequester;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.utils.ViewUtils;
import com.renberia.app.App;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.base.BindView;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.story.activity.StoryDetailActivity;

import java.util.Iterator;

public class ChooseSexActivity extends BaseActivity {

    /**
     * Checked means voice input; muteSwitch always holds the opposite state.
     */
    @BindView(id = R.id.voiceView)
    public CompoundButton voiceSwitch;

    @BindView(id = R.id.muteView)
    public CompoundButton muteSwitch;

    @BindView(id = R.id.manView)
    public View manView;

    @BindView(id = R.id.womanView)
    public View womanView;

    @BindView(id = R.id.jumpView)
    public View jumpView;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Returns early when the change was made by the other switch's listener while it
                // had disabled this one; this stops the two listeners from calling each other
                // endlessly.
                if (!buttonView.isEnabled()) {
                    return;
                }
                ViewGroup parent = (ViewGroup) buttonView.getParent();
                setToggleStyle(parent, isChecked);
                // Disabling before setChecked makes muteSwitch's listener return early; enabling
                // again afterwards lets user taps through.
                muteSwitch.setEnabled(false);
                muteSwitch.setChecked(!isChecked);
                muteSwitch.setEnabled(true);
                parent = (ViewGroup) muteSwitch.getParent();
                setToggleStyle(parent, !isChecked);
            }
        });
        ((ViewGroup) voiceSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceSwitch.toggle();
            }
        });

        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isEnabled()) {
                    return;
                }
                ViewGroup parent = (ViewGroup) buttonView.getParent();
                setToggleStyle(parent, isChecked);
                voiceSwitch.setEnabled(false);
                voiceSwitch.setChecked(!isChecked);
                voiceSwitch.setEnabled(true);
                parent = (ViewGroup) voiceSwitch.getParent();
                setToggleStyle(parent, !isChecked);
            }
        });
        ((ViewGroup) muteSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muteSwitch.toggle();
            }
        });

        manView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mute state sent here later picks text or voice input mode in submitSex.
                submitSex(ApiRequester.Gender.男, muteSwitch.isChecked());
            }
        });
        womanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSex(ApiRequester.Gender.女, muteSwitch.isChecked());
            }
        });
        jumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping sends Gender.未知 with mute false, so voice input is saved whatever the
                // switches show.
                submitSex(ApiRequester.Gender.未知, false);
            }
        });

        // setChecked fires the listener only if the state changes, which also unchecks mute. The
        // explicit style call covers the case where the switch was already checked and no listener
        // ran.
        voiceSwitch.setChecked(true);
        setToggleStyle((ViewGroup) voiceSwitch.getParent(), true);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_choose_sex;
    }

    @Override
    public void onBackPressed() {

    }

    private void submitSex(ApiRequester.Gender gender, boolean isMute) {
        // Stored as the string "true" or "false" under /App/IsMute.
        ConfigRegistry.getInstance().putString("/App/IsMute", Boolean.valueOf(isMute).toString());
        ApiRequester.InputMode mode = isMute ? ApiRequester.InputMode.文本 : ApiRequester.InputMode.语音;
        QiWuServiceClient.getInstance().updateUserProfile(
                mode,
                gender,
                new RequestCallback<Void>() {
                    @Override
                    public void onError(QiWuError error) {
                        // A failed profile update only shows a toast and keeps this screen, so the
                        // user can tap again.
                        ToastUtils.show(error.getInfo());
                    }

                    @Override
                    public void onSuccess(Void responseBean) {
                        QiWuServiceClient.getInstance().fetchStandaloneSetting(new RequestCallback<ApiRequester.StandaloneSetting>() {
                            @Override
                            public void onError(QiWuError error) {
                                // If the setting fetch fails, the app still moves on to
                                // MainActivity, carrying the chosen gender name.
                                ActivityUtils.startActivity(
                                        new Intent(getContext(), MainActivity.class)
                                                .putExtras(
                                                        BundleBuilder.create()
                                                                .putString("UserSex", gender.name())
                                                                .build()
                                                ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                                        0,
                                        0
                                );
                            }

                            @Override
                            public void onSuccess(ApiRequester.StandaloneSetting responseBean) {
                                // Kept in the static App.standaloneSetting for later screens to
                                // read.
                                App.standaloneSetting = responseBean;
                                Intent intent = new Intent();
                                intent.putExtras(
                                        BundleBuilder.create()
                                                .putString("UserSex", gender.name())
                                                .build()
                                );
                                // When the flag is missing or false, the story screen opens,
                                // either StoryDetailActivity or ChatActivity depending on
                                // showDescriptionPage. Otherwise MainActivity opens.
                                if (!ConfigRegistry.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false)) {
                                    intent.setClass(
                                            getContext(),
                                            responseBean.showDescriptionPage
                                                    ? StoryDetailActivity.class
                                                    : ChatActivity.class
                                    );
                                    // putExtras merges into the extras already set, so the intent
                                    // carries both UserSex and StoryName.
                                    intent.putExtras(
                                            BundleBuilder.create()
                                                    .putString("StoryName", responseBean.workName)
                                                    .build()
                                    );
                                } else {
                                    intent.setClass(getContext(), MainActivity.class);
                                }
                                // NEW_TASK with CLEAR_TASK empties the back stack, so this screen
                                // cannot be returned to.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                ActivityUtils.startActivity(intent, 0, 0);
                            }
                        });
                    }
                }
        );
    }

    private void setToggleStyle(ViewGroup parent, boolean isChecked) {
        // The checked row gets the on background. Every TextView found inside the row is recolored
        // to match.
        parent.setBackgroundResource(isChecked ? R.drawable.bg_preference_on : R.drawable.bg_preference_off);
        for (Iterator<TextView> iterator = ViewUtils.findViewsByType(parent, TextView.class).iterator(); iterator.hasNext(); ) {
            TextView textView = iterator.next();
            textView.setTextColor(ResourceUtils.getColor(isChecked ? R.color.colorPrimary : R.color.text_normal));
        }
    }
}
