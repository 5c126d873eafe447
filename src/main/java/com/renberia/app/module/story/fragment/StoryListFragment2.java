/*
 * Shows a grid of works searched by labels, with native ads mixed into the same adapter.
 * loadAdsAndStories first asks AdInfoManager for ads using the first label, then fetches page 1,
 * replaces the items and calls renderAds to insert the ads. loadNextPage appends further pages and
 * calls renderAds again. The adapter holds WorkItem and AdDataItem objects, split into view types
 * 0 and 1. Failed loads show the error state, whose retry button is handled by AdRetryListener.
 * onVisible triggers a fresh load.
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
import com.dravavio.qiwuentity.WorkPage;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.AppContextHolder;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主页信息流Fragment
 */
public class StoryListFragment2 extends BaseFragment {

  /**
   * Argument key for the String array of labels read in readArguments.
   */
  public static final String LABELS_KEY = "Labels";

  @BindView(id = R.id.storyRecyclerView)
  private RecyclerView storyRecyclerView;
  @BindView(id = R.id.refreshLoadView)
  private RefreshLoadView refreshLoadView;
  @BindView(id = R.id.stateLayout)
  public StateLayout stateLayout;
  @BindView(id = R.id.errorView)
  public UniverseView errorView;

  /**
   * 1-based number of the last page shown. It is set to 1 by either first-page success path and
   * incremented by loadNextPage.
   */
  private int page = 1;
  /**
   * Sent with every search. Only its first element is used for the ad request.
   */
  private List<String> labels;
  private CommonAdapter<Object> adapter;
  /**
   * Created in onViewCreated. It is passed to loadNativeAds and used by bindAdItem to register
   * each ad's views.
   */
  public ManualRenderAdHelper adHelper;
  /**
   * Replaced by the list from onLoaded and emptied on onNoAd, so renderAds inserts only ads from
   * the latest load.
   */
  private List<AdDataItem> adItems = new ArrayList<>();

  /**
   * Puts each loaded ad into the list at the index given by its getWorkId. It runs only when the
   * list is non-empty, and only when that index is at most the current size, so addItemAt stays in
   * range. The size grows with each insertion, so later ads shift earlier positions. It is called
   * after each page load; ads already in the list are skipped.
   */
  private void renderAds() {
    final int size = adapter.getItems().size();
    if (size > 0) {
      for (AdDataItem ad : adItems) {
        // The size is read live, so earlier insertions count. With 10 stories and ads at workId 3
        // and 12: ad 3 goes in at index 3 and the size becomes 11, and ad 12 is skipped because 11
        // < 12. After the next page adds 10 more, the size is 21 and ad 12 is inserted. The
        // contains check finds ads by the same instances held in adItems.
        if (!adapter.getItems().contains(ad) && adapter.getItems().size() >= ad.getWorkId()) {
          ((CommonAdapter<Object>) storyRecyclerView.getAdapter()).addItemAt(ad.getWorkId(), ad);
        }
      }
    }
  }

  /**
   * 读取fragment参数
   *
   * @param arguments 参数集合
   */
  @Override
  public void readArguments(Bundle arguments) {
    super.readArguments(arguments);
    // labels must end up non-null; with no argument it is empty, and loadAdsAndStories then skips
    // ads.
    if (arguments.containsKey(LABELS_KEY)) {
      labels = Arrays.asList(arguments.getStringArray(LABELS_KEY));
    } else {
      labels = new ArrayList<>();
    }
  }

