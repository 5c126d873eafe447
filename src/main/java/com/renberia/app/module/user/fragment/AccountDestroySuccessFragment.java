/*
 * A full-screen dialog confirming that the account was deactivated; closing it in any way ends the
 * session. Whenever its view is destroyed, whether by the logout button, the back navigation or
 * otherwise, logoutAndRestart runs. It clears the stored tokens and calls logout, then restarts
 * the app at LaunchActivity on success or finishes every activity on error.
 */
package com.renberia.app.module.user.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseDialogFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.LaunchActivity;
import com.renberia.app.widget.TitleBar;

public class AccountDestroySuccessFragment extends BaseDialogFragment {

    public static final String TAG = "UseAccountDestroySuccessFragment";

    @BindView(id = R.id.logoutView)
    private View logoutButton;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_account_destroy_success;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Same window setup as the phone dialog: full screen, bottom gravity, and no dismissal by
        // an outside touch.
        Dialog albumDialog = new Dialog(requireContext(), R.style.TranslucentDelegateDialog);
        WindowManager.LayoutParams attributes = albumDialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;//设置宽满屏
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        albumDialog.getWindow().setGravity(Gravity.BOTTOM);
        albumDialog.setCanceledOnTouchOutside(false);
        return albumDialog;
    }

    @Override
    public void initTitleBar(TitleBar label) {
        super.initTitleBar(label);
        label.setTitleDes("账号注销");
        label.setTitleAppearance(R.style.TitleBarTitleText);
        label.setNavigationIcon(R.mipmap.ic_back);
        label.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setDialogWindow();
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the page; the logout itself runs from onViewDestroyed, so back
                // navigation takes the same path.
                closePage();
            }
        });
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Runs on each view destruction, so every way of leaving this dialog ends the session.
        logoutAndRestart();
    }

    public void logoutAndRestart() {
        // Local tokens are cleared before the logout request, so the client no longer holds
        // credentials even if that request fails.
        QiWuServiceClient.getInstance().getQiWuApi().setAccessTokens(null, null, null);
        QiWuServiceClient.getInstance().logout(new RequestCallback<Void>() {
            @Override
            public void onError(QiWuError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the app is closed rather than restarted.
                        ActivityUtils.finishAllActivities();
                    }
                });
            }

            @Override
            public void onSuccess(Void data) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ActivityUtils.getTopActivity(), LaunchActivity.class);
                        // NEW_TASK with CLEAR_TASK drops the existing activity stack, so
                        // LaunchActivity starts as the only activity and back cannot return to the
                        // logged-in screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        ActivityUtils.startActivity(intent);
                    }
                });
            }
        });
    }
}
