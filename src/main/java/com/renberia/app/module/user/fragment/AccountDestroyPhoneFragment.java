/*
 * Collects a phone number and an SMS code to confirm account deactivation, shown as a full-screen
 * dialog. Text watchers on both fields toggle the submit view's enabled look. The send-code button
 * validates the phone, disables itself and requests a code. On success its label runs a 60-second
 * countdown; the button is restored when the countdown finishes or the request fails. Submitting
 * validates both fields, calls deactivateAccount behind a loading dialog and, on success, opens
 * AccountDestroySuccessFragment. countDownTimer is replaced on each start and cancelled when the
 * view is destroyed.
 */
package com.renberia.app.module.user.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.RegexUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseDialogFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.widget.TitleBar;

public class AccountDestroyPhoneFragment extends BaseDialogFragment {

    public static final String TAG = "UseAccountDestroyPhoneFragment";

    @BindView(id = R.id.inputPhoneView)
    private EditText phoneInput;

    @BindView(id = R.id.inputCodeView)
    private EditText codeInput;

    @BindView(id = R.id.sendCodeView)
    private TextView sendCodeButton;

    @BindView(id = R.id.EnterView)
    private View enterView;

    /**
     * At most one live timer: startCountdown cancels the previous one before creating a new one,
     * and the field is null until the first code is sent.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_account_destroy_phone;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The window fills the screen, anchors at the bottom and cannot be dismissed by touching
        // outside, so leaving goes through the back navigation.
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
        label.setTitleDes("申请账号注销");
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
        // Starts disabled because both fields are empty; the watchers below re-evaluate it on
        // every edit.
        setEnterViewEnabled(false);
        enterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks still run full validation, because the enabled state checks only lengths
                // and is not applied at all below API 23.
                if (canSubmit()) {
                    submitDestroy();
                }
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the phone is checked before sending a code; a failing check shows a toast
                // and leaves the button unchanged.
                if (canSendCode()) {
                    requestCode();
                }
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onInputChanged();
            }
        });
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        // Stops ticks and the finish callback from writing to the send button after its view is
        // gone.
        cancelCountdown();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void startCountdown() {
        cancelCountdown();
        // 60000 ms in total with a tick every 1000 ms, so the label counts down about sixty times
        // before onFinish re-enables the button.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                onCountdownTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                onCountdownFinished();
            }
        };
        countDownTimer.start();
    }

    private void setEnterViewEnabled(boolean enabled) {
        // setForeground 需要 API 23 及以上
        if (Build.VERSION.SDK_INT >= 23) {
            enterView.setEnabled(enabled);
            if (enabled) {
                enterView.setForeground(null);
            } else {
                enterView.setForeground(new ColorDrawable(Color.parseColor("#90FFFFFF")));
            }
        }
    }

    private void onInputChanged() {
        updateButtonState();
    }

    private void updateButtonState() {
        // A length-only gate: more than one phone character and at least four code characters.
        // Example: phone "13" with code "1234" enables the button; code "123" disables it.
        if (phoneInput.getText().length() > 1 && codeInput.getText().length() >= 4) {
            setEnterViewEnabled(true);
        } else {
            setEnterViewEnabled(false);
        }
    }

    private void submitDestroy() {
        // Sends the fields' text as typed; the trimmed values were used only for validation.
        QiWuServiceClient.getInstance().deactivateAccount(phoneInput.getText().toString(), codeInput.getText().toString(), new RequestCallback<Void>() {

            // Created and shown in the initializer when the callback object is built, which
            // happens before deactivateAccount is called, and dismissed in both outcomes.
            private final LoadingDialog loadingDialog = new LoadingDialog(getContext()).setMessage("注销中...");

            {
                loadingDialog.showDialog();
            }

            @Override
            public void onError(QiWuError error) {
                loadingDialog.dismiss();
                ToastUtils.show(error.getInfo());
            }

            @Override
            public void onSuccess(Void data) {
                loadingDialog.dismiss();
                ToastUtils.show("注销成功");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result may arrive after this dialog is gone; isAdded keeps a
                        // detached fragment manager from being used.
                        if (isAdded()) {
                            new AccountDestroySuccessFragment().show(getParentFragmentManager(), AccountDestroySuccessFragment.TAG);
                        }
                    }
                });
            }
        });
    }

    private boolean canSubmit() {
        return isFormValid();
    }

    private boolean canSendCode() {
        return isPhoneValid();
    }

    private boolean isFormValid() {
        return isPhoneValid() && isCodeValid();
    }

    private boolean isCodeValid() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show("验证码不能为空");
            return false;
        }
        return true;
    }

    private boolean isPhoneValid() {
        String account = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show("手机号不能为空");
            return false;
        } else if (!RegexUtils.isMobileNumber(account)) {
            ToastUtils.show("请输入正确的手机号");
            return false;
        }
        return true;
    }

    private void requestCode() {
        // Disabled before the request so repeated taps cannot send again while one is pending.
        disableSendButton();
        QiWuServiceClient.getInstance().sendVerifyCode(phoneInput.getText().toString(), new RequestCallback<Void>() {

            private final LoadingDialog loadingDialog = new LoadingDialog(getContext()).setMessage("Loading...");

            {
                loadingDialog.showDialog();
            }

            @Override
            public void onError(QiWuError error) {
                loadingDialog.dismiss();
                ToastUtils.show(error.getInfo());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the button is restored at once, with no countdown, so the
                        // user can retry.
                        onCountdownFinished();
                    }
                });
            }

            @Override
            public void onSuccess(Void data) {
                loadingDialog.dismiss();
                ToastUtils.show("验证码发送成功");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread so the timer is created there and its ticks,
                        // which update the label, run on the main thread.
                        beginCountdown();
                    }
                });
            }
        });
    }

    private void disableSendButton() {
        sendCodeButton.setText("...");
        sendCodeButton.setEnabled(false);
    }

    private void beginCountdown() {
        startCountdown();
    }

    private void onCountdownFinished() {
        enableSendButton();
    }

    private void enableSendButton() {
        sendCodeButton.setText("发送验证码");
        sendCodeButton.setEnabled(true);
    }

    private void onCountdownTick(long millisUntilFinished) {
        setCountdownText(millisUntilFinished);
    }

    private void setCountdownText(long millisUntilFinished) {
        // Integer division drops the remainder: a tick at 45300 ms shows 45秒后重发.
        sendCodeButton.setText(String.format("%s秒后重发", millisUntilFinished / 1000));
    }
}
