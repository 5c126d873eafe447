/*
 * Holds the app's start until the user consents. runInitTask hands over to the parent's init task
 * only once the config registry holds the agreement flag as true. Until then it shows the consent
 * dialog, fetches the current agreement links and registers a listener that runs runInitTask again
 * when the flag turns true. runInit then checks the login, asks for permissions and checks the
 * session, stopping at the first failure with a dialog. On success it posts
 * LoginNavigator.launchLogin to the UI thread with the push extras. The agreement listener is
 * shared state: it removes itself when it fires and is removed again in releaseResources.
 */
package com.renberia.app.module;

import android.content.Intent;
import android.text.TextUtils;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AgreementInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.registry.EntryListener;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.appconst.AppConstants;
import com.renberia.app.module.other.activity.AgreementActivity;
import com.renberia.app.module.user.fragment.LoginAgreementFragment;
import com.renberia.app.module.user.fragment.LoginEntranceFragment;
import com.renberia.app.utils.LoginNavigator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The launcher: the consent dialog until the user agrees, then the start checks on the init task
 * (login, permissions, session), then LoginNavigator's route (first-run choice, the first work or
 * the home screen). "Data", the body of an opened push, goes on to the home screen as its extras.
 */
public class LaunchActivity extends AwaitLaunchActivity implements LoginEntranceFragment.LoginEntranceHandler {

    /**
     * Fires on any write to its key, but only a value that Boolean.parseBoolean reads as true
     * acts. A write of false, other text or null leaves the consent dialog waiting for the next
     * write.
     */
    private final EntryListener agreementListener = new EntryListener() {
        @Override
        public void onEntry(String key, String value) {
            if (Boolean.parseBoolean(value)) {
                // Removed before runInitTask runs again. That call now takes the agreed branch, so
                // the parent's init task starts once per agreement and not again on a later write
                // of true.
                ConfigRegistry.getInstance().removeListener(key, this);
                runInitTask();
            }
        }
    };

    @Override
    protected void runInitTask() {
        // The default is false, so an install with no stored flag takes the consent branch.
        if (ConfigRegistry.getInstance().getBoolean(AppConstants.isAgreementPath, false)) {
            super.runInitTask();
        } else {
            // Registered before the early return below, so a recreated screen whose dialog is
            // restored by its fragment manager still hears the agreement.
            ConfigRegistry.getInstance().addListener(AppConstants.isAgreementPath, agreementListener);
            if (getFragments().findFragmentByTag(LoginAgreementFragment.TAG) != null) {
                // shown again by its fragment manager after a recreation
                return;
            }
            new LoginAgreementFragment().showDialog(getFragments(), LoginAgreementFragment.TAG);
            // the agreements' current addresses for its links (the shipped ones are defaults)
            QiWuServiceClient.getInstance().fetchAgreementHint(new RequestCallback<AgreementInfo>() {
                @Override
                public void onSuccess(AgreementInfo info) {
                    // The shipped links are replaced only when the info and its agreement are
                    // present. onError does nothing, so a failed fetch keeps them.
                    if (info != null && info.getAgreement() != null) {
                        AppConstants.userAgreementUrl = info.getAgreement().getUser().getUrl();
                        AppConstants.privacyPolicyUrl = info.getAgreement().getPrivacy().getUrl();
                    }
                }

                @Override
                public void onError(QiWuError error) {
                }
            });
        }
    }

    @Override
    protected void runInit() {
        try {
            // A failed login check shows the init-failed dialog and ends the start here. No ad
            // requirement fetch, permission request or navigation follows.
            if (!checkLoginState()) {
                showInitFailedDialog();
                return;
            }
            SessionGlobal.SessionEvents.fetchAdRequirement();
            // the answer does not hold the start: the voice features ask again where they need it
            requestPermissions();
            // The session is checked after permissions, so the permission request has already been
            // made when an invalid session brings up the exit dialog.
            if (!checkSessionValid()) {
                showExitDialog("登录已失效，请重新进入");
                return;
            }
            // Navigation is posted to the UI thread. pushExtras runs inside the posted task and
            // reads this activity's launch intent.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoginNavigator.launchLogin(true, pushExtras());
                }
            });
        } catch (InterruptedException e) {
            // the screen closed while waiting
        }
    }

    /** The "extra" values of the push body in "Data" (e.g. the work to open), for the home screen. */
    private HashMap<String, String> pushExtras() {
        // Always returns a map, never null. It is empty when there is no Data extra, when Data is
        // not JSON, or when Data has no "extra" object.
        HashMap<String, String> extras = new HashMap<>();
        String data = getIntent().getStringExtra("Data");
        if (!TextUtils.isEmpty(data)) {
            try {
                // optJSONObject gives null when "extra" is missing or is not an object. The
                // iterator then stays null and the loop never runs.
                JSONObject extra = new JSONObject(data).optJSONObject("extra");
                for (Iterator<String> keys = extra == null ? null : extra.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    // optString turns non-string values into their text, so
                    // {"extra":{"a":1,"b":true}} gives a="1" and b="true".
                    extras.put(key, extra.optString(key));
                }
            } catch (JSONException e) {
                // not a push body
            }
        }
        return extras;
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // Unregisters in case the screen closes before consent. The anonymous listener refers to
        // this activity and would run its init task on a later agreement.
        ConfigRegistry.getInstance().removeListener(AppConstants.isAgreementPath, agreementListener);
    }

    @Override
    public void showUserAgreement(String text) {
        showAgreement("用户协议", text);
    }

    @Override
    public void showPrivacyPolicy(String text) {
        showAgreement("隐私政策", text);
    }

    /**
     * Both agreement links open AgreementActivity with a title, the text and ResType "txt". The
     * start is posted to the UI thread whatever thread the handler is called on.
     */
    private void showAgreement(final String title, final String text) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityUtils.startActivity(new Intent(LaunchActivity.this, AgreementActivity.class).putExtras(
                        BundleBuilder.create().putString("Title", title).putString("Content", text).putString("ResType", "txt").build()));
            }
        });
    }
}
