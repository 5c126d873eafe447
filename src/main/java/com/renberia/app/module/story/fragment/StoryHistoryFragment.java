/*
 * Shows the user's stored works as a paged list fetched from QiWuServiceClient.fetchStoredPage,
 * with a manage mode toggled from the title bar. loadFirstPage replaces the items and resets page
 * to 1, and loadNextPage appends the following page. Each service callback posts its UI work
 * through ThreadUtils.runOnUiThread and then hands the page, or null on error, to a Consumer. In
 * manage mode rows show checkboxes whose state is kept in selectedStories. The delete action sends
 * the selection to removeStoredWorks and then reloads page 1. onVisible reloads page 1 each time
 * once the views exist.
 */
package com.renberia.app.module.story.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.qiwuentity.WorkPage;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.TimeUtils;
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
import java.util.Map;

public class StoryHistoryFragment extends BaseFragment {

  @BindView(id = R.id.storyRecyclerView)
  private RecyclerView storyRecyclerView;
  @BindView(id = R.id.refreshLoadView)
  private RefreshLoadView refreshLoadView;
  @BindView(id = R.id.emptyDataLayout)
  private View emptyView;
  @BindView(id = R.id.stateLayout)
  private StateLayout stateLayout;
  @BindView(id = R.id.errorView)
  private UniverseView errorView;
  @BindView(id = R.id.check_all)
  public TextView checkAllView;

  @BindView(id = R.id.delete)
  public TextView deleteView;

  @BindView(id = R.id.action_bar)
  private View actionBarView;

  public TextView manageView;

  /**
   * 1-based number of the last page loaded. It is reset to 1 only by a successful first-page load
   * and advanced only when loadNextPage gets a page within getPageCount.
   */
  private int page = 1;

  /**
   * Keyed by getAipioneerUsername, so two items with the same key count as one selection and the
   * later put wins. Created in onViewCreated, so the selection methods must not run before it.
   */
  public Map<String, WorkItem> selectedStories;
  /**
   * Read at bind time to choose checkbox or icon per row, and on row click to decide between
   * toggling the checkbox and opening the story.
   */
  public boolean manageMode = false;

  /**
   * Every selection change rewrites the delete label with the map size. For example, adding a
   * third distinct key shows 删除(3).
   */
  public void addSelected(WorkItem workItem) {
    selectedStories.put(workItem.getAipioneerUsername(), workItem);
    updateDeleteCount(selectedStories.size());
  }

  public void clearSelected() {
    selectedStories.clear();
    updateDeleteCount(selectedStories.size());
  }

  public void removeSelected(WorkItem workItem) {
    selectedStories.remove(workItem.getAipioneerUsername());
    updateDeleteCount(selectedStories.size());
  }

  /**
   * Clearing first drops keys that are not in workItems. The count can be lower than the list
   * size: five items where two share a key give 删除(4).
   */
  public void replaceSelected(List<WorkItem> workItems) {
    selectedStories.clear();
    for (WorkItem workItem : workItems) {
      selectedStories.put(workItem.getAipioneerUsername(), workItem);
    }
    updateDeleteCount(selectedStories.size());
  }

  public void updateDeleteCount(Integer count) {
    deleteView.setText("删除(" + count + ")");
  }

