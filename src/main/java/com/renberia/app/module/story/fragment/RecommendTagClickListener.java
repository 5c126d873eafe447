/*
 * Turns a tap on one recommended tag into a search. At click time it reads the SearchParam at its
 * stored position and passes its search text, display text and type to the fragment's
 * recordAndSearch, which also adds the entry to the search history.
 */
package com.renberia.app.module.story.fragment;

import android.view.View;

import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SearchParam;

public class RecommendTagClickListener implements View.OnClickListener {
    public final RecommendTagBinder binder;
    public final int position;

    public RecommendTagClickListener(RecommendTagBinder binder, int position) {
        this.binder = binder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        binder.fragment.recordAndSearch(((SearchParam) binder.list.get(position)).getSearchText(),
                ((SearchParam) binder.list.get(position)).getSearchShowText(),
                ((SearchParam) binder.list.get(position)).getSearchType());
    }

}