  @Override
  public void onViewCreated(Bundle savedInstanceState) {
    super.onViewCreated(savedInstanceState);
    // Must exist before any ad row binds, since bindAdItem calls adHelper.bindAd.
    adHelper = new ManualRenderAdHelper(this);
    storyRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), StoryGridHelper.getSpanCount()));
    adapter = new CommonAdapter<Object>(R.layout.item_story) {

      // Maps 0 to the story layout and any other value to the ad layout, the same 0/other split
      // getItemViewType uses for works and ads.
      @Override
      public Object getLayoutForPosition(int position) {
        if (position == 0) {
          return R.layout.item_story;
        } else {
          return R.layout.item_storyad;
        }
      }

      @Override
      public int getItemViewType(int position) {
        // WorkItem rows are type 0. Anything else in the list, that is the inserted AdDataItem
        // objects, is type 1.
        if (getItems().get(position) instanceof WorkItem) {
          return 0;
        }
        return 1;
      }

      // Hides the poster, media and three-image views first, because recycled holders may still
      // show the previous ad's pattern. Pattern 1 or 4 shows the poster. Pattern 3 shows the
      // three-image container, with its images looked up inside native_ad_container. Any other
      // pattern leaves only logo, title and description, and passes empty view lists to bindAd.
      private void bindAdItem(CommonViewHolder holder, Object item, int position) {
        AdDataItem adItem = (AdDataItem) item;
        String icon = adItem.getIconUrl();
        if (TextUtils.isEmpty(icon)) {
          holder.getImageView(R.id.img_logo).setVisibility(View.GONE);
        } else {
          holder.getImageView(R.id.img_logo).setVisibility(View.VISIBLE);
          ImageLoader.loadPlaceholder(getContext(), icon, R.mipmap.pic_story_default, holder.getImageView(R.id.img_logo));
          LogUtils2.log("图片链接" + icon);
        }

        holder.getTextView(R.id.ad_title).setText(adItem.getTitle());
        holder.getTextView(R.id.text_desc).setText(adItem.getDescription());
        holder.getImageView(R.id.img_poster).setVisibility(View.GONE);
        holder.getView(R.id.gdt_media_view).setVisibility(View.GONE);
        holder.getView(R.id.native_3img_ad_container).setVisibility(View.GONE);
        List<View> clickableViews = new ArrayList<>();
        List<ImageView> imageViews = new ArrayList<>();
        if (adItem.getPatternType() == 1 || adItem.getPatternType() == 4) {
          holder.getImageView(R.id.img_poster).setVisibility(View.VISIBLE);
          imageViews.add(holder.getImageView(R.id.img_poster));
          clickableViews.add(holder.getImageView(R.id.img_poster));
        } else if (adItem.getPatternType() == 3) {
          holder.getView(R.id.native_3img_ad_container).setVisibility(View.VISIBLE);
          imageViews.add((ImageView) holder.getView(R.id.native_ad_container).findViewById(R.id.img_1));
          imageViews.add((ImageView) holder.getView(R.id.native_ad_container).findViewById(R.id.img_2));
          imageViews.add((ImageView) holder.getView(R.id.native_ad_container).findViewById(R.id.img_3));
          clickableViews.add(holder.getView(R.id.native_3img_ad_container));
        }
        adHelper.bindAd(AppContextHolder.getApplication(), adItem.getAdId(), (ViewGroup) holder.getView(R.id.native_ad_container), clickableViews, imageViews);
      }

      @Override
      public void bindItem(final CommonViewHolder holder, Object itemObject, final int position) {

        // Branches on the holder's view type, matching getItemViewType: 0 binds a story, anything
        // else an ad.
        if (holder.getViewType() == 0) {
          WorkItem item = (WorkItem) itemObject;
          ImageLoader.loadPlaceholder(getContext(), item.getImage(), R.mipmap.pic_story_default, holder.getImageView(R.id.imageView));
          holder.getTextView(R.id.nameView).setText(item.getWorkName());
          holder.getTextView(R.id.text_desc).setText(item.getIntro());
          holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              getCallback(StoryClickListener.class).onStoryClick(item);
            }
          });
          // The tag adapter exists because onViewHolderCreated installs one on every type-0
          // holder. A null label list becomes an empty list, so a recycled holder does not keep
          // the previous story's tags.
          Object tagAdapter = holder.getRecyclerView(R.id.tagRecyclerView).getAdapter();
          ((CommonAdapter<String>) tagAdapter).replaceItems(item.getLabels() == null ? new ArrayList<String>() : item.getLabels());
        } else {
          bindAdItem(holder, itemObject, position);
        }
      }

      // Each story holder gets its own horizontal tag list once, at creation, rather than on every
      // bind.
      @Override
      public void onViewHolderCreated(CommonViewHolder holder) {
        super.onViewHolderCreated(holder);
        if (holder.getViewType() == 0) {
          holder.getRecyclerView(R.id.tagRecyclerView).setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
          holder.getRecyclerView(R.id.tagRecyclerView).setAdapter(new CommonAdapter<String>(R.layout.item_story_label) {
            @Override
            public void bindItem(CommonViewHolder holder, String itemObject, int position) {
              holder.getTextView(R.id.titleView).setText(itemObject);
            }
          });
        }
      }


    };
    storyRecyclerView.setAdapter(adapter);

    // Pull-to-refresh reloads ads and page 1. Load-more appends the next page. Both consumers only
    // stop the spinner, and they also run when the page is null.
    refreshLoadView.setOnRefreshLoadListener(new RefreshLoadControl.RefreshLoadListener() {
      @Override
      public void onRefresh() {
        loadAdsAndStories(new Consumer<WorkPage>() {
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
    stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_content));
    // Retry on the error view goes through AdRetryListener, which detaches itself during the
    // reload and reattaches afterwards.
    errorView.getPositiveView().setOnClickListener(new AdRetryListener(this));
  }

  /**
   * 加载下一面作品
   *
   * @param cb 回调
   */
  private void loadNextPage(Consumer<WorkPage> cb) {
    // Same paging rule as the first page: the result is applied only when nextPage is within
    // getPageCount. renderAds runs after the append, so ads whose workId exceeded the earlier list
    // size can now be placed.
    final int nextPage = page + 1;
    QiWuServiceClient.getInstance().searchWorksByLabels(StoryGridHelper.getPageSize(), nextPage, labels,
      new RequestCallback<WorkPage>() {
        @Override
        public void onError(QiWuError error) {
          ToastUtils.showShort(error.getInfo());
          ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              cb.accept(null);
            }
          });
        }

        @Override
        public void onSuccess(WorkPage p) {
          ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // 如果没到最后一页，就+1，并添加数据
              if (nextPage <= p.getPageCount()) {
                page++;
                ((CommonAdapter) storyRecyclerView.getAdapter()).addItems(p.getWorks());
                renderAds();
              }
              cb.accept(p);
            }
          });
        }
      });
  }

  /**
   * 加载广告和作品
   *
   * @param cb 回调
   */
  void loadAdsAndStories(Consumer<WorkPage> cb) {
    // Content is shown at the start of each load. This hides the error view, so AdRetryListener
    // ignores clicks until a failure shows it again.
    stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_content));
    // Ads are requested with the first label only; with no labels ads are skipped. Stories are
    // fetched after the ad result, so a story page never arrives before adItems is set. Ads are
    // inserted after the first page replaces items.
    AdInfoManager.AdLoadCallback<List<AdDataItem>> adCallback = new AdInfoManager.AdLoadCallback<List<AdDataItem>>() {
      @Override
      public void onNoAd() {
        // Clearing the ads means later renderAds calls from loadNextPage insert nothing left over
        // from an earlier load.
        adItems.clear();
        LogUtils2.log("获取作品信息2" + labels);
        QiWuServiceClient.getInstance().searchWorksByLabels(StoryGridHelper.getPageSize(), 1, labels,
          new RequestCallback<WorkPage>() {
            @Override
            public void onError(QiWuError error) {
              ToastUtils.showShort(error.getInfo());
              ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_error));
                  cb.accept(null);
                }
              });
            }

            @Override
            public void onSuccess(WorkPage p) {
              ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  page = 1;
                  // Stories in: the grid is shown again, also after an ad error showed the error state.
                  stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_content));
                  ((CommonAdapter) storyRecyclerView.getAdapter()).replaceItems(p.getWorks());
                  cb.accept(p);
                }
              });
            }
          });
      }

      @Override
      public void onLoaded(List<AdDataItem> adDataItems) {
        // Kept as is. The ads are inserted by renderAds once the first story page has replaced the
        // items.
        adItems = adDataItems;
        QiWuServiceClient.getInstance().searchWorksByLabels(StoryGridHelper.getPageSize(), 1, labels,
          new RequestCallback<WorkPage>() {
            @Override
            public void onError(QiWuError error) {
              ToastUtils.showShort(error.getInfo());
              ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_error));
                  cb.accept(null);
                }
              });
            }

            @Override
            public void onSuccess(WorkPage p) {
              ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  page = 1;
                  // Stories in: the grid is shown again, also after an ad error showed the error state.
                  stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_content));
                  ((CommonAdapter) storyRecyclerView.getAdapter()).replaceItems(p.getWorks());
                  renderAds();
                  cb.accept(p);
                }
              });
            }
          });
      }

      @Override
      public void onError(String err) {
        // After showing the error state and calling cb with null, it falls through to onNoAd. The
        // story fetch there calls cb again with its own result and, on success, shows content.
        stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_error));
        cb.accept(null);
        LogUtils2.log("主页广告错误  " + err);
        onNoAd();
      }
    };
    if (labels.isEmpty()) {
      adCallback.onNoAd();
    } else {
      AdInfoManager.getInstance().loadNativeAds(AppContextHolder.getApplication(), labels.get(0), adHelper, adCallback);
    }
  }

  /**
   * 在Fragment可见的时候，更新信息
   */
  @Override
  public void onVisible() {
    // getContentView is null until the views are set up, so an early onVisible does nothing. The
    // empty consumer is there because no spinner needs ending.
    super.onVisible();
    if (getContentView() != null) {
      LogUtils2.log("刷新信息");
      loadAdsAndStories(new Consumer<WorkPage>() {
        @Override
        public void accept(WorkPage workPage) {
        }
      });
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.layout_story_list;
  }
}