  @Override
  public void initTitleBar(TitleBar titleBar) {
    super.initTitleBar(titleBar);
    titleBar.setTitleDes("历史记录");
    manageView = titleBar.addActionText("管理", "", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The assignment flips manageMode and tests the new value. Entering manage mode empties
        // the selection so the count starts at 0. Leaving it hides the action bar but keeps the
        // map as it is.
        if ((manageMode = !manageMode)) {
          manageView.setText("退出管理");
          clearSelected();
          actionBarView.setVisibility(View.VISIBLE);
        } else {
          manageView.setText("管理");
          actionBarView.setVisibility(View.GONE);
        }
        // A full rebind makes each row switch between checkbox and icon for the new mode.
        storyRecyclerView.getAdapter().notifyDataSetChanged();
      }
    });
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
    // Must be created before the adapter binds any row, because bindItem and the selection methods
    // read it.
    selectedStories = new HashMap<>();
    storyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
    divider.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
    storyRecyclerView.addItemDecoration(divider);
    storyRecyclerView.setAdapter(new CommonAdapter<WorkItem>(R.layout.item_story_history) {
      @Override
      public void bindItem(CommonViewHolder holder, final WorkItem item, int position) {
        ImageLoader.loadPlaceholder(getContext(), item.getImage(), R.mipmap.pic_story_default, holder.getImageView(R.id.imageView));
        holder.getTextView(R.id.nameView).setText(item.getWorkName());
        final CheckBox box = (CheckBox) holder.getView(R.id.checkbox);
        if (manageMode) {
          holder.getImageView(R.id.icon).setVisibility(View.GONE);
          box.setVisibility(View.VISIBLE);
        } else {
          holder.getImageView(R.id.icon).setVisibility(View.VISIBLE);
          box.setVisibility(View.GONE);
        }
        // The listener is replaced before setChecked runs below. This way a recycled checkbox
        // reports to this row's item, not to the item it showed before. CompoundButton only fires
        // the listener when the checked state actually changes.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              addSelected(item);
            } else {
              removeSelected(item);
            }
          }
        });
        // The checkbox is restored from the map on each bind, so selections survive scrolling and
        // notifyDataSetChanged.
        if (selectedStories.containsKey(item.getAipioneerUsername())) {
          box.setChecked(true);
        } else {
          box.setChecked(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // In manage mode a row tap toggles the checkbox, which goes through the listener above
            // into addSelected or removeSelected. Otherwise the tap goes to the host's
            // StoryClickListener.
            if (manageMode) {
              box.setChecked(!box.isChecked());
            } else {
              getCallback(StoryClickListener.class).onStoryClick(item);
            }
          }
        });
        // getGmtModified is parsed as epoch milliseconds. Text that is not numeric makes
        // Long.parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(item.getGmtModified())) {
          String date = TimeUtils.millisToString(Long.parseLong(item.getGmtModified()));
          holder.getTextView(R.id.timeView).setText(date);
        } else {
          holder.getTextView(R.id.timeView).setText("");
        }
      }
    });

    // Both consumers only end the spinner. They run on success and on error, when the page is
    // null.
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
    checkAllView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Select-all toggles on the count. With 10 items and 3 selected, it selects all 10. With
        // 10 selected, it clears the selection.
        List<WorkItem> items = ((CommonAdapter<WorkItem>) storyRecyclerView.getAdapter()).getItems();
        if (selectedStories.size() < items.size()) {
          replaceSelected(items);
        } else {
          clearSelected();
        }
        storyRecyclerView.getAdapter().notifyDataSetChanged();
      }
    });
    deleteView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Snapshots the selection before the asynchronous call. The id sent for each item is its
        // getWorkName. With nothing selected, an empty id list is still sent.
        final List<WorkItem> items = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (WorkItem item : selectedStories.values()) {
          items.add(item);
          ids.add(item.getWorkName());
        }

        QiWuServiceClient.getInstance().removeStoredWorks(ids, new RequestCallback<Void>() {
          @Override
          public void onError(QiWuError error) {

            // After a failed delete the list is still reloaded, so it shows the server's current
            // contents.
            loadFirstPage(new Consumer<WorkPage>() {
              @Override
              public void accept(WorkPage workPage) {
                // The empty view appears only for a non-null page with an empty works list. A null
                // page from a load error hides it. page is 1 here after any successful
                // loadFirstPage.
                if (workPage != null && workPage.getWorks() != null && workPage.getWorks().isEmpty() && page == 1) {
                  emptyView.setVisibility(View.VISIBLE);
                } else {
                  emptyView.setVisibility(View.GONE);
                }
              }
            });
          }

          @Override
          public void onSuccess(Void aVoid) {

            // Removes the deleted items from the selection on the UI thread, which also updates
            // the delete count. The reload below runs independently of this step.
            ThreadUtils.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                for (WorkItem item : items) {
                  StoryHistoryFragment.this.removeSelected(item);
                }
                items.clear();
              }
            });
            loadFirstPage(new Consumer<WorkPage>() {
              @Override
              public void accept(WorkPage workPage) {
                if (workPage != null && workPage.getWorks() != null && workPage.getWorks().isEmpty() && page == 1) {
                  emptyView.setVisibility(View.VISIBLE);
                } else {
                  emptyView.setVisibility(View.GONE);
                }
              }
            });
          }
        });
      }
    });
    // Starts in the content state. loadFirstPage switches to the error state if a load fails.
    stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));
    // Tapping the error view retries the first page, with the same empty-view rule as the delete
    // reload.
    errorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadFirstPage(new Consumer<WorkPage>() {
          @Override
          public void accept(WorkPage workPage) {
            if (workPage != null && workPage.getWorks() != null && workPage.getWorks().isEmpty() && page == 1) {
              emptyView.setVisibility(View.VISIBLE);
            } else {
              emptyView.setVisibility(View.GONE);
            }
          }
        });
      }
    });
  }

  /**
   * Always calls callback on the UI thread: null after a failure (with a toast and the error
   * state) or the fetched page after success. On success it resets page to 1, shows content and
   * replaces every item, which discards pages appended earlier.
   */
  private void loadFirstPage(Consumer<WorkPage> callback) {
    QiWuServiceClient.getInstance().fetchStoredPage(StoryGridHelper.getPageSize(), 1, new RequestCallback<WorkPage>() {
      @Override
      public void onError(QiWuError error) {
        ToastUtils.showShort(error.getInfo());
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            stateLayout.showChildByTag(getResources().getString(R.string.state_tag_error));
            callback.accept(null);
          }
        });
      }

      @Override
      public void onSuccess(WorkPage workPage) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            StoryHistoryFragment.this.page = 1;
            stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));
            ((CommonAdapter) storyRecyclerView.getAdapter()).replaceItems(workPage.getWorks());
            callback.accept(workPage);
          }
        });
      }
    });
  }

  /**
   * nextPage is captured before the request, so page only changes when the result is applied. For
   * example, with page 2 and getPageCount 3, it requests 3, appends and sets page to 3. The next
   * call requests 4, which exceeds 3, so nothing is appended and page stays 3. Errors leave page
   * and the list unchanged.
   */
  private void loadNextPage(Consumer<WorkPage> callback) {
    final int nextPage = page + 1;
    QiWuServiceClient.getInstance().fetchStoredPage(StoryGridHelper.getPageSize(), nextPage, new RequestCallback<WorkPage>() {
      @Override
      public void onError(QiWuError error) {
        ToastUtils.showShort(error.getInfo());
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            callback.accept(null);
          }
        });
      }

      @Override
      public void onSuccess(WorkPage p) {
        ThreadUtils.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (nextPage <= p.getPageCount()) {
              page++;
              ((CommonAdapter) storyRecyclerView.getAdapter()).addItems(p.getWorks());
            }
            callback.accept(p);
          }
        });
      }
    });
  }

  @Override
  public void onVisible() {
    super.onVisible();
    // Reloads each time the fragment becomes visible, but only once the views are
    // set up.
    if (getContentView() != null) {
      loadFirstPage(new Consumer<WorkPage>() {
        @Override
        public void accept(WorkPage workPage) {
          if (workPage != null && workPage.getWorks() != null && workPage.getWorks().isEmpty() && page == 1) {
            emptyView.setVisibility(View.VISIBLE);
          } else {
            emptyView.setVisibility(View.GONE);
          }
        }
      });
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.layout_story_history;
  }
}
