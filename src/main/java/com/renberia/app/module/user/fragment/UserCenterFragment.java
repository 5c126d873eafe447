/*
 * Shows the current user's profile header and a menu of account entries. When the view is created
 * it wires the click handlers, draws the current user state, and registers a listener with the
 * service client that redraws on the UI thread whenever user info changes; onViewDestroyed removes
 * that same listener. Most menu taps are forwarded to the host through UserCenterActions, while
 * share, update check and bind-phone are handled here. Logging out goes through a confirmation
 * dialog, then the service logout call, and finally the host's onLoggedOut.
 */
package com.renberia.app.module.user.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.EntityCallback;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.StatusBarUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.manager.ShareManager;
import com.renberia.app.module.user.activity.BindPhoneActivity;
import com.renberia.app.utils.ApkUpdater;

public class UserCenterFragment extends BaseFragment {

    @BindView(id = R.id.avatarView)
    private ImageView avatarView;
    @BindView(id = R.id.back)
    private ImageView backView;
    @BindView(id = R.id.nameView)
    private TextView nameView;
    @BindView(id = R.id.user_id)
    private TextView userIdView;
    //  历史记录
    @BindView(id = R.id.llHistory)
    private View historyLayout;
    //  我的收藏
    @BindView(id = R.id.llFavorites)
    private View favoritesLayout;
    //  排行榜
    @BindView(id = R.id.llRank)
    private View rankLayout;
    //  我的订单
    @BindView(id = R.id.llOrder)
    private View orderLayout;
    @BindView(id = R.id.titleLayout)
    private View titleLayout;
    // 绑定手机号
    @BindView(id = R.id.bind_phone)
    private View bindPhoneLayout;
    //  设置
    @BindView(id = R.id.user_setting)
    private View settingLayout;
    //  版本更新
    @BindView(id = R.id.check_update)
    private View checkUpdateLayout;
    //  分享
    @BindView(id = R.id.user_share)
    private View shareLayout;
    //  退出登录
    @BindView(id = R.id.user_logout)
    private View logoutLayout;

