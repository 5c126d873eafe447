/*
 * Shows the app version name and icon, and opens TestActivity after repeated taps on the icon.
 * Each tap cancels the pending resetTask and reposts it 3000 ms later, so clickCount drops back to
 * zero three seconds after the last tap.
 */
package com.renberia.app.module.other.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.test.TestActivity;

public class AppVersionFragment extends BaseFragment {
    @BindView(id = R.id.versionNameView)
    private TextView versionView;

    @BindView(id = R.id.appIconView)
    private ImageView iconView;

    /**
     * Only the click listener and resetTask touch this count, and both run on the main thread.
     */
    private int clickCount = 0;

    private final Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            clickCount = 0;
        }
    };

    private void setupIconClick() {
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThreadUtils.getMainHandler().removeCallbacks(resetTask);
                clickCount++;
                LogUtils2.debug("count:" + clickCount);
                // Nine taps, each within three seconds of the one before, bring clickCount to 9
                // and open TestActivity. Every further tap before the reset opens it again.
                if (clickCount > 8) {
                    startActivity(new Intent(getContext(), TestActivity.class));
                }
                ThreadUtils.getMainHandler().postDelayed(resetTask, 3000);
            }
        });
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        setupIconClick();
        versionView.setText("V " + AppUtils.getAppVersionName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_app_detail;
    }
}
