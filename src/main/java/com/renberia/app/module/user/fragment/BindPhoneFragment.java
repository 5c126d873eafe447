/*
 * Lets the user enter a phone number and an SMS code, request that code, and bind the phone,
 * falling back to an SMS login when the bind fails with source code 30039. Text watchers on both
 * fields show their clear buttons and enable the bind button once the phone has more than one
 * character and the code at least four. The click handlers then run full validation before any
 * request is sent. A successful code request starts a 60-second countdown in countDownTimer that
 * relabels the send button each second and re-enables it at the end, and onDestroyView cancels it.
 * A successful bind or login closes the page on the UI thread.
 */
package com.renberia.app.module.user.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravavio.commondialog.dialog.LoadingDialog;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.RegexUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.widget.TitleBar;

public class BindPhoneFragment extends BaseFragment {

    @BindView(id = R.id.inputPhoneView)
    private EditText phoneInput;

    @BindView(id = R.id.inputCodeView)
    private EditText codeInput;

    @BindView(id = R.id.sendCodeView)
    private TextView sendCodeButton;

    @BindView(id = R.id.bindView)
    private View bindButton;

    @BindView(id = R.id.inputPhoneViewClose)
    private View phoneClearButton;

    @BindView(id = R.id.inputCodeViewClose)
    private View codeClearButton;

    /**
     * Holds the only resend countdown: startCountDown cancels any earlier timer before replacing
     * it, and onDestroyView cancels it so it stops writing to the send button once the view is
     * gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.layout_bindphone;
    }

    public interface BindCallback {
        void onBindSuccess();
    }


    @Override
    public void initTitleBar(TitleBar bar) {
        super.initTitleBar(bar);
        bar.setTitleDes("绑定手机号");
        bar.setTitleAppearance(R.style.TitleBarTitleText);
        bar.setNavigationIcon(R.mipmap.ic_back);
        // Hides the keyboard first and closes the page 100 ms later on the UI thread, so the
        // keyboard is dismissed before the page goes away.
        bar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardFromActivity();
                ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closePage();
                    }
                },100);
            }
        });
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // Only the phone is checked here, since no code is needed to ask for one.
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validatePhone()) {
                    requestVerifyCode();
                }
            }
        });

        // The button may already be enabled by the length checks in refreshBindButton, but the
        // click still runs isFormValid, which trims both fields and checks the phone pattern.
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormValid()) {
                    bindPhone();
                }
            }
        });


        codeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                codeInput.setText(null);
                codeClearButton.setVisibility(View.GONE);
            }
        });


        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.setText(null);
                phoneClearButton.setVisibility(View.GONE);
            }
        });

        // Starts disabled; only the watchers below, through refreshBindButton, enable it once both
        // fields are long enough.
        setBindButtonEnabled(false);

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count is the number of characters just inserted, so typing or pasting shows the
                // clear button; deleting text never hides it here, only the clear button's own
                // click does.
                if (count > 0) {

                    if (codeClearButton.getVisibility() == View.GONE) {
                        codeClearButton.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit of this field, as the phone watcher does, so the bind
                // button always reflects the current lengths of both fields.
                refreshBindButton();
            }
        });


        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (count > 0) {
                    if (phoneClearButton.getVisibility() == View.GONE) {
                        phoneClearButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshBindButton();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelCountDown();
    }


    private void onDialogCancelled(LoadingDialog dialog) {

    }


    private void requestVerifyCode() {
        // The send button is disabled before the request goes out, so further taps cannot start a
        // second request; success hands it over to the countdown, and an error restores it.
        showSendingState();
        QiWuServiceClient.getInstance().sendVerifyCode(phoneInput.getText().toString(), new RequestCallback<Void>() {
            // The dialog is created and shown in the callback's instance initializer, which runs
            // when the callback object is built as an argument, so it appears before
            // sendVerifyCode is called; both outcomes dismiss it.
            public final LoadingDialog loadingDialog = new LoadingDialog(getContext())
                    .setMessage("Loading...");

            {
                loadingDialog.showDialog();
            }

            @Override
            public void onSuccess(Void data) {
                loadingDialog.dismiss();
                ToastUtils.showShort("验证码发送成功");
                // CountDownTimer needs a thread with a Looper and updates a view, so the countdown
                // is started through the UI thread rather than in the callback directly.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startCountDown();
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
                loadingDialog.dismiss();
                ToastUtils.showShort(error.getInfo());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableSendButton();
                    }
                });
            }
        });
    }



    /**
     * Binding calls bindPhone with the phone and code. The loading dialog stays open into
     * login() when the fallback is taken, so each path dismisses it exactly once.
     */
    private void bindPhone() {
        LoadingDialog loadingDialog = new LoadingDialog(getContext())
                .setMessage("绑定中...");
        loadingDialog.showDialog();
        QiWuServiceClient.getInstance()
                .bindPhone(
                        phoneInput.getText().toString(),
                        codeInput.getText().toString(), new RequestCallback<UserInfo>() {
                            @Override
                            public void onSuccess(UserInfo data) {
                                loadingDialog.dismiss();
                                ToastUtils.showShort("绑定成功");
                                closeOnUiThread();
                            }

                            @Override
                            public void onError(QiWuError error) {
                                LogUtils2.log("bindRequestFlow", "onError:" + error);
                                // error 30039: log in with the same phone and code instead
                                if ("30039".equals(error.getSourceCode())) {
                                    login(loadingDialog);
                                } else {
                                    // Every error except 30039 ends the flow here, so this branch
                                    // dismisses the dialog and shows the server's message.
                                    loadingDialog.dismiss();

                                    ToastUtils.showShort(error.getInfo());
                                }
                            }
                        });
    }


