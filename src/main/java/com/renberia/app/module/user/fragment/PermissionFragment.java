/*
 * A system-permission settings screen that shows whether location, storage, microphone and camera
 * are each granted, and sends every tap to the app's system details page. The labels are computed
 * once in onViewCreated from PermissionUtils.isGranted, so a change made in system settings shows
 * only when the view is created again. A user-info listener is registered for the life of the
 * view. Like the initial call, it asks the service client for the current user.
 */
package com.renberia.app.module.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.EntityCallback;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.tool.utils.PermissionUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.widget.settingview.SettingView;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.widget.TitleBar;

/**
 * Implements OnClickListener itself so the four rows and the system link share one handler.
 */
public class PermissionFragment extends BaseFragment implements View.OnClickListener {

    @BindView(id = R.id.permission_local)
    private SettingView localPermissionView;
    @BindView(id = R.id.permission_save)
    private SettingView storagePermissionView;
    @BindView(id = R.id.permission_mic)
    private SettingView microphonePermissionView;
    @BindView(id = R.id.permission_camera)
    private SettingView cameraPermissionView;
    @BindView(id = R.id.system_click)
    private TextView systemSettingsView;

    /**
     * Kept as a field so the add and remove in the view lifecycle use the same reference.
     */
    private EntityCallback permissionListener = new EntityCallback() {
        @Override
        public void onResult(UserInfo userInfo) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPermissionsChanged();
                }
            });
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.layout_permission;
    }

    @Override
    public void initTitleBar(TitleBar label) {
        super.initTitleBar(label);
        label.setTitleDes("系统权限设置");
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
        // Each row reads 已打开 when granted and 去设置 otherwise; the same pattern repeats for the
        // other three permissions.
        if (PermissionUtils.isGranted("LOCATION")) {
            localPermissionView.setContent("已打开");
        } else {
            localPermissionView.setContent("去设置");
        }
        if (PermissionUtils.isGranted("STORAGE")) {
            storagePermissionView.setContent("已打开");
        } else {
            storagePermissionView.setContent("去设置");
        }
        if (PermissionUtils.isGranted("MICROPHONE")) {
            microphonePermissionView.setContent("已打开");
        } else {
            microphonePermissionView.setContent("去设置");
        }
        if (PermissionUtils.isGranted("CAMERA")) {
            cameraPermissionView.setContent("已打开");
        } else {
            cameraPermissionView.setContent("去设置");
        }

        localPermissionView.setOnClickListener(this);
        storagePermissionView.setOnClickListener(this);
        microphonePermissionView.setOnClickListener(this);
        cameraPermissionView.setOnClickListener(this);
        systemSettingsView.setOnClickListener(this);

        QiWuServiceClient.getInstance().addUserInfoListener(permissionListener);
        onPermissionsChanged();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        QiWuServiceClient.getInstance().removeUserInfoListener(permissionListener);
    }

    private void onPermissionsChanged() {
        QiWuServiceClient.getInstance().getCurrentUser();
    }

    @Override
    public void onClick(View v) {
        // Every clickable view leads to the same place; the view argument is not inspected.
        openAppSettings(getContext());
    }

    /**
     * Opens this app's entry in system settings, adding NEW_TASK so the intent can also be started
     * from a non-activity context.
     */
    public static void openAppSettings(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            // From API 9 the standard details action takes a package: URI built from this app's
            // package name.
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            // API 8 and below use an explicit settings component, with the package name passed as
            // an extra.
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    public interface PermissionRefreshCallback {
        void onRefresh();
    }
}
