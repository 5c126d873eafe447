/*
 * Action card shown as a full-window dialog anchored to the right edge. All seven action views
 * share one click listener supplied by the host, so the host tells the actions apart by the view
 * that was clicked. A favourite flag from the arguments picks the label of the favourite button.
 */
package com.renberia.app.module.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renberia.app.R;
import com.renberia.app.base.BaseDialogFragment;
import com.renberia.app.base.BindView;

public class TitleActionCardDialog extends BaseDialogFragment {

    public static final String TITLE_ACTION_CARD = "TitleActionCard";
    public static final String KEY_DATA = "data";

    @BindView(id = R.id.title_card_action)
    private View titleActionView;

    @BindView(id = R.id.card_full_screen)
    private View fullScreenView;

    @BindView(id = R.id.card_restart)
    private View restartView;

    @BindView(id = R.id.card_detail)
    private View detailView;

    @BindView(id = R.id.card_report_the_problem)
    private View reportView;

    @BindView(id = R.id.card_setting)
    private View settingView;

    @BindView(id = R.id.card_favourite)
    private TextView favouriteView;

    public View.OnClickListener clickListener;

    private boolean favourite;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Fills the whole window, anchors the content to the right and does not close on touches
        // outside.
        final Dialog dialog = new Dialog(requireContext(), R.style.TranslucentDialog1);
        WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(attributes);
        dialog.getWindow().setGravity(Gravity.RIGHT);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        // Bundle.getBoolean returns false when KEY_DATA is absent, so the card then shows the
        // add-favourite label.
        favourite = savedInstanceState.getBoolean(KEY_DATA);
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // The listener is read only here, and a null listener leaves every action without click
        // handling.
        titleActionView.setOnClickListener(clickListener);
        fullScreenView.setOnClickListener(clickListener);
        restartView.setOnClickListener(clickListener);
        detailView.setOnClickListener(clickListener);
        favouriteView.setOnClickListener(clickListener);
        reportView.setOnClickListener(clickListener);
        settingView.setOnClickListener(clickListener);
        // The label offers removing the favourite when the item is already a favourite, and adding
        // it otherwise.
        if (favourite) {
            favouriteView.setText("取消收藏");
        } else {
            favouriteView.setText("收藏");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_mobile_title__action_card;
    }

    /**
     * Must be called before the view is created; a later change does not reach the views already
     * wired in onViewCreated.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
