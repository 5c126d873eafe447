/*
 * Turns a tap on one history tag into a search. At click time, not bind time, it reads the
 * SearchParam at its stored position from the binder's list and passes that entry's search text,
 * display text and type to the fragment's recordAndSearch.
 */
package com.renberia.app.module.story.fragment;

import android.view.View;

import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SearchParam;

public class HistoryTagClickListener implements View.OnClickListener {
    public final HistoryTagBinder binder;
    public final int position;

    public HistoryTagClickListener(HistoryTagBinder binder, int position) {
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
