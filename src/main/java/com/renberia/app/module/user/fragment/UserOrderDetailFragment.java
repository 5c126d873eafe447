/*
 * Shows the details of one order, fetched by the id passed in the fragment's arguments. Each time
 * the page becomes visible, loadOrderDetail asks the service client for the order. On the UI
 * thread it then fills the text fields and sets the status text, icon and visible time rows from
 * the order's state, and it wires the pay and copy buttons to that order. A second request looks
 * up the work by the order's skill name to fill the intro and icon. A failed order request
 * switches the state layout to its error child, and tapping the error view runs the same load
 * again.
 */
package com.renberia.app.module.user.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.StoryInfo;
import com.dravavio.qiwuentity.StoryProduct;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SkillOrder;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.pay.PayManager2;
import com.renberia.app.widget.TitleBar;

public class UserOrderDetailFragment extends BaseFragment {

    public static final String TAG = "UserOrderDesFragment";

    /**
     * Argument key for the order id; UserOrderListFragment puts the tapped row's order id under
     * this key when it starts UserOrderDetailActivity.
     */
    public static final String ORDER_ID = "OrderId";

    /**
     * Set once in readArguments and never null after that; when the key is absent it is the empty
     * string, which is still passed to fetchSkillOrder unchanged.
     */
    private String orderId;

    @BindView(id = R.id.stateLayout)
    private StateLayout stateLayout;

    @BindView(id = R.id.errorView)
    private UniverseView errorView;

    @BindView(id = R.id.pay_state_text)
    private TextView payStateText;

    @BindView(id = R.id.pay_work_name)
    public TextView payWorkName;

    @BindView(id = R.id.pay_work_des)
    public TextView payWorkDes;

    @BindView(id = R.id.pay_work_price)
    public TextView payWorkPrice;

    @BindView(id = R.id.pay_price)
    public TextView payPrice;

    @BindView(id = R.id.order_id)
    public TextView orderIdText;

    @BindView(id = R.id.wait_pay_btn)
    public TextView waitPayBtn;

    @BindView(id = R.id.order_create_time)
    public TextView orderCreateTime;

    @BindView(id = R.id.order_pay_time_des)
    public TextView orderPayTimeDes;

    @BindView(id = R.id.order_pay_time)
    public TextView orderPayTime;

    @BindView(id = R.id.copy_order)
    public TextView copyOrderBtn;

    @BindView(id = R.id.order_pay_count_down_time_des)
    public TextView orderPayCountDownTimeDes;

    @BindView(id = R.id.order_pay_count_down_time)
    public TextView orderPayCountDownTime;


    @BindView(id = R.id.pay_state_icon)
    private ImageView payStateIcon;

    @BindView(id = R.id.pay_work_icon)
    private ImageView payWorkIcon;

