/*
 * Hosts the profile fragment in a container activity and answers the fragment's actions. Binding a
 * phone starts BindPhoneActivity. A nickname tap opens an edit dialog prefilled with the current
 * nickname; on confirm it trims the input, refuses an empty name with a toast and otherwise closes
 * and sends the update to the service. The launch extras kept by readArguments are passed on as
 * the fragment's arguments, so createFragmentBean hands over whatever readArguments stored by
 * then, or null if it has not run.
 */
package com.renberia.app.module.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.dravavio.commondialog.bean.InputBean;
import com.dravavio.commondialog.dialog.EditDialog;
import com.dravavio.commondialog.dialog.base.BaseInputDialog;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;
import com.renberia.app.module.user.fragment.UserInfoFragment;

/**
 * The profile (UserInfoFragment): binding a phone opens BindPhoneActivity; the nickname opens an edit dialog.
 */
public class UserInfoActivity extends AbstractContainerActivity<UserInfoFragment> implements UserInfoFragment.ProfileActions {

    public Bundle arguments;

    @Override
    public void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        // Kept for createFragmentBean; the field is null until this runs.
        this.arguments = arguments;
    }

    @Override
    public FragmentBean<UserInfoFragment> createFragmentBean() {
        // The launch extras are the fragment's arguments.
        return new FragmentBean<>(null, UserInfoFragment.class.getName(), arguments);
    }

    @Override
    public boolean shouldShowToolbar() {
        // The fragment's layout has its own title bar.
        return false;
    }

    @Override
    public void onAvatarClick() {
    }

    @Override
    public void onUserIdClick() {
    }

    @Override
    public void onNickNameClick() {
        // With no current user there is nothing to prefill, so no dialog opens.
        UserInfo user = QiWuServiceClient.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        new EditDialog(this)
                .setTitleText("修改昵称")
                .setFirstInputBean(new InputBean("请输入昵称", user.getNickName()))
                .setNegativeText("取消")
                .setPositiveText("确定")
                .setOnPositiveClickListener(new BaseInputDialog.Binder() {
                    @Override
                    public void onBind(BaseInputDialog dialog, SparseArray<CharSequence> texts) {
                        // Field 0 is the single input. A null text counts as empty, and trimming
                        // makes "   " empty too. A whitespace-only name is refused and the dialog
                        // stays open for another try.
                        String nickName = texts.get(0) == null ? "" : texts.get(0).toString().trim();
                        if (TextUtils.isEmpty(nickName)) {
                            ToastUtils.showShort("昵称不能为空");
                            return;
                        }
                        // Closed before the request is sent, so its outcome shows only as a toast.
                        // After a failed update the dialog is gone and the old nickname stays.
                        dialog.dismiss();
                        updateNickName(nickName);
                    }
                })
                .showDialog();
    }

    /** The service stores the new user and tells its listeners, so the profile row refreshes. */
    private void updateNickName(String nickName) {
        // updateNickName is the service's nickname update (POST user/info {nickName}).
        QiWuServiceClient.getInstance().updateNickName(nickName, new RequestCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                ToastUtils.showShort("修改成功");
            }

            @Override
            public void onError(QiWuError error) {
                // The toast shows the error's info text as the service reported it.
                ToastUtils.showShort(error.getInfo());
            }
        });
    }

    @Override
    public void onBindPhone() {
        ActivityUtils.startActivity(BindPhoneActivity.class);
    }
}