    /**
     * Sends the SMS code in the verifyCode argument of loginBySmsCode.
     */
    private void login(LoadingDialog loadingDialog) {

        QiWuServiceClient.getInstance()
                .loginBySmsCode(phoneInput.getText().toString(),
                        codeInput.getText().toString(), new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                loadingDialog.dismiss();
                                ToastUtils.showShort("登录成功");
                                closeOnUiThread();
                            }

                            @Override
                            public void onError(QiWuError error) {
                                // A failed login leaves the page open with both fields intact, so
                                // the user can correct the input and tap bind again.
                                loadingDialog.dismiss();
                                ToastUtils.showShort(error.getInfo());
                            }
                        });
    }


    /** Replies arrive on a network thread; the page closes on the UI thread. */
    private void closeOnUiThread() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips closing when the fragment is no longer added by the time the runnable
                // runs, for example if the user left the page while the request was in flight.
                if (isAdded()) {
                    closePage();
                }
            }
        });
    }

    private boolean isFormValid() {
        // Short-circuits: the code is checked only when the phone passes, so each failed attempt
        // shows at most one toast.
        return validatePhone() && validateCode();
    }

    private boolean validatePhone() {
        // Trimmed before checking, so a field that holds only spaces counts as empty.
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("手机号不能为空");
            return false;
        }
        if (!RegexUtils.isMobileNumber(phone)) {
            ToastUtils.showShort("请输入正确的手机号");
            return false;
        }
        return true;
    }

    private boolean validateCode() {
        // Checks only that the trimmed code is non-empty; the minimum length of 4 is applied only
        // to the bind button's enabled state in refreshBindButton.
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showShort("验证码不能为空");
            return false;
        }
        return true;
    }

    private void showSendingState() {
        sendCodeButton.setText("...");
        sendCodeButton.setEnabled(false);
    }

    private void enableSendButton() {
        sendCodeButton.setText("发送验证码");
        sendCodeButton.setEnabled(true);
    }

    private void showCountdown(long millisFinished) {
        // millisFinished receives the remaining time from onTick, and integer division drops the
        // fraction, so 59,400 ms shows as 59.
        sendCodeButton.setText(String.format("%s秒后重发", millisFinished / 1000));
    }

    private void refreshBindButton() {
        // Lengths are untrimmed, so spaces count: phone "13" with code "1234" enables the button,
        // while any code of 3 characters keeps it disabled.
        if (phoneInput.getText().length() > 1 && codeInput.getText().length() >= 4) {
            setBindButtonEnabled(true);
        } else {
            setBindButtonEnabled(false);
        }
    }

    private void setBindButtonEnabled(boolean isEnable) {

        // View.setForeground exists only from API 23 (M), so below that this method changes
        // neither the button's enabled state nor its look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bindButton.setEnabled(isEnable);
            if (isEnable) {
                bindButton.setForeground(null);
            } else {
                // The semi-transparent white foreground is drawn over the button to dim it while
                // it is disabled, and it is cleared again when the button is enabled.
                bindButton.setForeground(new ColorDrawable(Color.parseColor("#90FFFFFF")));
            }
        }
    }

    private void startCountDown() {
        // Any earlier timer is cancelled first, so only one timer ever updates the label.
        cancelCountDown();
        // A 60 * 1000 ms timer with 1000 ms ticks: showCountdown relabels the button about once a
        // second, and onFinish restores the send label and enables the button.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                showCountdown(l);
            }

            @Override
            public void onFinish() {
                enableSendButton();
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDown() {
        // Null until the first successful code request, so a view destroyed before then has
        // nothing to cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
