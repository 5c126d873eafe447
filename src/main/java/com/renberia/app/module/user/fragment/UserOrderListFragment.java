/*
 * Shows a paged list of orders, filtered by the first label in the fragment's arguments. onVisible
 * loads the first page; pull-to-refresh and the error view load it again; load-more fetches the
 * next ten orders after the last item. Each row shows the work name, payment type, status, order
 * id, time and total, and tapping a row opens the detail page with that order's id. The empty-data
 * view is updated from the first-page result only after onVisible or an error-view retry.
 */
package com.renberia.app.module.user.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.ad.AdDataItem;
import com.dravavio.qiwuentity.Order2;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadControl;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.user.activity.UserOrderDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserOrderListFragment extends BaseFragment {

    public static final String TAG = "UserOrderListFragment";

    /**
     * Argument key for a string array; only its first element is read, and it selects which order
     * query loadOrders and loadMoreOrders call.
     */
    public static final String LABELS = "Labels";

    /**
     * loadOrders and loadMoreOrders read labels.get(0), so the arguments must carry a non-empty
     * array under LABELS before the first load runs.
     */
    private List<String> labels;

    @BindView(id = R.id.refreshLoadView)
    private RefreshLoadView refreshLoadView;

    @BindView(id = R.id.orderRecyclerView)
    private RecyclerView orderRecyclerView;

    @BindView(id = R.id.stateLayout)
    private StateLayout stateLayout;

    @BindView(id = R.id.errorView)
    private UniverseView errorView;

    @BindView(id = R.id.emptyDataLayout)
    private View emptyDataLayout;

    private List<AdDataItem> orders = new ArrayList<>();

    private CommonAdapter<Order2> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_order_list;
    }

    @Override
    public void readArguments(Bundle arguments) {
        // The arguments bundle must be non-null, because containsKey is called on it directly.
        super.readArguments(arguments);
        if (arguments.containsKey(LABELS)) {
            labels = Arrays.asList(arguments.getStringArray(LABELS));
        } else {
            labels = new ArrayList<>();
        }
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        orderRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is created here before any load runs; the loaders later reach it again
        // through orderRecyclerView.getAdapter() and cast it back to CommonAdapter.
        adapter = new CommonAdapter<Order2>(R.layout.item_user_order) {
            @Override
            public void onViewHolderCreated(CommonViewHolder holder) {
                super.onViewHolderCreated(holder);

            }

            @Override
            public void bindItem(CommonViewHolder holder, Order2 order, int position) {
                // Every bind logs the whole order as JSON, so this runs again each time a row
                // scrolls back into view.
                LogUtils2.log("获取订单信息 "+ JsonUtils.toJson2( order));
                // The listener is set again on every bind and captures this row's order, so a
                // recycled holder opens the order it currently shows.
                holder.getView(R.id.cardView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转订单详情
                        ActivityUtils.startActivity(BundleBuilder.create().putString(UserOrderDetailFragment.ORDER_ID,order.getOrderId()).build(), UserOrderDetailActivity.class);
                    }
                });

                holder.getTextView(R.id.work_name).setText(order.getContent());
                // The check "0".equals(...) also accepts a null seat type. A value of "0" shows
                // "剧情点付费" (plot-point payment); any other value, null included, shows "技能付费"
                // (skill payment).
                if ("0".equals(order.getSeatType())){
                    holder.getTextView(R.id.work_pay_type).setText("剧情点付费");
                }else {
                    holder.getTextView(R.id.work_pay_type).setText("技能付费");
                }
                // The pay layout inside the row is hidden for every order, whatever its state.
                holder.getView(R.id.order_payLayout).setVisibility(View.GONE);

                // 设置 订单状态
                switch (order.getState()) {
                    // State 0 and other states clear the status text so recycled holders do not
                    // keep the text from a previously bound order.
                    case 0:
                        holder.getTextView(R.id.order_state).setText("");
                        break;
                    case 1:
                        holder.getTextView(R.id.order_state).setText("待支付");
                        // Only states 1, 3 and 8 set a text color. States 0 and unknown states
                        // blank the text but keep the color of whatever order the holder showed
                        // before.
                        holder.getTextView(R.id.order_state).setTextColor(getResources().getColor(R.color.colorQiWuSdkPrimary));
                        break;
                    case 3:
                        holder.getTextView(R.id.order_state).setText("已完成");
                        holder.getTextView(R.id.order_state).setTextColor(getResources().getColor(R.color.gray));
                        break;
                    case 8:
                        holder.getTextView(R.id.order_state).setText("已取消");
                        holder.getTextView(R.id.order_state).setTextColor(getResources().getColor(R.color.gray));
                        break;
                    default:
                        holder.getTextView(R.id.order_state).setText("");
                        break;
                }

                // For example, order id A12 is shown as "订单号: A12", and the time line is built
                // from createTime in the same way.
                holder.getTextView(R.id.work_order_id).setText("订单号: " + order.getOrderId());
                holder.getTextView(R.id.work_order_time).setText("订单时间: " + order.getCreateTime());
                holder.getTextView(R.id.order_price).setText(String.valueOf(order.getTotal()));


            }
        };
        orderRecyclerView.setAdapter(adapter);

        // Both handlers stop the matching spinner through the consumer; loadOrders and a sent
        // loadMoreOrders request call the consumer on success and on error alike.
        refreshLoadView.setOnRefreshLoadListener(new RefreshLoadControl.RefreshLoadListener() {
            @Override
            public void onLoadMore() {
                // 加载更多
                requestMoreOrders(UserOrderListFragment.this, new Consumer<List<Order2>>() {
                    @Override
                    public void accept(List<Order2> adDataItems) {
                        // endLoadMore runs on success or failure; on a skipped load more the
                        // spinner is not stopped by this code.
                        getRefreshLoadView(UserOrderListFragment.this).endLoadMore();
                    }
                });
            }

            @Override
            public void onRefresh() {
                // 下拉刷新
                refreshOrders(UserOrderListFragment.this, new Consumer<List<Order2>>() {
                    @Override
                    public void accept(List<Order2> adDataItems) {
                        getRefreshLoadView(UserOrderListFragment.this).endRefresh();
                    }
                });
            }
        });

        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));

        // A retry reloads the first page and shows the empty view only for a non-null empty list;
        // a failed retry gets null and hides it, leaving the error child in view.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshOrders(UserOrderListFragment.this, new Consumer<List<Order2>>() {
                    @Override
                    public void accept(List<Order2> adDataItems) {
                        if (adDataItems != null && adDataItems.isEmpty()) {
                            getEmptyDataLayout(UserOrderListFragment.this).setVisibility(View.VISIBLE);
                        } else {
                            getEmptyDataLayout(UserOrderListFragment.this).setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onVisible() {
        // Runs on every onVisible and replaces all items with a fresh first page, so any pages
        // loaded before are dropped.
        super.onVisible();
        // 加载数据
        loadOrders(new Consumer<List<Order2>>() {
            @Override
            public void accept(List<Order2> adDataItems) {
                // A null result comes from an error and hides the empty view, so only the error
                // child is in view; an empty list shows the empty view over the content.
                if (adDataItems != null && adDataItems.isEmpty()) {
                    getEmptyDataLayout(UserOrderListFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getEmptyDataLayout(UserOrderListFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Static accessors that let the anonymous callbacks reach this fragment's bound views through
     * a fragment reference.
     */
    public static RefreshLoadView getRefreshLoadView(UserOrderListFragment userOrderListFragment) {
        return userOrderListFragment.refreshLoadView;
    }

    public static RecyclerView getOrderRecyclerView(UserOrderListFragment userOrderListFragment) {
        return userOrderListFragment.orderRecyclerView;
    }

    public static StateLayout getStateLayout(UserOrderListFragment userOrderListFragment) {
        return userOrderListFragment.stateLayout;
    }

    public static View getEmptyDataLayout(UserOrderListFragment userOrderListFragment) {
        return userOrderListFragment.emptyDataLayout;
    }

    /**
     * A null cursor and page size 10 request the first page. Success replaces all items and shows
     * content; errors switch to the error child and call the consumer with null.
     */
    private void loadOrders(Consumer<List<Order2>> adDataItemConsumer) {
        // 加载订单列表
        RequestCallback<List<Order2>> requestCallback = new RequestCallback<List<Order2>>() {
            @Override
            public void onSuccess(List<Order2> skillOrders) {

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The items are replaced and the consumer runs only inside this check, so
                        // when the state layout field is null neither happens.
                        if (getStateLayout(UserOrderListFragment.this) != null) {
                            getStateLayout(UserOrderListFragment.this).showChildByTag(getResources().getString(R.string.state_tag_content));

                            ((CommonAdapter) getOrderRecyclerView(UserOrderListFragment.this).getAdapter()).replaceItems(skillOrders);
                            adDataItemConsumer.accept(skillOrders);

                        }
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getStateLayout(UserOrderListFragment.this) != null) {
                            getStateLayout(UserOrderListFragment.this).showChildByTag(getResources().getString(R.string.state_tag_error));
                            adDataItemConsumer.accept(null);
                        }
                    }
                });
            }
        };

        // "AllOrder" asks for orders in every state, "CompleteOrder" for paid ones (state 3); an
        // unknown label sends no request and the consumer never fires.
        switch (labels.get(0)) {
            case "AllOrder":
                QiWuServiceClient.getInstance().fetchAllOrders(null,10,requestCallback);
                break;
            case "Unpaid":
                QiWuServiceClient.getInstance().fetchUnpaidOrders(null,10,requestCallback);
                break;
            case "CompleteOrder":
                QiWuServiceClient.getInstance().fetchPaidOrders(null,10,requestCallback);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a request only when the adapter already has items; with an empty list nothing is
     * fetched and the consumer is never called. On error the consumer gets null, the current items
     * stay, and the error child is not shown.
     */
    private void loadMoreOrders(Consumer<List<Order2>> adDataItemConsumer) {

        // 加载更多
        if (orderRecyclerView.getAdapter().getItemCount() > 0) {
            // 有订单
            RequestCallback<List<Order2>> requestCallback = new RequestCallback<List<Order2>>() {
                @Override
                public void onSuccess(List<Order2> adDataItems) {
                    // The size is read here, before the UI post, so this line expects a non-null
                    // list on success.
                    LogUtils2.log("添加数据列表" + adDataItems.size());
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((CommonAdapter<Order2>) getOrderRecyclerView(UserOrderListFragment.this).getAdapter()).addItems(adDataItems);
                            adDataItemConsumer.accept(adDataItems);
                        }
                    });
                }

                @Override
                public void onError(QiWuError error) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adDataItemConsumer.accept(null);
                        }
                    });
                }
            };

            CommonAdapter<Order2> commonAdapter = (CommonAdapter<Order2>) orderRecyclerView.getAdapter();

            // The cursor is the last item's getId(), not the getOrderId() that rows show and pass
            // to the detail page. For example, with items whose ids are a, b and c, the next
            // request asks for ten orders after "c".
            String lastOrderId = commonAdapter.getItems().get(commonAdapter.getItems().size() - 1).getId();

            // The same label switch as in loadOrders; each query gets the cursor in place of null,
            // and an unknown label sends no request.
            switch (labels.get(0)) {
                case "AllOrder":
                    QiWuServiceClient.getInstance().fetchAllOrders(lastOrderId,10,requestCallback);
                    break;
                case "Unpaid":
                    QiWuServiceClient.getInstance().fetchUnpaidOrders(lastOrderId,10,requestCallback);
                    break;
                case "CompleteOrder":
                    QiWuServiceClient.getInstance().fetchPaidOrders(lastOrderId,10,requestCallback);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static forwarders that the anonymous listeners call to reach the private loaders on a given
     * fragment instance.
     */
    public static void refreshOrders(UserOrderListFragment userOrderListFragment, Consumer<List<Order2>> consumer) {
        userOrderListFragment.loadOrders(consumer);
    }

    public static void requestMoreOrders(UserOrderListFragment userOrderListFragment, Consumer<List<Order2>> consumer) {
        userOrderListFragment.loadMoreOrders(consumer);
    }

}
