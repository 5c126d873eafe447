/*
 * An account-and-security settings screen whose one entry, the cancel-account row, hands control
 * to the host through CancelAccountListener. A user-info listener is registered with the service
 * client while the view exists. Each change, and the initial view creation, asks the client for
 * the current user.
 */
package com.renberia.app.module.user.fragment;

import android.os.Bundle;
import android.view.View;

import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.EntityCallback;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.widget.TitleBar;

public class AccountSecurityFragment extends BaseFragment {

    @BindView(id = R.id.user_account_cancel)
    private SettingView cancelAccountView;

    /**
     * Kept as a field so the same reference is added in onViewCreated and removed in
     * onViewDestroyed; its callback is posted to the UI thread.
     */
    private EntityCallback accountListener = new EntityCallback() {
        @Override
        public void onResult(UserInfo userInfo) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAccountChanged();
                }
            });
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_account_detail;
    }

    @Override
    public void initTitleBar(TitleBar label) {
        super.initTitleBar(label);
        label.setTitleDes("账号与安全");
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
        cancelAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the host's CancelAccountListener, which getCallback must supply for
                // this click to work.
                getCallback(CancelAccountListener.class).onCancelAccount();
            }
        });
        QiWuServiceClient.getInstance().addUserInfoListener(accountListener);
        // Runs once directly so the first query does not wait for a user-info change.
        onAccountChanged();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Removed here so the client stops calling into this fragment once its view is gone.
        QiWuServiceClient.getInstance().removeUserInfoListener(accountListener);
    }

    private void onAccountChanged() {
        refreshAccountStatus();
    }

    private void refreshAccountStatus() {
        QiWuServiceClient.getInstance().getCurrentUser();
    }

    public interface CancelAccountListener {
        void onCancelAccount();
    }
}
