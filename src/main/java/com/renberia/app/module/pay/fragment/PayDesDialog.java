/*
 * Centred pay dialog that describes a work or a series and offers price options as PayChooseItem
 * children inside a FlexboxLayout. onViewCreated takes the series path for type 100091 and the
 * book path otherwise. Each path parses dataJson, wires the pay and close buttons and fetches a
 * pay-page setting with a BookPayCallback or SeriesPayCallback. Those callbacks post Runnables
 * that either bind server texts through the static accessors and label setters, or fall back to
 * showBookInfo or showSeriesInfo with the local data. Options are bound by index, selectOption
 * keeps one chosen, and handled lets onDismiss report a close only when no button acted.
 */
package com.renberia.app.module.pay.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravavio.qiwuentity.SkillOrder;
import com.dravavio.qiwuentity.StoryProduct;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ScreenUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.renberia.app.R;
import com.renberia.app.base.BaseDialogFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.widget.PayChooseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PayDesDialog extends BaseDialogFragment {
    public static final String TAG = "PayDesFragment";
    public static final String ARG_DATA = "data";
    public static final String ARG_TYPE = "type";

    private int payType;

    private String dataJson;

    @BindView(id = R.id.payworkimage)
    private ImageView workImageView;

    @BindView(id = R.id.pay_des_title)
    private TextView titleView;

    @BindView(id = R.id.pay_work_name)
    private TextView nameView;

    @BindView(id = R.id.pay_des_btn)
    private TextView payButton;


    @BindView(id = R.id.pay_work_des)
    private TextView descriptionView;

    @BindView(id = R.id.pay_view_layout)
    private FlexboxLayout payOptionsLayout;

    @BindView(id = R.id.pay_des_colse)
    private ImageView closeButton;

    /**
     * Receives onPay and onClose. It is set through setListener or directly, and must be non-null
     * before a button is pressed or the dialog is dismissed.
     */
    public PayDesCallback listener;
    public PayDesCallback backupListener;

    public void setListener(PayDesCallback listener) {
        this.listener = listener;
    }

    public PayDesDialog() {

    }

    /**
     * Set by each button before dismissDialog so that onDismiss does not send the exit text and
     * call onClose again.
     */
    public boolean handled = false;

    /**
     * Texts shown for the duration keys "0", "44640", "525600" and "5256000" in both bind methods.
     * The server config may replace them before options are bound, and items already bound keep
     * their old text.
     */
    private String singleLabel = "单次体验";
    private String monthLabel = "月卡";
    private String yearLabel = "年卡";
    private String lifetimeLabel = "永久有效";

    // 供支付页配置回调更新界面使用
    public static TextView getNameView(PayDesDialog dialog) {
        return dialog.nameView;
    }

    public static TextView getTitleView(PayDesDialog dialog) {
        return dialog.titleView;
    }

    public static TextView getPayButton(PayDesDialog dialog) {
        return dialog.payButton;
    }

    public static ImageView getWorkImageView(PayDesDialog dialog) {
        return dialog.workImageView;
    }

    public static TextView getDescriptionView(PayDesDialog dialog) {
        return dialog.descriptionView;
    }

    /**
     * Each label setter returns the label it stored. The shown callers ignore that return value.
     */
    public static String setSingleLabel(PayDesDialog dialog, String label) {
        dialog.singleLabel = label;
        return label;
    }

    public static String setMonthLabel(PayDesDialog dialog, String label) {
        dialog.monthLabel = label;
        return label;
    }

    public static String setYearLabel(PayDesDialog dialog, String label) {
        dialog.yearLabel = label;
        return label;
    }

    public static String setLifetimeLabel(PayDesDialog dialog, String label) {
        dialog.lifetimeLabel = label;
        return label;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), R.style.TranslucentDelegateDialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is three quarters of the screen width, truncated to int. Height -2 equals
        // WRAP_CONTENT, and the params are written back with setAttributes.
        params.width = (int) (ScreenUtils.getScreenWidth() * 0.75f);
        params.height = -2;
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        dataJson = arguments.getString(ARG_DATA);
        payType = arguments.getInt(ARG_TYPE);
    }

    @Override
    public void onViewCreated(Bundle args) {
        super.onViewCreated(args);
        // Only 100091 loads a series (SkillOrder). Any other value, including 0 from a missing
        // argument, loads a book (StoryProduct).
        if (payType == 100091) {
            loadSeriesPayInfo();
        } else {
            loadBookPayInfo();
        }
    }

    // 显示作品信息
    public void showBookInfo(StoryProduct data) {
        // Local display for a single work, with every text taken from the product's story info. No
        // price option is bound here, so the options layout keeps whatever children it already
        // has.
        nameView.setText(data.getStoryinfo().getWorkName());
        titleView.setText("购买《" + data.getStoryinfo().getWorkName() + "》后续章节");
        payButton.setText("立即购买");
        ImageLoader.loadPlaceholder(getContext(), data.getStoryinfo().getImage(),
                R.mipmap.pic_story_default, workImageView);
        
        descriptionView.setText(data.getStoryinfo().getIntro());
    }

    // 显示系列信息
    public void showSeriesInfo(SkillOrder data) {
        // Local display for a series: the title uses the skill pack name, and populatePrices
        // builds the options from the order's price map and resets the order's card time and price
        // to the first sorted entry.
        titleView.setText("购买《" + data.getSkillPackName() + "》系列");
        nameView.setText(data.getStoryinfo().getWorkName());
        payButton.setText("立即购买");
        
        // 绑定定价选项
        populatePrices(data);
        
        // 显示封面图
        ImageLoader.loadPlaceholder(getContext(), data.getStoryinfo().getImage(),
                R.mipmap.pic_story_default, workImageView);
        
        descriptionView.setText(data.getStoryinfo().getIntro());
    }

    /**
     * Binds the child at index. When there is none, an 85dp square item is appended and the method
     * calls itself, repeating until the index exists. For example, with 0 children and index 2 it
     * appends three items and binds the third.
     */
    public void bindItemForBook(int index, final StoryProduct storyProduct, String day, String price) {
        PayChooseItem child = (PayChooseItem) payOptionsLayout.getChildAt(index);
        if (child != null) {
            String typeDesc = "";
            // A key outside the four cases leaves typeDesc empty, and the key itself is still
            // passed to bind.
            switch (day) {
                case "0":
                    typeDesc = singleLabel;
                    break;
                case "44640":
                    typeDesc = monthLabel;
                    break;
                case "525600":
                    typeDesc = yearLabel;
                    break;
                case "5256000":
                    typeDesc = lifetimeLabel;
                    break;
            }
            LogUtils2.log("时间是 " + day + "  " + lifetimeLabel);

            child.bind(index, day, typeDesc, price);
            // The click only moves the selection. The product is not updated, so onPay sends it as
            // parsed.
            child.setClick(new PayChooseItem.ItemClickListener() {
                @Override
                public void onItemClick(View v, int index, String time) {
                    selectOption(index);
                }
            });
        } else {
            PayChooseItem item = new PayChooseItem(getContext());
            // dp2px gives the 85dp size, while the margins are raw pixel values of 10.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dp2px(85), ScreenUtils.dp2px(85));
            params.setMargins(10, 10, 10, 10);
            item.setLayoutParams(params);
            payOptionsLayout.addView(item);
            bindItemForBook(index, storyProduct, day, price);
        }
    }

    /**
     * Binds and grows the layout the same way as bindItemForBook. A tap also writes the time the
     * item reports, and the price the order's price map holds for that time, into skillOrder, so
     * the onPay JSON carries the chosen option.
     */
    public void bindItemForSeries(int index, final SkillOrder skillOrder, String day, String price) {
        PayChooseItem child = (PayChooseItem) payOptionsLayout.getChildAt(index);
        if (child != null) {
            String typeDesc = "";
            switch (day) {
                case "0":
                    typeDesc = singleLabel;
                    break;
                case "44640":
                    typeDesc = monthLabel;
                    break;
                case "525600":
                    typeDesc = yearLabel;
                    break;
                case "5256000":
                    typeDesc = lifetimeLabel;
                    break;
            }
            child.bind(index, day, typeDesc, price);
            child.setClick(new PayChooseItem.ItemClickListener() {
                @Override
                public void onItemClick(View v, int index, String time) {
                    selectOption(index);
                    skillOrder.setCardtime(time);
                    skillOrder.setPrice(skillOrder.getSkillPrice().get(time));

                }
            });
        } else {
            PayChooseItem item = new PayChooseItem(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.dp2px(85), ScreenUtils.dp2px(85));
            params.setMargins(10, 10, 10, 10);
            item.setLayoutParams(params);
            payOptionsLayout.addView(item);
            bindItemForSeries(index, skillOrder, day, price);
        }
    }

    public void loadBookPayInfo() {
        // The work name is the lookup key for the fetch. Its result arrives later through
        // BookPayCallback, which posts back to the UI thread, while the buttons are wired at once.
        final StoryProduct product = JsonUtils.fromJson2(dataJson, StoryProduct.class);
        LogUtils2.log("支付信息 " + product.getStoryinfo());
        QiWuServiceClient.getInstance().fetchPayPageSetting(product.getStoryinfo().getWorkName(), new BookPayCallback(this, product));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // handled comes before dismissDialog so onDismiss skips the close report. onPay
                // receives the product serialized again, not the original dataJson.
                handled = true;
                dismissDialog();
                listener.onPay(JsonUtils.toJson2(product));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handled = true;
                dismissDialog();
                // handled is already set, so this close sends the exit text and calls onClose
                // once, with no second report from onDismiss.
                SessionManager2.getInstance().startNlu("退出作品");
                listener.onClose();
            }
        });



    }

    public void populatePrices(SkillOrder skillOrder) {
        // Keys are sorted as strings, not numbers. "0", "44640", "525600" and "5256000" still come
        // out in that order, since "4" sorts before "5" and "525600" is a prefix of "5256000", but
        // a key like "100" would sort before "44640".
        List<Map.Entry<String, String>> entryList = new ArrayList<>(skillOrder.getSkillPrice().entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        // With an empty price map no item is bound, the order's card time and price are left
        // unchanged, and selectOption(0) only clears existing children.
        int index = 0;
        boolean isFisrt = false;
        for (Map.Entry<String, String> item : entryList) {
            LogUtils2.log(item.toString());
            LogUtils2.log("价格是 " + item.getValue());
            //初始化订单的商品信息
            if (!isFisrt) {
                skillOrder.setCardtime(item.getKey());
                skillOrder.setPrice(item.getValue());
                isFisrt = true;
            }
            // Indices run from 0 to n-1 in sorted order. Children beyond n left from an earlier
            // bind are neither removed nor rebound.
            bindItemForSeries(index++, skillOrder, item.getKey(), item.getValue());
        }
        selectOption(0);
    }

    public void loadSeriesPayInfo() {
        final SkillOrder skillOrder = JsonUtils.fromJson2(dataJson, SkillOrder.class);
        LogUtils2.log("支付信息是" + skillOrder);
        // The series fetch is keyed by the skill type id. SeriesPayCallback later either binds the
        // server texts and prices or falls back to showSeriesInfo.
        QiWuServiceClient.getInstance().fetchPayPageSetting(skillOrder.getSkillTypeId(), new SeriesPayCallback(this, skillOrder));

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handled = true;
                dismissDialog();
                // onPay receives skillOrder, which holds the card time and price of the last
                // tapped option, or of the first sorted entry if no option was tapped.
                listener.onPay(JsonUtils.toJson2(skillOrder));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handled = true;
                dismissDialog();
                SessionManager2.getInstance().startNlu("退出作品");
                listener.onClose();
            }
        });
    }

    public void selectOption(int index) {
        // Only the child at index is set as chosen and all others are cleared. An index outside
        // the child range therefore clears every child.
        for (int i = 0; i < payOptionsLayout.getChildCount(); i++) {
            if (i == index) {
                ((PayChooseItem) payOptionsLayout.getChildAt(index)).setChoose(true);
            } else {
                ((PayChooseItem) payOptionsLayout.getChildAt(i)).setChoose(false);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Reached only when no button set handled. It sends the exit text and calls onClose, which
        // needs a listener.
        if (!handled) {
            SessionManager2.getInstance().startNlu("退出作品");
            listener.onClose();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_pay_des;
    }

    public interface PayDesCallback {
        void onClose();

        void onPay(String orderJson);
    }
}
