/*
 * Displays the signed-in user's avatar, id, nickname and bound phone, taken from the service
 * client's current user, and redraws them whenever the client reports a user-info change. The
 * listener is added in onViewCreated and removed in onViewDestroyed, so updates reach the views
 * only while they exist. Taps on the nickname row and on the bind-phone prompt go to the host
 * through ProfileActions.
 */
package com.renberia.app.module.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.EntityCallback;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.base.BindView;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.widget.TitleBar;

public class UserInfoFragment extends BaseFragment {

    @BindView(id = R.id.avatarView)
    private SettingView avatarView;

    @BindView(id = R.id.user_id)
    private SettingView userIdView;

    @BindView(id = R.id.use_nick_name)
    private SettingView nickNameView;

    @BindView(id = R.id.bind_phone_num)
    private SettingView bindPhoneView;

    /**
     * Ignores the passed entity and re-reads the current user on the UI thread, so updates and the
     * first draw both go through refreshUserInfo.
     */
    private EntityCallback userInfoListener = new EntityCallback() {
        @Override
        public void onResult(UserInfo entity) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUserInfo();
                }
            });
        }
    };

    /**
     * With no user, the nickname and phone rows are hidden and the id row shows a not-logged-in
     * label. With a user, an empty phone turns the row into a bind prompt with an action icon and
     * a click handler, while a set phone shows the number and removes the icon.
     */
    private void refreshUserInfo() {
        UserInfo userInfo = QiWuServiceClient.getInstance().getCurrentUser();
        if (userInfo != null) {
            ImageLoader.loadPlaceholder(getContext(), userInfo.getPhotoName(), R.mipmap.ic_user_avatar_default, avatarView.getContentImageView());
            userIdView.setContent(userInfo.getInfoIdValue());
            nickNameView.setContent(userInfo.getNickName());

            if (!TextUtils.isEmpty(userInfo.getUserPhone())) {
                bindPhoneView.setContent(userInfo.getUserPhone());
                bindPhoneView.setActionImageDrawable(null);
            } else {
                bindPhoneView.setContent("立即绑定");
                bindPhoneView.setActionImageResource(R.mipmap.ic_default_action);
                bindPhoneView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is routed to the host's onBindPhone.
                        getCallback(ProfileActions.class).onBindPhone();
                    }
                });
            }
        } else {
            nickNameView.setVisibility(View.GONE);
            bindPhoneView.setVisibility(View.GONE);
            avatarView.setContentImageResource(R.mipmap.ic_user_avatar_default);
            userIdView.setContent("未登录");
            nickNameView.setContent("");
            bindPhoneView.setActionImageDrawable(null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_info_detail;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("基本信息");
        titleBar.setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        nickNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCallback(ProfileActions.class).onNickNameClick();
            }
        });

        // The listener is registered before the first refresh, so a change that arrives in between
        // still triggers a redraw.
        QiWuServiceClient.getInstance().addUserInfoListener(userInfoListener);
        refreshUserInfo();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Removing the listener here stops later user-info callbacks from reaching views that no
        // longer exist.
        QiWuServiceClient.getInstance().removeUserInfoListener(userInfoListener);
    }

    /**
     * Implemented by the host screen; this fragment calls onNickNameClick from the nickname row
     * and onBindPhone from the bind prompt.
     */
    public interface ProfileActions {
        void onAvatarClick();
        void onUserIdClick();
        void onNickNameClick();
        void onBindPhone();
    }
}
