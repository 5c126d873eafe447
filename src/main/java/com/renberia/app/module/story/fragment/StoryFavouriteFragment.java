/*
 * Lists the user's favorited works with pull-to-refresh, paging and a manage mode for deleting
 * several at once. loadFirstPage and loadNextPage fetch pages from the service and move to the UI
 * thread. There they replace or append adapter items and then hand the page, or null on error, to
 * a caller-supplied Consumer. The selection lives in selectedItems, keyed by getAipioneerUsername.
 * Row binding reads it to check boxes, checkbox changes write it, and the delete button label
 * shows its size. selectedItems is created in onViewCreated, and the loaders use it, so they must
 * not run before that.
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

import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.qiwuentity.WorkPage;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.LogUtils2;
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

/**
 * 收藏列表界面
 */
public class StoryFavouriteFragment extends BaseFragment {

    @BindView(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @BindView(id = R.id.storyRecyclerView)
    private RecyclerView recyclerView;

    /**
     * Not view-bound; it is assigned the action view that titleBar.addActionText returns.
     */
    public TextView manageButton;

    @BindView(id = R.id.check_all)
    public TextView checkAllView;
    @BindView(id = R.id.delete)
    public TextView deleteButton;

    @BindView(id = R.id.stateLayout)
    private StateLayout stateLayout;

    @BindView(id = R.id.errorView)
    private UniverseView errorView;

    @BindView(id = R.id.emptyDataLayout)
    private View emptyDataLayout;

    /**
     * Visible only while manageMode is true.
     */
    @BindView(id = R.id.action_bar)
    private View actionBarView;

    /**
     * Keyed by username, so selecting the same work twice keeps one entry and the count does not
     * change.
     */
    public HashMap<String, WorkItem> selectedItems;

    /**
     * Read in bindItem to show either the checkbox or the icon. Flipping it requires rebinding
     * rows to take effect.
     */
    public boolean manageMode = false;

    /**
     * Holds the 1-based number of the last page loaded into the adapter. loadFirstPage resets it
     * to 1, and loadNextPage advances it only when it appends.
     */
    private int pageIndex = 1;

    /**
     * Requests page pageIndex + 1 and appends only if that page exists. For example, with
     * pageIndex 2 and getPageCount() 2, nextPage is 3, nothing is appended and pageIndex stays 2.
     * The callback still receives the page on the UI thread, or null after an error.
     */
    private void loadNextPage(Consumer<WorkPage> callback) {
        int nextPage = pageIndex + 1;
        QiWuServiceClient.getInstance().fetchFavoritePage(StoryGridHelper.getPageSize(), nextPage, new RequestCallback<WorkPage>() {
            @Override
            public void onSuccess(WorkPage data) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (nextPage <= data.getPageCount()) {
                            pageIndex++;
                            ((CommonAdapter<WorkItem>) recyclerView.getAdapter()).addItems(data.getWorks());
                        }
                        callback.accept(data);
                    }
                });
            }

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
        });
    }

    /**
     * Requests page 1. On success it resets pageIndex, shows the content state, re-renders the
     * delete count and replaces all items, which drops any appended pages. The selection map is
     * not cleared here. On error it switches the state layout to the error child and passes null.
     */
    private void loadFirstPage(Consumer<WorkPage> callback) {
        QiWuServiceClient.getInstance().fetchFavoritePage(StoryGridHelper.getPageSize(), 1, new RequestCallback<WorkPage>() {
            @Override
            public void onSuccess(WorkPage data) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));
                        refreshDeleteButton();
                        ((CommonAdapter<WorkItem>) recyclerView.getAdapter()).replaceItems(data.getWorks());
                        callback.accept(data);
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
                ToastUtils.showShort(error.getInfo());
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views are changed on the UI thread only.
                        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_error));
                        callback.accept(null);
                    }
                });
            }
        });
    }

    /**
     * Stores the item under its username and updates the delete count.
     */
    public void selectItem(WorkItem item) {
        selectedItems.put(item.getAipioneerUsername(), item);
        updateDeleteText(selectedItems.size());
    }

    public void clearSelection() {
        selectedItems.clear();
        updateDeleteText(selectedItems.size());
    }

    public void refreshDeleteButton(){
        updateDeleteText(selectedItems.size());
    }


    /**
     * Removing a key that is absent leaves the map and the count unchanged.
     */
    public void deselectItem(WorkItem item) {
        selectedItems.remove(item.getAipioneerUsername());
        updateDeleteText(selectedItems.size());
    }

    /**
     * Clears first, then adds every given item. Items that share a username collapse into one
     * entry, so the count can be lower than data.size().
     */
    public void selectAll(List<WorkItem> data) {
        selectedItems.clear();
        for (WorkItem item : data) {
            selectedItems.put(item.getAipioneerUsername(), item);
        }
        updateDeleteText(selectedItems.size());
    }

    /**
     * For example, 3 becomes "删除(3)".
     */
    public void updateDeleteText(Integer selected) {
        deleteButton.setText("删除" + "(" + selected + ")");
    }


    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleDes("收藏");

        // Entering manage mode clears the selection and shows the action bar. Leaving it hides the
        // bar but keeps the selection. notifyDataSetChanged rebinds every row so checkboxes appear
        // or disappear.
        manageButton = titleBar.addActionText("管理", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageMode = !manageMode;
                if (manageMode) {
                    manageButton.setText("退出管理");
                    clearSelection();
                    actionBarView.setVisibility(View.VISIBLE);
                } else {
                    manageButton.setText("管理");
                    actionBarView.setVisibility(View.GONE);
                }
                recyclerView.getAdapter().notifyDataSetChanged();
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
        // Created before any load so that refreshDeleteButton and bindItem have a map to read.
        selectedItems = new HashMap<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_small));
        recyclerView.addItemDecoration(itemDecoration);

        CommonAdapter<WorkItem> adapter = new CommonAdapter<WorkItem>(R.layout.item_story_history) {
            @Override
            public void bindItem(CommonViewHolder holder, WorkItem item, int position) {
                ImageLoader.loadPlaceholder(getContext(), item.getImage(), R.mipmap.pic_story_default, holder.getImageView(R.id.imageView));
                holder.getTextView(R.id.nameView).setText(item.getWorkName());
                CheckBox box = (CheckBox) holder.getView(R.id.checkbox);
                if (manageMode) {
                    holder.getImageView(R.id.icon).setVisibility(View.GONE);
                    box.setVisibility(View.VISIBLE);
                } else {
                    holder.getImageView(R.id.icon).setVisibility(View.VISIBLE);
                    box.setVisibility(View.GONE);
                }
                // The new listener is set before setChecked on purpose. Any callback that
                // setChecked fires on a recycled row then refers to this row's item, and it only
                // re-stores or removes a key that already matches the map.
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectItem(item);
                        } else {
                            deselectItem(item);
                        }
                    }
                });
                if (selectedItems.containsKey(item.getAipioneerUsername())) {
                    box.setChecked(true);
                } else {
                    box.setChecked(false);
                }
                // In manage mode a row tap toggles the checkbox, which updates the selection
                // through the listener. Otherwise the tap goes to the StoryClickListener that
                // getCallback returns.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (manageMode) {
                            box.setChecked(!box.isChecked());
                        } else {
                            ((StoryClickListener) getCallback(StoryClickListener.class)).onStoryClick(item);
                        }
                    }
                });
                // getGmtModified is a string holding a number that is parsed to long before
                // formatting, and a non-numeric value throws NumberFormatException. An empty value
                // shows blank text.
                if (!TextUtils.isEmpty(item.getGmtModified())) {
                    holder.getTextView(R.id.timeView).setText(TimeUtils.formatTime(Long.parseLong(item.getGmtModified())));
                } else {
                    holder.getTextView(R.id.timeView).setText("");
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Both callbacks end the matching indicator whether the load succeeded or failed, because
        // the Consumer runs in either case.
        refreshLoadView.setOnRefreshLoadListener(new RefreshLoadControl.RefreshLoadListener() {
            @Override
            public void onLoadMore() {
                loadNextPage(new Consumer<WorkPage>() {
                    @Override
                    public void accept(WorkPage data) {
                        refreshLoadView.endLoadMore();
                    }
                });
            }

            @Override
            public void onRefresh() {
                loadFirstPage(new Consumer<WorkPage>() {
                    @Override
                    public void accept(WorkPage data) {
                        refreshLoadView.endRefresh();
                    }
                });
            }
        });
        // Toggles between all and none. For example, with 5 loaded items and 2 selected, all 5
        // become selected; with 5 of 5 selected, the selection is cleared.
        checkAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<WorkItem> data = ((CommonAdapter<WorkItem>) recyclerView.getAdapter()).getItems();
                if (selectedItems.size() < data.size()) {
                    selectAll(data);
                } else {
                    clearSelection();
                }
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the map's values first, so the later deselect loop can remove them from
                // selectedItems without iterating that map. With nothing selected, an empty name
                // list is still sent.
                final List<WorkItem> selected = new ArrayList<>();
                final List<String> htmlNames = new ArrayList<>();
                for (WorkItem work : selectedItems.values()) {
                    LogUtils2.log("删除作品 " + work.getWorkName());
                    selected.add(work);
                    htmlNames.add(work.getWorkName());
                }

                QiWuServiceClient.getInstance().removeFavoriteWorks(htmlNames, new RequestCallback<Void>() {
                    @Override
                    public void onError(QiWuError error) {
                        loadFirstPage(new Consumer<WorkPage>() {
                            @Override
                            public void accept(WorkPage data) {
                                // The empty layout is shown only for a real page whose works list
                                // is empty while on page 1. A null page (error) or a page with
                                // items hides it.
                                if (data != null && data.getWorks() != null && data.getWorks().isEmpty() && pageIndex == 1) {
                                    emptyDataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyDataLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Void data) {
                        // The deleted items leave the selection on the UI thread, and then the
                        // first page is reloaded to show the remaining favorites.
                        ThreadUtils.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               for (WorkItem work : selected) {
                                                   deselectItem(work);
                                               }
                                               selected.clear();
                                           }
                                       }
                        );
                        loadFirstPage(new Consumer<WorkPage>() {
                            @Override
                            public void accept(WorkPage data) {
                                if (data != null && data.getWorks() != null && data.getWorks().isEmpty() && pageIndex == 1) {
                                    emptyDataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyDataLayout.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                });
            }
        });
        // Starts on the content state; a failed loadFirstPage later switches it to the error
        // child.
        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));
        // Tapping the error view retries the first page and updates the empty layout the same way
        // the other reloads do.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFirstPage(new Consumer<WorkPage>() {
                    @Override
                    public void accept(WorkPage data) {
                        if (data != null && data.getWorks() != null && data.getWorks().isEmpty() && pageIndex == 1) {
                            emptyDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyDataLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Reloads page 1 every time the fragment becomes visible, but only once the content view
        // exists, since the loader touches bound views.
        if (getContentView() != null) {
            loadFirstPage(new Consumer<WorkPage>() {
                @Override
                public void accept(WorkPage data) {
                    if (data != null && data.getWorks() != null && data.getWorks().isEmpty() && pageIndex == 1) {
                        emptyDataLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyDataLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_favourite;
    }


}
