/*
 * Binds each history tag view in a GoodsTagGroupView to the SearchParam at the same position of
 * the shared list. It shows that entry's display text and attaches a HistoryTagClickListener that
 * holds the position and sends the tap back to the owning StorySearchFragment.
 */
package com.renberia.app.module.story.fragment;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SearchParam;
import com.renberia.app.R;
import com.renberia.app.widget.GoodsTagGroupView;

import java.util.List;

public class HistoryTagBinder implements GoodsTagGroupView.TagViewBinder {
    public final StorySearchFragment fragment;
    public final List list;

    public HistoryTagBinder(StorySearchFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void bindView(ViewGroup tagView, int position) {
        TextView tagText = (TextView) tagView.findViewById(R.id.tagView);
        tagText.setText(((SearchParam) list.get(position)).getSearchShowText());
        tagView.setOnClickListener(new HistoryTagClickListener(this, position));
    }
}
