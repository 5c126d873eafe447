/*
 * Shows a centred dialog with a success or failure icon and message for a payment, chosen from one
 * boolean argument, and reports its closing through a callback. readArguments sets isSuccess
 * before onViewCreated reads it to pick the icon and text. There are two ways to close the dialog:
 * the button, which sets dismissedByUser before dismissing, and any other dismissal, which
 * onDismiss handles. On both paths a failed payment starts the NLU request "退出作品" before the
 * callback receives an empty string.
 */
package com.renberia.app.module.pay.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.tool.utils.ScreenUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseDialogFragment;
import com.renberia.app.base.BindView;

/**
 * 支付结果弹窗
 */
public class PayResultDialogFragment extends BaseDialogFragment {

    public static final String TAG = "PayResultFragment";
    public static final String ARG_DATA = "data";

    @BindView(id = R.id.pay_result_icon)
    private ImageView payResultIcon;
    @BindView(id = R.id.pay_result_text)
    private TextView payResultText;
    @BindView(id = R.id.pay_result_btn)
    private TextView payResultButton;

    /**
     * Set only from the arguments. Bundle.getBoolean returns false when ARG_DATA is absent, so a
     * missing argument shows the failure state.
     */
    private boolean isSuccess;

    /**
     * The button sets this before it dismisses the dialog. onDismiss checks it to tell the button
     * path from other dismissals and skip its own callback.
     */
    public boolean dismissedByUser = false;

    /**
     * Raw type; only empty strings are passed to it. Both close paths call it without a null
     * check, so setCallback must run before the dialog can close.
     */
    private Consumer callback;

    public void setCallback(Consumer<String> callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_pay_result;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.TranslucentDelegateDialog);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // Width is three quarters of the screen width, e.g. a 1080 px screen gives 810 px; the
        // height follows the content.
        layoutParams.width = (int) ((float) ScreenUtils.getScreenWidth() * 0.75F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Only outside touches are blocked here; other dismissals still reach onDismiss.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        isSuccess = args.getBoolean(ARG_DATA);
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        if (isSuccess) {
            payResultIcon.setImageResource(R.mipmap.pay_choose_1);
            payResultText.setText("支付成功");
        } else {
            payResultIcon.setImageResource(R.mipmap.pay_chose_2);
            payResultText.setText("支付失败");
        }

        payResultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before dismissDialog, because the dismissal reaches onDismiss, which
                // reads this flag.
                dismissedByUser = true;
                if (!isSuccess) {
                    SessionManager2.getInstance().startNlu("退出作品");
                }
                callback.accept("");
                dismissDialog();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This covers any dismissal not made by the button, except the teardown during a
        // configuration change, so each close sends the callback exactly once.
        if (!dismissedByUser && !(getActivity() != null && getActivity().isChangingConfigurations())) {
            if (!isSuccess) {
                SessionManager2.getInstance().startNlu("退出作品");
            }
            callback.accept("");
        }
    }

}
