/*
 * Shows one feedback entry, its progress steps and an optional reply. Each time the fragment
 * becomes visible it asks the service client for the record whose id came from the arguments
 * bundle, then on the UI thread it colours the two progress segments and step icons by status, and
 * fills in the text, up to five photos and the reply card. The three show*State methods build on
 * each other: each later stage calls the earlier one before marking its own step green. The
 * success callback uses both the id read in readArguments and the date format made in
 * onViewCreated, so both must be set before a response arrives.
 */
package com.renberia.app.module.user.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.FeedbackRecord;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.PagedResult;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ThreadUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.widget.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackDetailFragment extends BaseFragment {

    /**
     * Bundle key under which the caller passes the feedback id; readArguments reads it back as a
     * String.
     */
    public static final String FEEDBACK_ARG_KEY = "UserFeedBackDesFragment";

    @BindView(id = R.id.feedback_title)
    public TextView titleView;

    @BindView(id = R.id.feedback_time)
    public TextView timeView;

    @BindView(id = R.id.feedback_des)
    public TextView desView;

    @BindView(id = R.id.feedback_h_title)
    public TextView replyTitleView;

    @BindView(id = R.id.feedback_h_time)
    public TextView replyTimeView;

    @BindView(id = R.id.feedback_h_des)
    public TextView replyDesView;

    @BindView(id = R.id.success)
    public ImageView successIcon;

    @BindView(id = R.id.submit)
    public ImageView submitIcon;

    @BindView(id = R.id.dispose)
    public ImageView disposeIcon;


    @BindView(id = R.id.submit_text)
    public TextView submitText;

    @BindView(id = R.id.dispose_text)
    public TextView disposeText;

    @BindView(id = R.id.success_text)
    public TextView successText;

    @BindView(id = R.id.image_view_layout)
    public ViewGroup imageContainer;

    @BindView(id = R.id.feedback_card_1)
    public View feedbackCard1;

    @BindView(id = R.id.progress_bars_1)
    public View progressBar1;

    @BindView(id = R.id.progress_bars_2)
    public View progressBar2;

    /**
     * Id sent with the detail request; it stays null if the bundle had no entry under
     * FEEDBACK_ARG_KEY.
     */
    private String feedbackId;

    /**
     * Used for both the submission time and the reply time, which arrive as millisecond
     * timestamps; it formats in the default locale and time zone.
     */
    public SimpleDateFormat dateFormat;

    /**
     * Sends the request asynchronously, and all rendering happens inside the success callback.
     */
    private void loadFeedbackDetail(Consumer<PagedResult> result) {
        // 查询反馈详情
        QiWuServiceClient.getInstance().fetchFeedbackDetail(feedbackId, new RequestCallback<FeedbackRecord>() {
            @Override
            public void onSuccess(FeedbackRecord feedbackRecord) {
                // Posting here keeps all view access on the main thread, whichever thread delivers
                // the response.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response can arrive after the fragment is detached, when
                        // getResources would throw, so the update is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // DONE colours both segments green. DOING colours the first and draws the
                        // line image on the second. Any other status, including an unknown one,
                        // draws the line on the first segment and leaves the second untouched.
                        switch (feedbackRecord.getStatus()){
                            case "DONE":
                                //                进度条颜色，图片变成对号
                                progressBar1.setBackgroundColor(getResources().getColor(R.color.green));
                                progressBar2.setBackgroundColor(getResources().getColor(R.color.green));

                                showDoneState();
                                break;
                            case "DOING":
                                progressBar1.setBackgroundColor(getResources().getColor(R.color.green));
                                progressBar2.setBackground( getResources().getDrawable(R.mipmap.line));

                                showDoingState();
                                break;
                            default:
                                progressBar1.setBackground( getResources().getDrawable(R.mipmap.line));
                                showSubmittedState();
                                break;
                        }
                        titleView.setText(feedbackRecord.getTypeName());
                        timeView.setText( dateFormat.format(new Date(feedbackRecord.getDate())));
                        desView.setText(feedbackRecord.getWords());

                        // Photos after the fifth are skipped. Each of the first five goes into the
                        // container child with the same index, which is made visible if it was
                        // GONE. For example, three photos fill children 0, 1 and 2 and leave the
                        // rest as they were.
                        if (feedbackRecord.getPhoto() != null && feedbackRecord.getPhoto().size() > 0) {
                            for (int i = 0; i < feedbackRecord.getPhoto().size(); i++) {
                                if (i < 5) {
                                    ImageView imageView = (ImageView) imageContainer.getChildAt(i);
                                    if (imageView.getVisibility() == View.GONE) {
                                        imageView.setVisibility(View.VISIBLE);
                                    }

                                    ImageLoader.loadUrl(getContext(), (String) feedbackRecord.getPhoto().get(i), imageView);
                                }
                            }
                        }


                        // The reply card is shown only when the record carries a dialogue entry;
                        // otherwise it is set to GONE.
                        if (feedbackRecord.getDialogues()!=null){
                            feedbackCard1.setVisibility(View.VISIBLE);
                            replyTitleView.setText(feedbackRecord.getDialogues().getUserName());
                            replyTimeView.setText(dateFormat.format(new Date(feedbackRecord.getDialogues().getCreateDate())));
                            replyDesView.setText(feedbackRecord.getDialogues().getMsg());
                        }else {
                            feedbackCard1.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
            }
        });

    }


    //    处理中
    public void showDoingState(){
        // The submitted step is marked first, so the processing state also shows submission as
        // complete.
        showSubmittedState();
        disposeIcon.setImageResource(R.mipmap.feedback_success);
        disposeText.setTextColor(getResources().getColor(R.color.green));
    }

    //        已提交
    public void showSubmittedState(){
        // Base stage: only the submit icon and its text turn green.
        submitIcon.setImageResource(R.mipmap.feedback_success);
        submitText.setTextColor(getResources().getColor(R.color.green));
    }

    //      已解决
    public void showDoneState(){
        // Chains through showDoingState, which calls showSubmittedState, so all three steps end up
        // green.
        showDoingState();
        successIcon.setImageResource(R.mipmap.feedback_success);
        successText.setTextColor(getResources().getColor(R.color.green));
    }


    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // getString returns null when the key is absent, and that null id is what gets sent.
        feedbackId = bundle.getString(FEEDBACK_ARG_KEY);

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_feedback_des;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("建议详情");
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


        // The success callback formats both timestamps with this one instance.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The record is fetched again every time the fragment becomes visible, so the status and
        // reply shown follow the latest response.
        loadFeedbackDetail(new Consumer<PagedResult>() {
            @Override
            public void accept(PagedResult pagedResult) {

            }
        });
    }
}