    /**
     * Kept in a field so the same instance is passed to both add and remove. The UserInfo argument
     * is ignored, and the view is rebuilt from the client's current user.
     */
    private EntityCallback loginStateListener = new EntityCallback() {
        @Override
        public void onResult(UserInfo userInfo) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUserInfo();
                }
            });
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_center;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();
            }
        });
        // 状态栏
        StatusBarUtils.fitStatusBar(titleLayout);

        bindClickListeners();
        // Draws the state once right away, because the listener registered next only covers later
        // changes.
        updateUserInfo();

        QiWuServiceClient.getInstance().addUserInfoListener(loginStateListener);
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // 移除监听
        QiWuServiceClient.getInstance().removeUserInfoListener(loginStateListener);
    }

    /**
     * 点击事件：
     */
    private void bindClickListeners() {
        //  头像
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActions) getCallback(UserCenterActions.class))
                        .openProfile();
            }
        });
        //  历史记录
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActions) getCallback(UserCenterActions.class))
                        .openHistory();
            }
        });
        //  我的收藏
        favoritesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActions) getCallback(UserCenterActions.class))
                        .openFavorites();
            }
        });
        //  排行榜
        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActions) getCallback(UserCenterActions.class))
                        .openRank();
            }
        });
        //  我的订单
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActions) getCallback(UserCenterActions.class))
                        .openOrders();
            }
        });
        //  设置
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterActions) getCallback(UserCenterActions.class))
                        .openSettings();
            }
        });
        //  分享
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing goes straight through ShareManager instead of the host callback.
                ShareManager.share2();
            }
        });
        //  退出登录: confirm first, then log out (showLogoutDialog -> logout -> onLoggedOut)
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
        // 版本更新
        checkUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the no-upgrade case is handled here, with a toast.
                ApkUpdater.checkUpdate(new AppContextHolder.ValueConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean upgradeRequired) {
                        if(!upgradeRequired){
                            ToastUtils.showShort("已经是最新版本啦");
                        }
                    }
                });
            }
        });

    }

    /**
     * 根据登录状态更新用户信息
     */
    private void updateUserInfo() {
        // A null current user means signed out: the avatar is reset to the default, the id,
        // bind-phone and logout rows are hidden, and the name shows the not-logged-in text.
        UserInfo info = QiWuServiceClient.getInstance().getCurrentUser();
        if(info == null){
            avatarView.setImageResource(R.mipmap.ic_user_avatar_default);
            userIdView.setVisibility(View.GONE);
            bindPhoneLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
            nameView.setText("未登录");
            return;
        }
        // 已登录
        logoutLayout.setVisibility(View.VISIBLE);
        String avatarPath = info.getPhotoName();
        // Loads the avatar from the photo name, with the default avatar as the placeholder.
        ImageLoader.loadPlaceholder(getContext(), avatarPath, R.mipmap.ic_user_avatar_default, avatarView);

        // 没有手机号
        if(TextUtils.isEmpty(info.getUserPhone())){
            // 隐藏ID
            userIdView.setVisibility(View.GONE);
            if(TextUtils.isEmpty(info.getNickName())){
                // 没有昵称时取ID前7位
                String id = info.getInfoIdValue();
                // Takes min(7, length) characters so short ids are used whole. For example, an id
                // of length 5 gives 5 characters and one of length 20 gives 7.
                nameView.setText(TextUtils.substring(id, 0, Math.min(7, id.length())));
            }else{
                // 昵称
                nameView.setText(info.getNickName());
            }
            // The bind-phone row gets its listener only in this branch. Each redraw calls
            // setOnClickListener again, which replaces the previous listener.
            bindPhoneLayout.setVisibility(View.VISIBLE);
            bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startActivity(BindPhoneActivity.class);
                }
            });
        }else{
            // 有手机号
            bindPhoneLayout.setVisibility(View.GONE);
            nameView.setText(info.getNickName());
            // 显示手机号
            userIdView.setVisibility(View.VISIBLE);
            String phone = info.getUserPhone();
            // Keeps characters 0 to 2, puts four asterisks in place of characters 3 to 6, and
            // keeps everything from index 7 on. For example, 12345678901 becomes 123****8901.
            phone = phone.substring(0, 3)+"****"+phone.substring(7, phone.length());
            userIdView.setText(phone);
        }
    }

    /**
     * 退出登录
     */
    private void logout() {
        // On success the host is told on the UI thread, and only if it implements
        // UserCenterActions. On error the service's message is shown as a toast.
        QiWuServiceClient.getInstance().logout(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void entity) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 登出回调
                        if(getCallback(UserCenterActions.class) != null){
                            ((UserCenterActions) getCallback(UserCenterActions.class))
                                    .onLoggedOut();
                        }
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
                ToastUtils.showShort(error.getInfo());
            }
        });
    }

    /**
     * 显示退出登录对话框
     */
    private void showLogoutDialog() {
        // The width is 80% of the screen, so a 1080 px screen gives (int)(1080 * 0.8f) = 864 px.
        // With cancelable off, the two buttons are how the dialog is closed.
        new NormalDialog(getContext())
                // 关联布局
                .setContentLayout(R.layout.layout_normaldialog)
                // 设置样式
                .setThemeStyle(R.style.TranslucentDialog)
                // 设置宽度
                .setWidth((int) (ScreenUtils.getScreenWidth() * 0.8f))
                .applyStyle()
                .setDialogCancelable(false)
                // 设置取消文本
                .setNegativeText("取消")
                // 设置取消按钮点击事件
                .setOnNegativeClickListener(new BaseDialog.Callback() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                // 设置确定文本
                .setPositiveText("确定")
                // 设置确定按钮点击事件
                .setOnPositiveClickListener(new BaseDialog.Callback() {
                    @Override
                    public void onClick(BaseDialog dialog) {
                        // The logout request is started and the dialog is dismissed at once; the
                        // dialog does not wait for the result.
                        logout();
                        dialog.dismiss();
                    }
                })
                // 设置描述文本
                .setContentText("确定退出登录？")
                .showDialog();
    }

    /**
     * Implemented by the host and looked up with getCallback; the click handlers cast the result
     * without a null check, so a host without it would crash on tap.
     */
    public interface UserCenterActions {

        /**
         * Each open* method is called from the matching row's click handler in bindClickListeners.
         */
        void openProfile();

        void openHistory();

        void openFavorites();

        void openRank();

        void openOrders();

        void openSettings();

        /**
         * Called only after the service logout succeeds, and only when getCallback finds a host
         * implementing this interface.
         */
        void onLoggedOut();

    }

}
