/*
 * Shows the user's submitted feedback as a paged list, reloaded from the first page whenever the
 * screen becomes visible, on pull-to-refresh, and when the error view is tapped. pageIndex counts
 * the pages already loaded: requestFirstPage sets it to 1 and replaces the list, while
 * requestNextPage asks for the page at index pageIndex and, if the server's total allows, appends
 * those items and increments it. Both requests post their results to the UI thread and pass the
 * page, or null on error, to a Consumer that ends the refresh or load-more spinner and toggles the
 * empty view. Tapping an item opens its detail screen with the item's id.
 */
package com.renberia.app.module.user.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.PagedResult;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadControl;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.R;
import com.renberia.app.base.BindView;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.module.story.StoryGridHelper;
import com.renberia.app.module.user.activity.UserFeedBackDesActivity;
import com.renberia.app.widget.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyFeedBackFragment extends BaseFragment {

    @BindView(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @BindView(id = R.id.feedbackRecyclerView)
    private RecyclerView feedbackRecyclerView;

    @BindView(id = R.id.emptyDataLayout)
    private View emptyDataView;

    @BindView(id = R.id.stateLayout)
    private StateLayout stateLayout;

    @BindView(id = R.id.errorView)
    private UniverseView errorView;

    private CommonAdapter<PagedResult.PagedItem> adapter;

    /**
     * Created in onViewCreated before the adapter, so every bindItem call finds it set.
     */
    public SimpleDateFormat dateFormat;

    /**
     * Number of pages currently shown, 0 before the first load completes; every successful
     * first-page load resets it to 1, so a refresh discards pages loaded earlier.
     */
    private int pageIndex = 0;

    /**
     * Shows the placeholder only when a response has an empty content list while just the first
     * page is loaded; a null result from a failed request, or any non-empty page, hides it.
     */
    private void updateEmptyView(PagedResult result){
        if (result != null && result.getContent() != null
                && result.getContent().isEmpty() && pageIndex == 1){
            emptyDataView.setVisibility(View.VISIBLE);
        }else {
            emptyDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_my_feedback;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("我的建议");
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
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 线性布局管理器
        feedbackRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        //分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
        feedbackRecyclerView.addItemDecoration(dividerItemDecoration);

        adapter = new CommonAdapter<PagedResult.PagedItem>(R.layout.item_user_feedback) {
            @Override
            public void bindItem(CommonViewHolder holder, PagedResult.PagedItem item, int position) {
                holder.getTextView(R.id.feedback_title).setText(item.getTypeName());
                holder.getTextView(R.id.feedback_des).setText(item.getWords());
                // createTime is read as epoch milliseconds and formatted with the pattern set in
                // onViewCreated.
                holder.getTextView(R.id.feedback_time).setText(dateFormat.format(new Date(item.getCreateTime())));
                holder.getView(R.id.card_click).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The item id travels under this extra key, so the detail screen has to
                        // read the same key.
                        ActivityUtils.startActivity(BundleBuilder.create().putString("UserFeedBackDesFragment",item.getId()).build(), UserFeedBackDesActivity.class);
                    }
                });
            }
        };

        feedbackRecyclerView.setAdapter(adapter);

        // Load-more only ends its spinner, while refresh also updates the empty view.
        refreshLoadView.setOnRefreshLoadListener(new RefreshLoadControl.RefreshLoadListener() {
            @Override
            public void onLoadMore() {
                requestNextPage(new Consumer<PagedResult>() {
                    @Override
                    public void accept(PagedResult pagedResult) {
                        refreshLoadView.endLoadMore();
                    }
                });
            }

            @Override
            public void onRefresh() {
                requestFirstPage(new Consumer<PagedResult>() {
                    @Override
                    public void accept(PagedResult pagedResult) {
                        updateEmptyView(pagedResult);
                        refreshLoadView.endRefresh();
                    }
                });
            }
        });
        // The content child is shown from the start; the requests in this class do not change the
        // state layout.
        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFirstPage(new Consumer<PagedResult>() {
                    @Override
                    public void accept(PagedResult pagedResult) {
                        updateEmptyView(pagedResult);
                    }
                });
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Each time the fragment becomes visible, the list is reloaded from the first page.
        requestFirstPage(new Consumer<PagedResult>() {
            @Override
            public void accept(PagedResult pagedResult) {
                updateEmptyView(pagedResult);
            }
        });
    }

    private void requestNextPage(final Consumer<PagedResult> onResponse){
        // nextPage is the count of loaded pages after this load. With pageIndex 2 and totalPages
        // 3, index 2 is requested, 3 <= 3 holds, so the items are appended and pageIndex becomes
        // 3. The next call gives 4 > 3, so nothing is appended and pageIndex stays at 3.
        final int nextPage = pageIndex + 1;
        // pageIndex pages are loaded and the server counts pages from 0, so the next page's index
        // is pageIndex.
        QiWuServiceClient.getInstance().getQiWuApi().getFeedbackList(StoryGridHelper.getPageSize(),pageIndex,new RequestCallback<PagedResult>() {
            @Override
            public void onSuccess(final PagedResult content) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pages beyond totalPages are dropped, but onResponse still runs so the
                        // spinner ends.
                        if (nextPage <= content.getTotalPages()){
                            pageIndex++;
                            ((CommonAdapter<PagedResult.PagedItem>)feedbackRecyclerView.getAdapter())
                                    .addItems(content.getContent());
                        }
                        onResponse.accept(content);
                    }
                });
            }
            @Override
            public void onError(QiWuError error) {
                // Errors pass null, so endLoadMore still runs, on the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponse.accept(null);
                    }
                });
            }
        });
    }

    private void requestFirstPage(final Consumer<PagedResult> onResponse){
        // Index 0 is the first page, matching the 0-based index requestNextPage sends.
        QiWuServiceClient.getInstance().getQiWuApi().getFeedbackList(StoryGridHelper.getPageSize(),0,new RequestCallback<PagedResult>() {
            @Override
            public void onSuccess(final PagedResult content) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Replacing instead of appending drops earlier items; pageIndex 1 makes
                        // the next load-more ask for index 1.
                        pageIndex = 1;
                        ((CommonAdapter<PagedResult.PagedItem>)feedbackRecyclerView.getAdapter())
                                .replaceItems(content.getContent());
                        onResponse.accept(content);
                    }
                });
            }
            @Override
            public void onError(QiWuError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onResponse.accept(null);
                    }
                });
            }
        });
    }
}
