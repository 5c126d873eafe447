/*
 * Shows a paged, ranked list of works with a favorite toggle on each row. Each time the page
 * becomes visible, it first fetches the user's favorites into favoriteMap and then loads page 1 of
 * the ranking. Rows read favoriteMap to choose their heart icon. Pull-to-refresh reloads page 1
 * through loadFirstPage, and load-more appends the next page through loadNextPage. Both methods
 * move to the UI thread before they touch views or the page counter. The counter only advances
 * after a successful next-page response, so a failed load-more asks for the same page again.
 */
package com.renberia.app.module.story.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.ad.AdDataItem;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.qiwuentity.WorkPage;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadControl;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.story.StoryGridHelper;
import com.renberia.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StoryRankFragment extends BaseFragment {
    @BindView(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @BindView(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;

    @BindView(id = R.id.emptyDataLayout)
    private View emptyDataView;

    @BindView(id = R.id.stateLayout)
    private StateLayout stateLayout;

    @BindView(id = R.id.errorView)
    private UniverseView errorView;

    private List<AdDataItem> stories = new ArrayList<>();

    private CommonAdapter<WorkItem> rankAdapter;

    /**
     * Last ranking page shown, 1-based. loadFirstPage resets it to 1, and loadNextPage increments
     * it only when the requested page exists.
     */
    private int page = 1;

    /**
     * Favorites are keyed by getAipioneerUsername, with the work name as the value. onVisible
     * replaces the whole map, and loadMoreFavorites compares map identity to drop results from an
     * older fetch.
     */
    private HashMap<String, String> favoriteMap = new HashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_rank;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("排行榜");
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
        LogUtils2.log("打开排行榜");
        storyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
        storyRecyclerView.addItemDecoration(divider);
        // Every row uses item_story_rank. The binder fills the cover, name, rank badge, labels and
        // favorite icon, and hands row taps to the StoryClickListener obtained through
        // getCallback.
        rankAdapter = new CommonAdapter<WorkItem>(R.layout.item_story_rank) {
            @Override
            public Object getLayoutForPosition(int position) {
                return R.layout.item_story_rank;
            }

            @Override
            public void bindItem(CommonViewHolder holder, final WorkItem item, int position) {
                if (holder.getViewType() == 0) {
                    ImageLoader.loadPlaceholder(getContext(), item.getImage(),R.mipmap.pic_story_default, holder.getImageView(R.id.imageView));
                    holder.getTextView(R.id.nameView).setText(item.getWorkName());
                    StringBuilder sb = new StringBuilder();

                    // The top three positions get a medal background and no number. From position
                    // 3 on, the text is position + 1, so position 3 shows 4.
                    if (position < 3) {
                        switch (position) {
                            case 0: {
                                holder.getTextView(R.id.rank_index).setBackgroundResource(R.mipmap.rank_0);
                            }
                            break;
                            case 1: {
                                holder.getTextView(R.id.rank_index).setBackgroundResource(R.mipmap.rank_1);
                            }
                            break;
                            case 2: {
                                holder.getTextView(R.id.rank_index).setBackgroundResource(R.mipmap.rank_2);
                            }
                            break;
                        }
                        holder.getTextView(R.id.rank_index).setText("");
                    } else {
                        holder.getTextView(R.id.rank_index).setText(String.valueOf(position + 1));
                        // The background is cleared because a recycled holder may still carry a
                        // medal from a top-three row.
                        holder.getTextView(R.id.rank_index).setBackground(null);
                    }
                    // Labels are appended with a trailing space each, so labels a and b become "a
                    // b ", which is set on tips_view further down.
                    for (String lab : item.getLabels()) {
                        sb.append(lab + " ");
                    }

                    ImageView favoriteIcon = holder.getImageView(R.id.favorite_icon);
                    // The icon reflects favoriteMap at bind time. onVisible and loadMoreFavorites
                    // refresh the whole adapter whenever the map gains entries.
                    if (favoriteMap.containsKey(item.getAipioneerUsername())) {
                        favoriteIcon.setImageResource(R.mipmap.favourite);
                    } else {
                        favoriteIcon.setImageResource(R.mipmap.no_favourite);
                    }
                    favoriteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Whether to add or remove is decided from favoriteMap at tap time.
                            // The map and icon change only after the server reports success, and
                            // that change runs on the UI thread. On error a toast is shown and
                            // both stay as they were.
                            if (favoriteMap.containsKey(item.getAipioneerUsername())) {
                                QiWuServiceClient.getInstance().removeFavoriteWork(item.getWorkName(), new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                favoriteMap.remove(item.getAipioneerUsername());
                                                favoriteIcon.setImageResource(R.mipmap.no_favourite);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(QiWuError error) {
                                        ToastUtils.showShort("取消收藏失败");
                                    }
                                });

                            } else {
                                QiWuServiceClient.getInstance().addFavoriteWork(item.getWorkName(), new RequestCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void result) {
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                favoriteMap.put(item.getAipioneerUsername(), item.getWorkName());
                                                favoriteIcon.setImageResource(R.mipmap.favourite);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(QiWuError error) {
                                        ToastUtils.showShort("收藏失败");
                                    }
                                });
                            }

                        }
                    });

                    holder.getTextView(R.id.tips_view).setText(sb);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getCallback(StoryClickListener.class).onStoryClick(item);
                        }
                    });
                }
            }
        };
        storyRecyclerView.setAdapter(rankAdapter);
        // Both consumers run after success and after failure (failure passes null), so the refresh
        // or load-more indicator is ended either way.
        refreshLoadView.setOnRefreshLoadListener(new RefreshLoadControl.RefreshLoadListener() {
            @Override
            public void onRefresh() {
                loadFirstPage(new Consumer<WorkPage>() {
                    @Override
                    public void accept(WorkPage workPage) {
                        refreshLoadView.endRefresh();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                loadNextPage(new Consumer<WorkPage>() {
                    @Override
                    public void accept(WorkPage workPage) {
                        refreshLoadView.endLoadMore();
                    }
                });
            }
        });
        // Starts on the content state. loadFirstPage switches to the error state when page 1
        // fails.
        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage(new Consumer<WorkPage>() {
                    @Override
                    public void accept(WorkPage workPage) {
                        // The empty view appears only when page 1 came back with a non-null but
                        // empty works list. A failed retry passes null, which hides it.
                        if (workPage != null && workPage.getWorks() != null && workPage.getWorks().isEmpty() && page == 1) {
                            emptyDataView.setVisibility(View.VISIBLE);
                        } else {
                            emptyDataView.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Favorites are fetched first, as page 1 with the grid page size, so rows bound by the
        // ranking load that follows already know their heart state.
        QiWuServiceClient.getInstance().fetchFavoritePage(StoryGridHelper.getPageSize(), 1, new RequestCallback<WorkPage>() {
            @Override
            public void onSuccess(WorkPage result) {
                // A fresh map replaces the old one, so a loadMoreFavorites chain still running for
                // the previous map sees a different object and stops.
                favoriteMap = new HashMap<>();
                for (WorkItem item : result.getWorks()) {
                    LogUtils2.log("添加收藏作品" + item.getWorkName());
                    favoriteMap.put(item.getAipioneerUsername(), item.getWorkName());
                }
                // Further favorite pages are fetched one after another, starting at page 2. The
                // ranking load below does not wait for them; each page that arrives refreshes the
                // adapter instead.
                if (result.getPageCount() > 1) {
                    loadMoreFavorites(favoriteMap, 2);
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        storyRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
                // If the page was hidden while favorites loaded, the ranking load is skipped. The
                // next onVisible repeats the whole sequence.
                if (!isVisibleState()) {
                    return;
                }
                loadFirstPage(new Consumer<WorkPage>() {
                    @Override
                    public void accept(WorkPage workPage) {
                        if (workPage != null && workPage.getWorks() != null && workPage.getWorks().isEmpty() && page == 1) {
                            emptyDataView.setVisibility(View.VISIBLE);
                        } else {
                            emptyDataView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
                // If favorites fail, the ranking still loads, and favoriteMap keeps whatever it
                // held before. The empty-data view is left untouched.
                loadFirstPage(new Consumer<WorkPage>() {
                    @Override
                    public void accept(WorkPage workPage) {

                    }
                });
            }
        });

    }

    /**
     * Fetches favorite pages pageIndex, pageIndex + 1 and so on up to the reported page count,
     * merging each page into map. With a page count of 3, it runs for page 2 and then page 3. A
     * failed page ends the chain without any message.
     */
    private void loadMoreFavorites(final HashMap<String, String> map, final int pageIndex) {
        QiWuServiceClient.getInstance().fetchFavoritePage(StoryGridHelper.getPageSize(), pageIndex, new RequestCallback<WorkPage>() {
            @Override
            public void onSuccess(WorkPage result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stale-chain check: onVisible may have installed a new favoriteMap since
                        // this request started, and those results must not be merged into the new
                        // map.
                        if (map != favoriteMap) {
                            return;
                        }
                        for (WorkItem item : result.getWorks()) {
                            map.put(item.getAipioneerUsername(), item.getWorkName());
                        }
                        storyRecyclerView.getAdapter().notifyDataSetChanged();
                        if (pageIndex < result.getPageCount()) {
                            loadMoreFavorites(map, pageIndex + 1);
                        }
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
            }
        });
    }

    /**
     * Requests ranking page 1 with null labels. On success, on the UI thread, it resets page,
     * shows the content state and replaces the adapter items. The callback receives the result, or
     * null after a failure.
     */
    private void loadFirstPage(Consumer<WorkPage> callback) {
        QiWuServiceClient.getInstance().searchWorksByLabels(StoryGridHelper.getPageSize(), 1, null, new RequestCallback<WorkPage>() {
            @Override
            public void onSuccess(WorkPage result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));
                        ((CommonAdapter) storyRecyclerView.getAdapter()).replaceItems(result.getWorks());
                        callback.accept(result);
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
                ToastUtils.showShort(error.getInfo());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed first page shows the error view; tapping it loads page 1 again.
                        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_error));
                        callback.accept(null);
                    }
                });

            }
        });
    }

    private void loadNextPage(Consumer<WorkPage> callback) {
        // nextPage is fixed when the request is made; for example, with page at 2 it asks for page
        // 3.
        int nextPage = page + 1;
        QiWuServiceClient.getInstance().searchWorksByLabels(StoryGridHelper.getPageSize(), nextPage, null, new RequestCallback<WorkPage>() {
            @Override
            public void onSuccess(WorkPage result) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A page past the end is not appended. With page 3 and a page count of 3,
                        // nextPage 4 fails this test and page stays 3. The callback still runs, so
                        // load-more ends.
                        if (nextPage <= result.getPageCount()) {
                            page++;
                            ((CommonAdapter) storyRecyclerView.getAdapter()).addItems(result.getWorks());
                        }
                        callback.accept(result);
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
                ToastUtils.showShort(error.getInfo());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null tells the caller the load failed. page is unchanged, so the next
                        // load-more requests the same page again.
                        callback.accept(null);
                    }
                });
            }
        });
    }

}
