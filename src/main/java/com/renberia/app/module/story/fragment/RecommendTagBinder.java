/*
 * Binds each recommended tag view in a GoodsTagGroupView to the SearchParam at the same position
 * of the list built from the recommendation response. It shows that entry's display text and
 * attaches a RecommendTagClickListener that routes taps to StorySearchFragment.
 */
package com.renberia.app.module.story.fragment;

import android.view.ViewGroup;
import android.widget.TextView;

import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SearchParam;
import com.renberia.app.R;
import com.renberia.app.widget.GoodsTagGroupView;

import java.util.List;

public class RecommendTagBinder implements GoodsTagGroupView.TagViewBinder {
    public final StorySearchFragment fragment;
    public final List list;

    public RecommendTagBinder(StorySearchFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void bindView(ViewGroup tagView, int position) {
        TextView tagText = (TextView) tagView.findViewById(R.id.tagView);
        tagText.setText(((SearchParam) list.get(position)).getSearchShowText());
        tagView.setOnClickListener(new RecommendTagClickListener(this, position));
    }
}
