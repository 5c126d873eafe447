/*
 * Shows the update prompt built from the update JSON passed in the arguments: a title, a
 * description and up to two buttons chosen by the actions listed in the JSON. Entries with action
 * exit or cancel set up the first button to close the dialog. An update entry sets up the second
 * button to close this dialog and open VersionDownloadFragment with the same JSON, which performs
 * the download and install. Actions not matched by the switch are ignored.
 */
package com.renberia.app.module.version;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AppUpdateInfo;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseDialogFragment;
import com.renberia.app.base.BindView;

/**
 * Description: 升级弹窗
 **/
public class VersionUpgradeFragment extends BaseDialogFragment {

    @BindView(id = R.id.version_number_tv)
    private TextView versionNumberText;
    @BindView(id = R.id.version_des)
    private TextView versionDesText;
    @BindView(id = R.id.button_fist)
    private Button firstButton;
    @BindView(id = R.id.button_second)
    private Button secondButton;
    private String upgradeJson;
    public static final String DATA_KEY = "data";
    public static final String TAG_UPGRADE_FRAGMENT = "VersionUpgradeFragment";

    @Override
    public int getLayoutId() {
        return R.layout.layout_version_upgrade;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.TranslucentDelegateDialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width and height follow the screen, not the layout: a 1080 by 2340 screen yields 864 by
        // 1404 pixels.
        lp.width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        lp.height = (int) (ScreenUtils.getScreenHeight() * 0.6);
        dialog.getWindow().setAttributes(lp);
        // 设置 gravity 让内容居中显示
        dialog.getWindow().setGravity(Gravity.CENTER);

        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        upgradeJson = arguments.getString(DATA_KEY);

    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        LogUtils2.log("获取更新信息 " + upgradeJson);
        // upgradeJson comes from readArguments; the same unparsed string is forwarded to the
        // download dialog on update.
        AppUpdateInfo appUpdateInfo = JsonUtils.fromJson2(upgradeJson, AppUpdateInfo.class);
        versionNumberText.setText(appUpdateInfo.getAppCheckUpdate().getTitle());
        versionDesText.setText(appUpdateInfo.getAppCheckUpdate().getDes());
        // Both buttons start hidden so only actions present in the list appear; with no matching
        // entries, neither button is shown.
        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        for (AppUpdateInfo.AppUpdateDetail.UpdateButton btn : appUpdateInfo.getAppCheckUpdate().getButton()) {
            // A switch on a String throws NullPointerException if an entry has no action. When
            // several entries map to the same button, the later entry's text and listener replace
            // the earlier ones.
            switch (btn.getAction()) {
                // exit and cancel behave the same here: both only dismiss this dialog.
                case "exit":
                case "cancel":
                    firstButton.setVisibility(View.VISIBLE);
                    firstButton.setText(btn.getText());
                    firstButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissDialog();
                        }
                    });
                    break;
                case "update":
                    //进入下载流程
                    secondButton.setVisibility(View.VISIBLE);
                    secondButton.setText(btn.getText());
                    secondButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //关闭更新窗口
                            dismissDialog();
                            //打开下载更新窗口
                            VersionDownloadFragment versionDownloadFragment = new VersionDownloadFragment();
                            BundleBuilder.Builder bundleBuilder = BundleBuilder.newBuilder();
                            // Uses this class's DATA_KEY, which holds the same "data" key
                            // VersionDownloadFragment reads, so the download dialog receives the
                            // JSON unchanged.
                            bundleBuilder.putString(DATA_KEY, upgradeJson);
                            versionDownloadFragment.setArguments(bundleBuilder.build());
                            // The cast requires the host context to be a FragmentActivity; any
                            // other context throws ClassCastException here.
                            versionDownloadFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), VersionDownloadFragment.TAG_DOWNLOAD_FRAGMENT);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onVisible() {
        // Adds nothing beyond the base class behavior.
        super.onVisible();
    }
}
