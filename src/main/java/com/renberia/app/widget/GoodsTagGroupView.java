/*
 * Shows tag views in a FlexboxLayout that is clipped to a number of lines and can be expanded or
 * collapsed. setData inflates or rebinds one label per data item through TagViewBinder. After
 * layout it counts wrapped lines by comparing child Y positions and calls updateHeight.
 * updateHeight sets the flex container to one line, maxLines lines or lineCount lines, and swaps
 * the arrow icon on checkboxLayout. With showToggle on, a collapse button tagged 999 is appended
 * as the last flex child in the fully expanded state, and addTagView keeps new tags ahead of it.
 * lineCount, expanded and tagViews are shared by all of these.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dravavio.tool.utils.ScreenUtils;
import com.google.android.flexbox.FlexboxLayout;
import com.renberia.app.R;

import java.util.ArrayList;
import java.util.List;

public class GoodsTagGroupView<T> extends LinearLayout {
    private LinearLayout tagsLayout;
    private FlexboxLayout flexLayout;
    private LinearLayout checkboxLayout;
    private int verticalSpace;
    private int horizontalSpace;
    private int lineHeight;
    private int labelLayoutRes = 0;
    private int maxLines; // 控件所能容纳的最多行数
    private List<View> tagViews;
    /**
     * Recomputed after each setData layout pass. It starts at 1 and reset returns it to 1.
     */
    private int lineCount = 1;
    private TagViewBinder toggleListener;
    private boolean expanded = false;
    /**
     * Set only from the tagIsShowToggle attribute, so it stays false with the one-argument
     * constructor.
     */
    private boolean showToggle = false;
    /**
     * This constructor applies the same defaults as the attribute constructor.
     */
    public GoodsTagGroupView(Context context) {
        super(context);
        setVerticalSpace(ScreenUtils.dpToPx(10));
        setHorizontalSpace(ScreenUtils.dpToPx(20));
        setLineHeight(ScreenUtils.dpToPx(34));
        maxLines = 1;
        labelLayoutRes = R.layout.item_search_label;
        initView(context);
    }

    public List<T> data;

    /**
     * Called with a tag view and its data index, both for newly inflated labels and for reused
     * ones.
     */
    public interface TagViewBinder {
        void bindView(ViewGroup group, int position);
    }

    public GoodsTagGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setVerticalSpace(ScreenUtils.dpToPx(10));
        setHorizontalSpace(ScreenUtils.dpToPx(20));
        setLineHeight(ScreenUtils.dpToPx(34));
        labelLayoutRes = R.layout.item_search_label;
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.GoodsTagGroupView);
        // A missing attribute keeps the dp default that was set just above.
        setVerticalSpace((int) array.getDimension(R.styleable.GoodsTagGroupView_tagVerticalSpace, verticalSpace));
        setHorizontalSpace((int) array.getDimension(R.styleable.GoodsTagGroupView_tagHorizontalSpace, horizontalSpace));
        setLineHeight((int) array.getDimension(R.styleable.GoodsTagGroupView_tagLineHeight, lineHeight));
        // Without the attribute only one line shows while collapsed.
        maxLines = array.getInt(R.styleable.GoodsTagGroupView_tagMaxLines, 1);
        labelLayoutRes = array.getResourceId(R.styleable.GoodsTagGroupView_tagLabelLayout, R.layout.item_search_label);
        showToggle = array.getBoolean(R.styleable.GoodsTagGroupView_tagIsShowToggle, false);
        array.recycle();
        initView(context);
    }

    private void initView(Context context) {
        tagViews = new ArrayList<>();
        // Because attachToRoot is true, the inflated children go into this LinearLayout, and the
        // returned root is this view itself.
        View rootView = LayoutInflater.from(context).inflate(R.layout.goods_tag_group_view,this,true);
        tagsLayout = rootView.findViewById(R.id.ll_tags);
        flexLayout = rootView.findViewById(R.id.flexLayout);
        checkboxLayout = rootView.findViewById(R.id.checkbox_layout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) flexLayout.getLayoutParams();
        // The params are changed in place, which sets the collapsed one-line height used at the
        // first layout.
        params.height = lineHeight;
        checkboxLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each tap on the checkbox area flips between the collapsed and the expanded
                // state.
                expanded = !expanded;
                updateHeight(expanded);
            }
        });
    }
    private void updateHeight(boolean isExpanded){
        ViewGroup.LayoutParams layoutParams = flexLayout.getLayoutParams();
        int height;
        if(isExpanded){
            if(lineCount > maxLines){
                // Example: lineCount 5, maxLines 3 and lineHeight 34 dp give 102 dp. Expanding
                // therefore caps the view at maxLines lines and shows the up arrow.
                height = maxLines * lineHeight;

                ((ImageView) checkboxLayout.findViewById(R.id.image_view)).setImageResource(R.mipmap.up_icon);
                if(showToggle){
                    checkboxLayout.setVisibility(VISIBLE);
                }

                ViewGroup group = flexLayout;
                // Children created here carry tag 1 for labels or 999 for the inline collapse
                // button. That button is removed because the checkbox icon takes over collapsing
                // here.
                if(group.getChildAt(group.getChildCount()-1).getTag().equals(999) ){
                    ViewGroup group1 = flexLayout;
                    group1.removeViewAt(group1.getChildCount()-1);
                }

            }else {
                // When every line fits under maxLines, all of them are shown, for example 2 × 34 =
                // 68 dp.
                height = lineCount * lineHeight;
                checkboxLayout.setVisibility(GONE);

                if(showToggle){
                    ViewGroup group = flexLayout;
                    View view = group.getChildAt(group.getChildCount()-1);
                    // Only one collapse button is added. A repeat expand finds 999 already last
                    // and skips this step.
                    if( ! view.getTag().equals(999)){

                        final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_search_image, null);
                        layout.setTag(999);
                        ImageView upDownImage = layout.findViewById(R.id.image_view);
                        upDownImage.setImageResource(R.mipmap.up_icon);
                        FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(-2, -2);
                        lp.topMargin = ScreenUtils.dpToPx(10);
                        flexLayout.addView(layout, lp);

                        //点击收起
                        layout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The button removes itself before toggling, so the collapsed
                                // state has no leftover child.
                                flexLayout.removeView(layout);
                                expanded = !expanded;
                                updateHeight(expanded);
                            }
                        });
                    }
                }
            }
        }else {
            // Collapsed: one line high, with the checkbox showing the down arrow.
            checkboxLayout.setVisibility(VISIBLE);
            ImageView upDownImage = ((ImageView) checkboxLayout.findViewById(R.id.image_view));
            upDownImage.setImageResource(R.mipmap.down_icon);
            height = lineHeight;
        }
        // setLayoutParams runs only on a real change, which avoids asking for a layout that would
        // not alter anything.
        if(layoutParams.height != height ){
            layoutParams.height = height;
            flexLayout.setLayoutParams(layoutParams);
        }
    }


    private void setHorizontalSpace(int horizontalSpace) {
        this.horizontalSpace = horizontalSpace;
    }

    private void setVerticalSpace(int verticalSpace) {
        this.verticalSpace = verticalSpace;
    }

    public void addTagView(View tagView, FlexboxLayout.LayoutParams params) {
        tagViews.add(tagView);
        if(flexLayout.getChildCount() > 0){
           // The insert index is count - 1, which places the new tag just ahead of the inline
           // collapse button, the last child.
           if(flexLayout.getChildAt(flexLayout.getChildCount()-1).getTag().equals(999)){
               flexLayout.addView(tagView, flexLayout.getChildCount() - 1, params);
           }else{
               flexLayout.addView(tagView, params);
           }
        }else{
            flexLayout.addView(tagView, params);
        }
    }
    public void reset(){
        // Clears all tags and returns to the collapsed one-line state. The height is written into
        // the params directly rather than set through setLayoutParams.
        lineCount = 1;

        ViewGroup.LayoutParams params = flexLayout.getLayoutParams();
        ((LinearLayout.LayoutParams) params).height = lineHeight;
        expanded = false;
        tagViews.clear();
        if(flexLayout.getChildCount() > 0){
            flexLayout.removeAllViews();
        }
    }


    public void setData(List<T> data){
        this.data = data;
        // A shorter list discards every view and rebuilds. An equal or longer list reuses views by
        // index. With 5 old tags and 3 items, all 3 are inflated fresh. With 3 old tags and 5
        // items, the first 3 are rebound and 2 are added.
        if(tagViews.size() - data.size() > 0){
           reset();
        }
        // The checkbox stays hidden until the posted line count decides whether it is needed.
        checkboxLayout.setVisibility(GONE);
        for (int i = 0; i < data.size(); i++) {
            if(tagViews.size() >= i+1){
                View tagView = tagViews.get(i);
                if(toggleListener != null){
                    toggleListener.bindView((ViewGroup) tagView, i);
                }
            }else {
                final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(labelLayoutRes, null);
                // Tag 1 tells labels apart from the 999 collapse button in the checks on the last
                // child.
                layout.setTag(1);
                FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(-2, -2);
                lp.topMargin = verticalSpace;
                lp.rightMargin = horizontalSpace;

                if(toggleListener != null){
                    toggleListener.bindView((ViewGroup) layout, i);
                }
                addTagView(layout, lp);
            }
        }
        // Deferred with post so that the child Y positions read below come from a completed
        // layout.
        flexLayout.post(new Runnable() {
            @Override
            public void run() {
                if(flexLayout.getChildCount() > 0){
                    lineCount = 1;
                    for (int i = 1; i < flexLayout.getChildCount(); i++) {
                        // Each change in Y between neighbours counts as a new line, so Y values 0,
                        // 0, 44, 44, 88 give lineCount 3.
                        if(flexLayout.getChildAt(i-1).getY() != flexLayout.getChildAt(i).getY()){
                            lineCount++;
                        }
                    }

                    // With the toggle on, more than one line applies the current expanded state.
                    // Without it, the expanded branch always runs, so the height is capped at
                    // maxLines lines.
                    if(showToggle){
                        if(lineCount > 1){
                            updateHeight(expanded);
                        }else{
                            checkboxLayout.setVisibility(GONE);
                        }
                    }else {
                        checkboxLayout.setVisibility(GONE);
                        updateHeight(true);
                    }
                }
        }});
    }


    /**
     * A new value affects the flex height only when updateHeight or reset next runs.
     */
    public  void setLineHeight (int lineHeight) {
        this.lineHeight = lineHeight ;
    }


    public  void setToggleListener (TagViewBinder listener) {
        this.toggleListener = listener ;
    }
}
