/*
 * Shows a grid of stories for a set of labels, mixes in native ads, and drives loading through a
 * chain of ad and session callbacks. loadAd asks AdInfoManager for ads keyed by the first label.
 * AdLoadCallback stores the result in adItems and, on the UI thread, starts a recommendation
 * request through the session manager. loadStories fetches works by label, moves the current work
 * to the front, replaces the adapter's items and then inserts the stored ads. A StateLayout
 * switches between content and error, and the error view's retry button reruns loadAd.
 */
package com.renberia.app.module.story.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.ad.AdDataItem;
import com.dravavio.ad.AdInfoManager;
import com.dravavio.ad.ManualRenderAdHelper;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SetUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadControl;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.App;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.story.StoryGridHelper;
import com.renberia.app.utils.BookActionLogger;
import com.renberia.app.utils.MicPermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StoryListFragment extends BaseFragment {

    /**
     * Filled from the "Labels" argument or with a single default. loadAd reads only index 0, so
     * the list must not be empty.
     */
    private List<String> labels;

    @BindView(id = R.id.storyRecyclerView)
    private RecyclerView storyRecyclerView;
    @BindView(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    private CommonAdapter<Object> adapter;
    /**
     * Ads waiting to be merged into the grid. setAdItems replaces the list on load and onNoAd
     * clears it; insertAdsIntoList reads it after the next story load.
     */
    private List<AdDataItem> adItems = new ArrayList<>();
    /**
     * Created in onViewCreated. It is passed both to the ad loader and to bindAd for each ad row.
     */
    public ManualRenderAdHelper adHelper;

    @BindView(id = R.id.stateLayout)
    private StateLayout stateLayout;

    @BindView(id = R.id.errorView)
    private UniverseView errorView;

    /**
     * These static accessors let the helper classes in this package reach private fields and
     * methods.
     */
    public static UniverseView getErrorView(StoryListFragment fragment) {
        return fragment.errorView;
    }

    public static StateLayout getStateLayout(StoryListFragment fragment) {
        return fragment.stateLayout;
    }

    public static List<AdDataItem> getAdItems(StoryListFragment fragment) {
        return fragment.adItems;
    }

    public static void setAdItems(StoryListFragment fragment, List<AdDataItem> adItems) {
        fragment.adItems = adItems;
    }

    /**
     * Used by ErrorRetryClickListener, which cannot call the private loadAd.
     */
    public static void loadAds(StoryListFragment fragment, Consumer<Boolean> callback) {
        fragment.loadAd(callback);
    }

    /**
     * 插入广告
     */
    private void insertAdsIntoList() {

        // Ads are inserted only when stories are present; with an empty grid they stay stored and
        // unused.
        if (adapter.getItems().size() > 0) {
            for (AdDataItem adItem : adItems) {
                // Each ad's work id is used as its list index and must not exceed the current
                // size. With 10 stories, ads at 3 and 7 are inserted and one at 12 is skipped.
                // Every insertion grows the list, so later indexes count earlier inserts.
                if (adapter.getItems().size() >= adItem.getWorkId()) {
                    ((CommonAdapter) storyRecyclerView.getAdapter()).addItemAt(adItem.getWorkId(), adItem);
                }
            }
            // 滚动到顶部
            storyRecyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Load-more fetches nothing. It only sets the mic flag and logs an event.
     */
    private void markRefreshing() {
        MicPermissionHelper.micGuideSkipped = true;
        BookActionLogger.logSimpleEventB();
    }

    /**
     * 加载广告
     */
    private void loadAd(Consumer<Boolean> callback) {
        // The mic flag is set true here and set false when a story load succeeds or fails, or the
        // fragment is hidden. The consumer is called on the UI thread once the ad result is
        // handled.
        MicPermissionHelper.micGuideSkipped = true;
        AdInfoManager.getInstance().loadNativeAds(AppContextHolder.getContext(),
                labels.get(0),
                adHelper, new AdLoadCallback(this, callback));
    }

    public void loadStories(List<String> labels) {
        // The request callbacks may run off the UI thread. Only the mic flag is set directly; all
        // view work is posted with runOnUiThread.
        QiWuServiceClient.getInstance().searchWorksByBotAccounts(labels, new RequestCallback<List<WorkItem>>() {

            @Override
            public void onSuccess(List<WorkItem> data) {
                MicPermissionHelper.micGuideSkipped = false;
                ThreadUtils.runOnUiThread(() -> {

                    // When a current work is set, the first work with the same name is moved to
                    // index 0. If none matches, the order is unchanged.
                    if (App.currentWork != null) {
                        WorkItem selectedItem = SetUtils.find(data, (workItem) -> App.currentWork.workName.equals(workItem.getWorkName()));
                        if (selectedItem != null) {
                            data.remove(selectedItem);
                            // 移到首位
                            data.add(0, selectedItem);
                        }
                    }

                    // 关闭刷新状态
                    if (refreshLoadView.isLoading()) {
                        refreshLoadView.endLoadMore();
                    }
                    if (refreshLoadView.isRefreshing()) {
                        refreshLoadView.endRefresh();
                    }
                    // An empty result leaves the grid showing its previous items.
                    if (!data.isEmpty()) {
                        // The grid is shown again, also after an ad error switched to the error state.
                        stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_content));
                        ((CommonAdapter) storyRecyclerView.getAdapter()).replaceItems(data);
                        // Called after replaceItems so the ad indexes count from the fresh story
                        // list.
                        StoryListFragment.this.insertAdsIntoList();
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
                MicPermissionHelper.micGuideSkipped = false;
                // The toast is shown from the callback's own thread. Only the refresh state is
                // reset afterwards, so the grid keeps its previous items.
                ToastUtils.show(error.getInfo());
                ThreadUtils.runOnUiThread(() -> {
                    // 关闭刷新状态
                    if (refreshLoadView.isLoading()) {
                        refreshLoadView.endLoadMore();
                    }
                    if (refreshLoadView.isRefreshing()) {
                        refreshLoadView.endRefresh();
                    }
                });
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_list;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        // Without "Labels" the list falls back to the single label "推荐". Arrays.asList returns a
        // fixed-size list, so the labels list cannot be added to later.
        if (args.containsKey("Labels")) {
            labels = Arrays.asList(args.getStringArray("Labels"));
        } else {
            labels = new ArrayList<>();
            labels.add("推荐");
        }
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // Set true here and cleared again in markHidden or when a story request returns.
        MicPermissionHelper.micGuideSkipped = true;
        adHelper = new ManualRenderAdHelper(this);
        // The column count is read once from StoryGridHelper when the view is built.
        storyRecyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), StoryGridHelper.getSpanCount()));
        adapter = new CommonAdapter<Object>(R.layout.item_story) {

            @Override
            public int getItemViewType(int position) {
                // WorkItem rows get view type 0. Any other object, which here means an AdDataItem
                // inserted by insertAdsIntoList, gets type 1.
                if (getItems().get(position) instanceof WorkItem) {
                    return 0;
                } else {
                    //广告的Type设为广告的recyclerview
                    return 1;
                }
            }

            @Override
            public void bindItem(CommonViewHolder b1, Object o, int i) {

                // Story rows bind cover, name, intro, click and tags; every other row is treated
                // as an AdDataItem.
                if (b1.getViewType() == 0) {
                    WorkItem workItem = (WorkItem) o;
                    ImageLoader.loadPlaceholder(getContext(),
                            workItem.getImage(),
                            R.mipmap.pic_story_default,
                            b1.getImageView(R.id.imageView));
                    b1.getTextView(R.id.nameView).setText(workItem.getWorkName());
                    b1.getTextView(R.id.text_desc).setText(workItem.getIntro());
                    // Clicks go to the StoryClickListener returned by getCallback. The host
                    // activities above implement it by opening the chat screen.
                    b1.itemView.setOnClickListener(view -> ((StoryClickListener) StoryListFragment.this.getCallback(StoryClickListener.class)).onStoryClick(workItem));
                    ((CommonAdapter<String>) b1.getRecyclerView(R.id.tagRecyclerView).getAdapter()).replaceItems(workItem.getLabels() == null ? new ArrayList<>() : workItem.getLabels());
                } else {
                    LogUtils2.log("onItemViewConvert获取类型是" + o.getClass().getName());
                    // 绑定AD View
                    bindAdView(b1, o, i);

                }

            }

            private void bindAdView(CommonViewHolder b1, Object o, int i) {
                AdDataItem item = (AdDataItem) o;
                // The logo is hidden when there is no icon URL and shown again otherwise, because
                // a reused row may have hidden it.
                if (TextUtils.isEmpty(item.getIconUrl())) {
                    b1.getImageView(R.id.img_logo).setVisibility(View.GONE);
                } else {
                    b1.getImageView(R.id.img_logo).setVisibility(View.VISIBLE);
                    ImageLoader.loadPlaceholder(getContext(),
                            item.getIconUrl(),
                            R.mipmap.pic_story_default,
                            b1.getImageView(R.id.img_logo));
                }
                b1.getTextView(R.id.ad_title).setText(item.getTitle());
                b1.getTextView(R.id.text_desc).setText(item.getDescription());
                // All three media areas start hidden, and only the one matching the pattern type
                // is shown. Types 1 and 4 use the single poster and type 3 the three-image
                // container. Any other type shows none and passes empty view lists to bindAd.
                b1.getImageView(R.id.img_poster).setVisibility(View.GONE);
                b1.getView(R.id.gdt_media_view).setVisibility(View.GONE);
                b1.getView(R.id.native_3img_ad_container).setVisibility(View.GONE);
                List<View> clickableViews = new ArrayList<>();
                List<ImageView> imageViewList = new ArrayList<>();
                if (item.getPatternType() == 1 || item.getPatternType() == 4) {
                    b1.getImageView(R.id.img_poster).setVisibility(View.VISIBLE);
                    imageViewList.add(b1.getImageView(R.id.img_poster));
                    clickableViews.add(b1.getImageView(R.id.img_poster));
                } else if (item.getPatternType() == 3) {
                    b1.getView(R.id.native_3img_ad_container).setVisibility(View.VISIBLE);
                    // The three images are looked up inside native_ad_container, while the click
                    // target is the three-image container itself.
                    imageViewList.add((ImageView) b1.getView(R.id.native_ad_container).findViewById(R.id.img_1));
                    imageViewList.add((ImageView) b1.getView(R.id.native_ad_container).findViewById(R.id.img_2));
                    imageViewList.add((ImageView) b1.getView(R.id.native_ad_container).findViewById(R.id.img_3));
                    clickableViews.add(b1.getView(R.id.native_3img_ad_container));
                }

                // 绑定可点击View
                adHelper.bindAd(
                        AppContextHolder.getContext(),
                        item.getAdId(),
                        (ViewGroup) b1.getView(R.id.native_ad_container),
                        clickableViews, imageViewList);
            }

            @Override
            public Object getLayoutForPosition(int position) {
                if (position == 0) {
                    return R.layout.item_story;
                } else {
                    return R.layout.item_storyad;
                }
            }

            /**
             * 为作品条目的标签列表设置布局和适配器
             */
            @Override
            public void onViewHolderCreated(CommonViewHolder b1) {
                super.onViewHolderCreated(b1);

                // Only story rows get a horizontal tag list with its own adapter. bindItem later
                // replaces that list's items for each work.
                if (b1.getViewType() == 0) {
                    b1.getRecyclerView(R.id.tagRecyclerView).setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    b1.getRecyclerView(R.id.tagRecyclerView).setAdapter(new CommonAdapter<String>(R.layout.item_story_label) {

                        @Override
                        public void bindItem(CommonViewHolder b1, String s, int i) {
                            b1.getTextView(R.id.titleView).setText(s);
                        }
                    });
                }
            }
        };

        storyRecyclerView.setAdapter(adapter);

        refreshLoadView.setOnRefreshLoadListener(new RefreshLoadControl.RefreshLoadListener() {

            @Override
            public void onRefresh() {
                // The refresh indicator ends at once. The pull only triggers a new ad load, whose
                // handled result starts the recommendation request, and the empty consumer ignores
                // the outcome.
                refreshLoadView.endRefresh();
                loadAd(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                    }
                });
            }

            @Override
            public void onLoadMore() {
                // Load-more ends immediately and loads no further page.
                refreshLoadView.endLoadMore();
                markRefreshing();
            }
        });


        // 显示内容
        stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_content));
        // 重试
        errorView.getPositiveView().setOnClickListener(new ErrorRetryClickListener(this));
    }

    @Override
    public void markHidden() {
        super.markHidden();
        // Hiding clears the mic flag that loading set.
        MicPermissionHelper.micGuideSkipped = false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Ads, and through them the recommendation request, are reloaded each time the fragment
        // becomes visible, but only while isVisibleState also holds.
        if (this.isVisibleState()) {
            loadAd(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean success) {

                }
            });
        }
    }


}
