/*
 * Shows agreement text passed in through arguments and reports confirmation to its host.
 * readArguments stores the title, content and resource type. initTitleBar shows the title with a
 * back button that closes the page, and onViewCreated renders the content and wires the confirm
 * button to the host's AgreementListener.
 */
package com.renberia.app.module.other.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.widget.TitleBar;

import net.nightwhistler.htmlspanner.HtmlSpanner;

public class AgreementFragment extends BaseFragment {

    /**
     * These are the argument keys; AgreementActivity forwards its own bundle, so whoever starts it
     * must use these same keys.
     */
    public static final String KEY_TITLE = "Title";
    public static final String KEY_CONTENT = "Content";
    public static final String KEY_RES_TYPE = "ResType";

    public String title;
    public String content;
    public String resType;

    @BindView(id = R.id.contentView)
    private TextView contentView;

    @BindView(id = R.id.confirmView)
    private TextView confirmView;

    @Override
    public void readArguments(@NonNull Bundle arguments) {
        super.readArguments(arguments);
        title = arguments.getString(KEY_TITLE);
        content = arguments.getString(KEY_CONTENT);
        resType = arguments.getString(KEY_RES_TYPE);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        getTitleBar().setTitleDes(title);
        getTitleBar().setTitleAppearance(R.style.TitleBarTitleText);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // An empty or null resType renders content as HTML, "txt" renders it as plain text, and
        // "html" renders it as HTML. Any other value leaves contentView unchanged; for example,
        // resType "md" sets no text.
        if (TextUtils.isEmpty(resType)) {
            contentView.setText(new HtmlSpanner().fromHtml(content));
        } else if (resType.equals("txt")) {
            contentView.setText(content);
        } else if (resType.equals("html")) {
            contentView.setText(new HtmlSpanner().fromHtml(content));
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCallback is expected to return the host that implements AgreementListener,
                // such as AgreementActivity, which finishes itself on onConfirm.
                AgreementListener listener = (AgreementListener) getCallback(AgreementListener.class);
                listener.onConfirm();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_agreement;
    }

    /**
     * Host-side callback for the agreement page; this fragment calls onConfirm from the confirm
     * button and never calls onCancel.
     */
    public interface AgreementListener {
        void onConfirm();
        void onCancel();
    }
}