    @Override
    public int getLayoutId() {
        return R.layout.layout_user_orde_des;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        if (arguments.containsKey(ORDER_ID)) {
            orderId = arguments.getString(ORDER_ID);
        } else {
            orderId = "";
        }
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        // The title text means "order details"; the navigation icon closes the page.
        titleBar.setTitleDes("订单详情");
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

        // The content child is shown at once, so the layout's views are visible before the first
        // reply arrives; a later success shows content again and an error swaps in the error
        // child.
        stateLayout.showChildByTag(getResources().getString(R.string.state_tag_content));


        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry passes an empty consumer; the reloaded order reaches the user only
                // through the views that loadOrderDetail updates.
                requestOrderDetail(UserOrderDetailFragment.this, new Consumer<SkillOrder>() {
                    @Override
                    public void accept(SkillOrder skillOrder) {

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
        // This runs on every onVisible, so returning to the page (for example after the pay
        // chooser) fetches the order again and redraws every field.
        super.onVisible();
        // 加载数据
        loadOrderDetail(new Consumer<SkillOrder>() {
            @Override
            public void accept(SkillOrder skillOrder) {

            }
        });
    }

    /**
     * The fetched order is written straight into this fragment's views. Each view update is posted
     * through ThreadUtils.runOnUiThread, and the work-detail request is chained only after the
     * order itself has arrived.
     */
    private void loadOrderDetail(Consumer<SkillOrder> consumer) {
        QiWuServiceClient.getInstance().fetchSkillOrder(orderId, new RequestCallback<SkillOrder>() {
            @Override
            public void onSuccess(SkillOrder skillOrder) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        payWorkName.setText(skillOrder.getSkillName());

                        // All optional rows and the pay button are hidden first, which resets a
                        // reused page on reload; each case in the switch below then turns on only
                        // the rows that its state needs.
                        orderPayTimeDes.setVisibility(View.GONE);
                        orderPayTime.setVisibility(View.GONE);

                        orderPayCountDownTimeDes.setVisibility(View.GONE);
                        orderPayCountDownTime.setVisibility(View.GONE);

                        // Only an unpaid order (state 1) shows the pay button, below.
                        waitPayBtn.setVisibility(View.GONE);
                        // getStateLayout returns null once the fragment is no longer added, so a
                        // reply that arrives after the page closed does not switch the layout.
                        if (getStateLayout() != null) {
                            getStateLayout().showChildByTag(getResources().getString(R.string.state_tag_content));
                        }

                        // 设置 订单状态
                        switch (skillOrder.getState()) {
                            case 0:
                                break;
                            case 1:
                                // 待支付: the pay button and the time left to pay
                                getPayStateText(UserOrderDetailFragment.this).setText("待支付");
                                orderPayCountDownTimeDes.setVisibility(View.VISIBLE);
                                orderPayCountDownTime.setVisibility(View.VISIBLE);
                                // The countdown field is set once from getExpiredIn; nothing in
                                // this class updates it on a timer.
                                orderPayCountDownTime.setText(skillOrder.getExpiredIn());
                                waitPayBtn.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                getPayStateText(UserOrderDetailFragment.this).setText("交易成功");
                                getPayStateIcon(UserOrderDetailFragment.this).setImageResource(R.mipmap.success_pay);

                                orderPayTimeDes.setVisibility(View.VISIBLE);
                                orderPayTime.setVisibility(View.VISIBLE);
                                break;
                            case 8:
                                getPayStateText(UserOrderDetailFragment.this).setText("交易关闭");
                                getPayStateIcon(UserOrderDetailFragment.this).setImageResource(R.mipmap.error_pay);

                                orderPayTimeDes.setVisibility(View.VISIBLE);
                                orderPayTime.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }

                        // The work is looked up by the order's skill name, not by an id. If this
                        // lookup fails, the intro and icon keep their previous content.
                        QiWuServiceClient.getInstance().getQiWuApi().getWorkDetail(skillOrder.getSkillName(), new RequestCallback<StoryInfo>() {
                            @Override
                            public void onSuccess(StoryInfo storyInfo) {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The icon-view and context checks stop a reply that
                                        // arrives after the fragment is detached from loading the
                                        // image or writing the intro.
                                        if (getPayWorkIcon(UserOrderDetailFragment.this) != null) {
                                            payWorkDes.setText(storyInfo.getIntro());
                                            if (getContext() != null) {
                                                // 加载作品 icon 图片
                                                ImageLoader.loadPlaceholder(getContext(),
                                                        storyInfo.getImage(), R.mipmap.pic_story_default, getPayWorkIcon(UserOrderDetailFragment.this));

                                            }
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onError(QiWuError error) {

                            }
                        });


                        // The listener is replaced on every successful load, so the button always
                        // pays for the most recently fetched order; it can only be tapped in state
                        // 1, when the button is visible.
                        waitPayBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // A null or empty node selects the first payment path:
                                // toStoryEntity, skillTypeId as the pay parameter and the constant
                                // 100091. Any other node selects toPayEntity, skillName as the pay
                                // parameter and 10009. Both paths pass the order id and the entity
                                // serialized by JsonUtils.toJson2.
                                if (TextUtils.isEmpty(skillOrder.getNode())) {
                                    com.dravavio.qiwuentity.SkillOrder storyInfo = PayManager2.getInstance().toStoryEntity(skillOrder);
                                    String payParam = skillOrder.getSkillTypeId();
                                    String productJson = JsonUtils.toJson2(storyInfo);

                                    ThreadUtils.runOnUiThread( new Runnable() {


                                        @Override
                                        public void run() {
                                            // Both PayCallback methods are empty, so the page
                                            // shows a payment result only when a later load, such
                                            // as the one in onVisible, fetches the order again.
                                            PayManager2.getInstance().showPayChooser(
                                                    getActivity(), skillOrder.getOrderId(),payParam, productJson, 100091,new PayManager2.PayCallback() {
                                                        @Override
                                                        public void onResult(QiWuError error) {
                                                        }

                                                        @Override
                                                        public void onStatus(String status) {
                                                        }
                                                    });
                                        }
                                    });
                                } else {
                                    StoryProduct storyProduct = PayManager2.getInstance().toPayEntity(skillOrder);
                                    String payParam = skillOrder.getSkillName();
                                    String productJson = JsonUtils.toJson2(storyProduct);

                                    LogUtils2.log("支付数据  "+payParam);
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PayManager2.getInstance().showPayChooser(
                                                    getActivity(), skillOrder.getOrderId(),payParam, productJson, 10009,new PayManager2.PayCallback() {
                                                        @Override
                                                        public void onResult(QiWuError error) {
                                                        }

                                                        @Override
                                                        public void onStatus(String status) {
                                                        }
                                                    });
                                        }});
                                }
                            }
                        });

                        // The amount is written with String.valueOf, with no currency symbol or
                        // rounding added.
                        payWorkPrice.setText(String.valueOf(skillOrder.getAmount()));
                        orderIdText.setText(skillOrder.getOrderId());
                        orderCreateTime.setText(skillOrder.getCreateTime());
                        // The pay time is taken from updateTime for every state, but its row is
                        // visible only in states 3 and 8.
                        orderPayTime.setText(skillOrder.getUpdateTime());
                        payWorkPrice.setText(String.valueOf(skillOrder.getAmount()));
                        payPrice.setText(String.valueOf(skillOrder.getAmount()));

                        copyOrderBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getActivity() must be non-null when the button is tapped; the
                                // order id is copied as plain text under the label "orderInfo_id",
                                // and then a "复制成功" (copied) toast is shown.
                                ClipboardManager clipboardManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("orderInfo_id", skillOrder.getOrderId());
                                clipboardManager.setPrimaryClip(clipData);

                                ToastUtils.showShort("复制成功");
                            }
                        });

                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
                // The error child offers a retry (errorView).
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getStateLayout() != null) {
                            getStateLayout().showChildByTag(getResources().getString(R.string.state_tag_error));
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns the bound layout only while the fragment is added and null otherwise; this null is
     * what the late-callback guards test.
     */
    private StateLayout getStateLayout() {
        return isAdded() ? stateLayout : null;
    }

    /**
     * Static forwarder that the anonymous listeners use to start a reload on a given fragment
     * instance.
     */
    public static void requestOrderDetail(UserOrderDetailFragment userOrderDetailFragment, Consumer<SkillOrder> consumer) {
        userOrderDetailFragment.loadOrderDetail(consumer);
    }

    /**
     * Static accessors that return the bound status and work views of the given fragment; the
     * reply handlers reach these views through them.
     */
    public static TextView getPayStateText(UserOrderDetailFragment userOrderDetailFragment){
        return userOrderDetailFragment.payStateText;
    }

    public static ImageView getPayStateIcon(UserOrderDetailFragment userOrderDetailFragment){
        return userOrderDetailFragment.payStateIcon;
    }

    public static ImageView getPayWorkIcon(UserOrderDetailFragment userOrderDetailFragment){
        return userOrderDetailFragment.payWorkIcon;
    }
}
