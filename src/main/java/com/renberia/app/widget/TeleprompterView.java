/*
 * Lays a list of scored messages out as tappable text chips across two or three rows that come
 * from an inflated layout. setRecommendMsgData sorts the messages by score and fills Line objects
 * one message at a time through chooseLine. It then hands each Line to showLine, which rebuilds
 * the matching row on the main thread. The third row is used only when the view's measured height
 * fits more than three chip heights, so data set before layout gets two rows. A tap on a chip
 * sends the chip's text to the registered OnTeleprompterClickListener.
 */
package com.renberia.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.renberia.app.R;
import com.renberia.app.entity.TeleprompterBean;
import com.renberia.app.utils.IdCardParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TeleprompterView extends FrameLayout {

    private final static String TAG = "FallsFlowView";
    private LinearLayout lineOne;
    private LinearLayout lineTwo;
    private LinearLayout lineThree;
    private OnTeleprompterClickListener clickListener;

    private final List<Line> lines = new ArrayList<>();

    public TeleprompterView(Context context) {
        this(context, null);
    }

    public TeleprompterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeleprompterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Posts to the main handler, so it may be called from any thread. The row for index is cleared
     * first, so repeated calls replace its chips rather than append to them. Index 0, 1 and 2 map
     * to the three rows; any other index clears nothing and adds nothing. The rows are assigned in
     * onFinishInflate, which has to have run first.
     */
    private void showLine(Line line, int index) {
        List<String> texts = line.getTexts();
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (index == 0) {
                    lineOne.removeAllViews();
                }
                if (index == 1) {
                    lineTwo.removeAllViews();
                }
                if (index == 2) {
                    lineThree.removeAllViews();
                }
                for (int i = 0; i < texts.size(); i++) {
                    View view = View.inflate(getContext(), R.layout.item_teleprompter_text, null);
                    TextView tvText = view.findViewById(R.id.tvTeleprompterText);
                    tvText.setText(texts.get(i));
                    tvText.setOnClickListener(v -> {
                        // When checkRepeatClick returns true the tap is dropped and the listener
                        // is not called.
                        if (IdCardParser.checkRepeatClick(1000, "")) {
                            return;
                        }
                        TextView tvText1 = (TextView) v;
                        if (clickListener != null) {
                            clickListener.onTextClick(tvText1.getText().toString());
                        }
                    });
                    switch (index) {
                        case 0:
                            lineOne.addView(view);
                            break;
                        case 1:
                            lineTwo.addView(view);
                            break;
                        case 2:
                            lineThree.addView(view);
                            break;
                    }
                }
            }
        });

    }

    public Line chooseLine(List<Line> lines, String text) {
        Line line1 = lines.get(0);
        //line1中文本长度加词数小于10，词数小于3，且加上新词后总长度小于17
        if ((line1.length + line1.size < 10) && line1.length + line1.size + text.length() < 17 && line1.size < 3) {
            return line1;
        }
        Line line2 = lines.get(1);
        if (line2.length + line2.size < 13 && line2.length + line2.size + text.length() < 17 && line2.size < 3) {
            return line2;
        }
        int length = 0;
        int index = 0;
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            if (i == 0) {
                length = line.length + line.size;
            }
            if (line.length + line.size < length) {
                length = line.length + line.size;
                index = i;
            }
        }
        return lines.get(index);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Attaches the inflated layout at full size before the lookups, since the three rows live
        // inside it.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_teleprompter, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lineOne = findViewById(R.id.teleprompterLineOne);
        lineTwo = findViewById(R.id.teleprompterLineTwo);
        lineThree = findViewById(R.id.teleprompterLineThree);
    }

    public void setOnTeleprompterClickListener(OnTeleprompterClickListener listener) {
        this.clickListener = listener;
    }


    /**
     * Sorts data in place, so the caller's list order changes. getMeasuredHeight is 0 before the
     * first measure, which keeps the list at two lines.
     */
    public void setRecommendMsgData(List<TeleprompterBean> data) {
        Resources resources = getContext().getResources();
        //文字的高度+ margin的尺寸
        int childMeasuredHeight = (int) (resources.getDimension(R.dimen.sp_14) + resources.getDimension(R.dimen.dp_20));
        //控件的高度
        int measuredHeight = getMeasuredHeight();

        LogUtils2.logWithTag(TAG, "measuredHeight:" + measuredHeight + "  childMeasuredHeight:" + childMeasuredHeight);
        List<Line> list = new ArrayList<>();
        list.add(new Line());
        list.add(new Line());


        //高度够放三行时再加一行
        if (measuredHeight > childMeasuredHeight * 3) {
            list.add(new Line());
        }

        //降序
        Collections.sort(data, (prev, next) -> next.getScore() - prev.getScore());
        for (int i = 0; i < data.size(); i++) {
            TeleprompterBean t = data.get(i);
            Line chooseLine = chooseLine(list, t.getMsg());
            chooseLine.addText(t.getMsg());
        }
        for (int i = 0; i < list.size(); i++) {
            LogUtils2.logWithTag(TAG, "line：" + list.get(i));
            showLine(list.get(i), i);
        }
    }

    public interface OnTeleprompterClickListener {
        void onTextClick(String text);
    }

    public static class Line {
        private final List<String> texts;
        public int length;
        public int size;

        public Line() {
            texts = new ArrayList<>();
        }

        /**
         * size mirrors the count of texts and length sums their characters; chooseLine reads both
         * fields directly.
         */
        public void addText(String text) {
            texts.add(text);
            size = texts.size();
            length += text.length();
        }

        public List<String> getTexts() {
            return texts;
        }

        @Override
        public String toString() {
            return "Line{" +
                    "size=" + size +
                    ", length=" + length +
                    '}';
        }
    }
}
