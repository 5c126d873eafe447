/*
 * Bottom-anchored dialog that shows one order's item name and price and offers two payment methods
 * in a RecyclerView, then reports the user's choice through PayChooseCallback. readArguments
 * stores the JSON and type. onViewCreated parses the JSON as a SkillOrder or a StoryProduct
 * depending on that type, fills the header, builds the list with the first method checked and
 * wires the buttons. selectedPayName holds the method later passed to onPay. The handled flag
 * decides whether onDismiss still has to report a close.
 */
package com.renberia.app.module.pay.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuentity.OptionItem;
import com.dravavio.qiwuentity.SkillOrder;
import com.dravavio.qiwuentity.StoryProduct;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.renberia.app.R;
import com.renberia.app.base.BaseDialogFragment;
import com.renberia.app.base.BindView;

import java.util.ArrayList;
import java.util.List;

public class PayChooseDialog extends BaseDialogFragment {
    public static final String TAG = "PayChooseFragment";
    /**
     * Argument keys read in readArguments: the order JSON goes under ARG_DATA and an int type
     * under ARG_TYPE.
     */
    public static final String ARG_DATA = "data";
    public static final String ARG_TYPE = "type";

    /**
     * Compared with 100091 in onViewCreated: that value parses dataJson as a SkillOrder, and any
     * other value, including 0 when the argument is absent, parses it as a StoryProduct.
     */
    private int payType;

    private String dataJson;

    @BindView(id = R.id.pay_choose_workname)
    private TextView workNameView;

    @BindView(id = R.id.pay_choose_price)
    private TextView priceView;

    @BindView(id = R.id.Pay_choose_btn)
    private TextView payButton;

    @BindView(id = R.id.pay_choose_close)
    private ImageView closeButton;

    @BindView(id = R.id.payRecyclerView)
    private RecyclerView payRecyclerView;

    private CommonAdapter<OptionItem> adapter;

    private PayChooseCallback listener;

    /**
     * Description text of the checked payment method and the value onPay receives. It stays empty
     * until onViewCreated sets it to the first option's text.
     */
    private String selectedPayName = "";

    public void setListener(PayChooseCallback listener) {
        this.listener = listener;
    }

    public PayChooseDialog() {

    }

    /**
     * Set before dismissing from either button so onDismiss does not send "退出作品" and onClose a
     * second time.
     */
    public boolean handled = false;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.TranslucentDelegateDialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // -1 and -2 equal WindowManager.LayoutParams.MATCH_PARENT and WRAP_CONTENT.
        params.width = -1;
        params.height = -2;

        dialog.getWindow().setGravity(Gravity.BOTTOM);


        // Outside touches do not close the dialog. Any other dismissal still reaches onDismiss,
        // which reports a close unless handled is set.
        dialog.setCanceledOnTouchOutside(false);


        return dialog;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // dataJson is parsed later in onViewCreated as either SkillOrder or StoryProduct, depending on
        // payType.
        dataJson = arguments.getString(ARG_DATA);
        payType = arguments.getInt(ARG_TYPE);

    }

    @Override
    public void onViewCreated(Bundle args) {
        super.onViewCreated(args);
        LogUtils2.log("支付获取到信息" + dataJson);
        String priceStr, typeId = "";

        // The SkillOrder path names the item by its skill type id, while the StoryProduct path
        // uses the work name from its story info.
        if (payType == 100091) {
            SkillOrder skillOrder = JsonUtils.fromJson2(dataJson, SkillOrder.class);
            priceStr = skillOrder.getPrice();
            typeId = skillOrder.getOrderid();
            workNameView.setText("商品：《" + skillOrder.getSkillTypeId() + "》");
        } else {
            StoryProduct storyProduct = JsonUtils.fromJson2(dataJson, StoryProduct.class);
            priceStr = storyProduct.getPrice();
            typeId = storyProduct.getOrderid();
            workNameView.setText("商品：《" + storyProduct.getStoryinfo().getWorkName() + "》");
        }
        // The price string is shown exactly as parsed, with only a yuan sign in front.
        priceView.setText("￥" + priceStr);
        payRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Each bind sets the row's icon, text and checked state from its OptionItem and attaches
        // new listeners that capture that row's item and CheckBox.
        adapter = new CommonAdapter<OptionItem>() {
            @Override
            public Object getLayoutForPosition(int viewType) {
                return R.layout.layout_pay_choose_item;
            }

            @Override
            public void bindItem(CommonViewHolder viewHolder, OptionItem item, int position) {
                viewHolder.getImageView(R.id.pay_choose_icon).setImageResource(item.getIcon());
                viewHolder.getTextView(R.id.pay_choose_title).setText(item.getDes());

                CheckBox checkBox = (CheckBox) viewHolder.getView(R.id.payCheck);
                checkBox.setChecked(item.isCheck());

                // Tapping the row container toggles the CheckBox, which then runs the change
                // listener below.
                viewHolder.getView(R.id.checkbox).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // On check, every item is compared by description. The match is marked
                        // checked and recorded in selectedPayName, the rest are unchecked, and the
                        // list is rebound. Because matching uses the text, two options with the
                        // same text would both be checked.
                        if (b){
                            List<OptionItem> items = adapter.getItems();
                            for (int i = 0; i < items.size(); i++) {
                                if (item.getDes().equals(items.get(i).getDes())){
                                    LogUtils2.log("选中的是"+item.getDes());
                                    items.get(i).setIsCheck(true);
                                    selectedPayName = item.getDes();
                                }else {
                                    items.get(i).setIsCheck(false);
                                }
                            }
                            adapter.replaceItems(items);
                        }else{
                            // Unchecking the currently selected row is reverted at once, so
                            // tapping the chosen method again cannot leave no method selected.
                            if (item.getDes().equals(selectedPayName)){
                                checkBox.setChecked(true);
                            }
                        }
                    }
                });
            }
        };
        payRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        payRecyclerView.setAdapter(adapter);

        // Two fixed methods, with the first checked and selectedPayName set to match it, so
        // pressing pay without any tap sends the first description.
        ArrayList<OptionItem> optionItems = new ArrayList<>();
        optionItems.add(new OptionItem(R.mipmap.alipay, "支付宝支付",true));
        optionItems.add(new OptionItem(R.mipmap.wxpay, "微信支付",false));
        selectedPayName = optionItems.get(0).getDes();
        ((CommonAdapter) payRecyclerView.getAdapter()).replaceItems(optionItems);



        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handled must be true before dismissDialog so that onDismiss skips its own exit
                // text and onClose. The close button then sends the exit text and calls onClose
                // itself, which requires setListener to have been called.
                handled = true;
                SessionManager2.getInstance().startNlu("退出作品");
                dismissDialog();
                listener.onClose();
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay path sends no exit text. It only passes the recorded method name to
                // onPay after the dismissal.
                handled = true;
                dismissDialog();
                listener.onPay(selectedPayName);
            }
        });

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtils2.log("界面销毁");
        super.onDismiss(dialog);

        // Reached only when the dialog is dismissed without either button. It sends the exit text
        // and calls onClose once.
        if (!handled) {
            SessionManager2.getInstance().startNlu("退出作品");
            listener.onClose();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_pay_choose;
    }

    public interface PayChooseCallback {
        void onPay(String payWay);

        void onClose();
    }
}
