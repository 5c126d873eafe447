/*
 * A selectable payment option row. bind fills in the title and price and stores an item id and pay
 * id. setChoose switches the title colour and row background between the chosen and unchosen
 * looks. setClick reports row clicks with the stored ids. A click only calls the listener; chosen
 * changes only through setChoose.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renberia.app.R;

public class PayChooseItem extends FrameLayout {

    public TextView titleView;
    public TextView priceView;
    public LinearLayout payLayout;
    public String payId = "";
    public int itemId = 0;
    /**
     * Starts false, so calling setChoose(false) on a fresh item changes nothing and the layout
     * keeps its own look.
     */
    public boolean chosen = false;

    public PayChooseItem(@NonNull Context context) {
        super(context);
        initView(context);
    }
    public interface ItemClickListener{
        void onItemClick(View view, int itemPos, String payId);
    }
    private void initView(Context context) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_pay_choose, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        addView(rootView, layoutParams);
        titleView = (TextView) findViewById(R.id.title);
        priceView = (TextView) findViewById(R.id.price);
        payLayout = (LinearLayout) findViewById(R.id.pay_layout);
    }

    public void bind(int itemId, String payId, String title, String price) {
        this.itemId = itemId;
        this.payId = payId;
        titleView.setText(title);
        // The price is shown with a yuan sign prefix, so "12.50" appears as ￥12.50.
        priceView.setText("￥" + price);
    }

    public void setChoose(boolean choose) {
        // Colours and backgrounds are applied only on an actual change of state, so repeated calls
        // with the same value do nothing.
        if(chosen!=choose){
            chosen = choose;
            if(chosen){
                titleView.setTextColor(Color.parseColor("#C3AB87"));
                payLayout.setBackground(getResources().getDrawable(R.drawable.pay_choose_item_bg));
            }else{
                titleView.setTextColor(getResources().getColor(R.color.black));
                payLayout.setBackground(getResources().getDrawable(R.drawable.pay_no_choose_item_bg));
            }
        }
    }

    public void setClick(ItemClickListener listener) {
        payLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // itemId and payId are read at click time, so a later bind is reported without
                // registering the listener again.
                listener.onItemClick(view, itemId, payId);
            }
        });
    }

    public PayChooseItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

}
