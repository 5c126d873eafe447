/*
 * Rows are built in onCreate, so the filter words are read when the dialog is first shown, not
 * when it is constructed. Callers set a FilterWordListener before a click happens, since each row
 * reads the field at click time.
 */
package com.dravavio.ad.bytedance;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeDialogAbstract;
import com.dravavio.ad.R;

/**
 * The app's own dislike dialog for a Pangle template ad: one row per filter word the SDK offers;
 * choosing a row tells the FilterWordListener and closes the dialog.
 */
public class DislikeDialog extends TTDislikeDialogAbstract {
    private final DislikeInfo dislikeInfo;
    /**
     * Optional; when null, a row click only closes the dialog.
     */
    private FilterWordListener filterWordListener;
    private PersonalizationListener personalizationListener;

    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ad_dislike_title);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // 12 dp converted to pixels and truncated: at density 2.75 this is 33 px, used on all four
        // sides of each row.
        int pad = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        for (int i = 0; i < dislikeInfo.getFilterWords().size(); i++) {
            FilterWord word = dislikeInfo.getFilterWords().get(i);
            TextView row = new TextView(getContext());
            // The row label is the FilterWord's string form.
            row.setText(String.valueOf(word));
            row.setPadding(pad, pad, pad, pad);
            // Each lambda captures its own loop word, so a click reports that row's word; dismiss
            // follows whether or not a listener is set.
            row.setOnClickListener(v -> {
                if (filterWordListener != null) {
                    filterWordListener.onFilterWordSelected(word);
                }
                dismiss();
            });
            list.addView(row);
        }
        setContentView(list);
    }

    public void setFilterWordListener(FilterWordListener filterWordListener) {
        this.filterWordListener = filterWordListener;
    }

    public void setPersonalizationListener(PersonalizationListener personalizationListener) {
        this.personalizationListener = personalizationListener;
    }

    public interface FilterWordListener {
        void onFilterWordSelected(FilterWord filterWord);
    }

    public interface PersonalizationListener {
        void onPersonalizationSelected(PersonalizationPrompt promptInfo);
    }
}
