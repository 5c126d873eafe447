/*
 * Shows the details of one work, looked up by the name held in storyName, and lets the user
 * favorite it or start a chat about it. readArguments takes that name from the "StoryName"
 * argument. onViewCreated wires the two buttons and then requests the work detail. A successful
 * reply is moved to the UI thread, where bindStory fills the text, cover, favorite icon and label
 * list and stores the result in story. The favorite button reads and updates that same story
 * object, so it does nothing until a detail has arrived.
 */
package com.renberia.app.module.story.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.StoryInfo;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.TimeUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.ratioimageview.RatioImageView;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.widget.ItemSpacingDecoration;
import com.renberia.app.widget.TitleBar;

/**
 * 作品详情页
 */
public class StoryDetailFragment extends BaseFragment {

    @BindView(id = R.id.detail_work_name)
    public TextView workNameView;
    @BindView(id = R.id.author_name)
    public TextView authorNameView;
    @BindView(id = R.id.detail_time)
    public TextView timeView;
    @BindView(id = R.id.detail_des)
    public TextView descView;
    @BindView(id = R.id.detail_start)
    public TextView startButton;
    @BindView(id = R.id.detail_work_icon)
    public RatioImageView workIconView;
    @BindView(id = R.id.favorite_btn)
    public ImageView favoriteButton;
    @BindView(id = R.id.tipRecyclerView)
    public RecyclerView tipRecyclerView;

    /**
     * Stays null until getWorkDetail succeeds. The favorite click handler checks for that, and
     * afterwards reads and flips this object's favorite flag.
     */
    public StoryInfo story;
    /**
     * The default "" is replaced in readArguments. Bundle.getString returns null when the key is
     * missing, so this can end up null.
     */
    public String storyName = "";

    /**
     * Touches views, so it must run on the UI thread; the detail callback posts it there. It also
     * replaces the story field that the favorite handler uses.
     */
    public void bindStory(StoryInfo story) {
        this.story = story;
        workNameView.setText(story.getWorkName());
        authorNameView.setText(story.getAuthorName());
        timeView.setText(TimeUtils.formatDate(story.getApplyTime(), "yyyy-MM-dd"));
        // The prefix "简介：" is three characters long. The span from 0 to 3 therefore bolds exactly
        // the prefix and none of the intro, so changing the prefix means changing the end index
        // too.
        SpannableString spannableString = new SpannableString("简介：" + story.getIntro());
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.setText(spannableString);
        LogUtils2.log("详情页图片 " + story.getImage());
        ImageLoader.loadPlaceholder(getContext(), story.getImage(), R.mipmap.pic_story_default, workIconView);
        // The icon mirrors story.isFavorite(), the same flag the click handler uses to choose
        // between add and remove.
        if (story.isFavorite()) {
            favoriteButton.setImageResource(R.mipmap.favourite);
        } else {
            favoriteButton.setImageResource(R.mipmap.no_favourite);
        }
        // Label rows get their colour by position: indexes 0 to 2 are blue (#004F83) and
        // everything after is grey. For example, with five labels, the labels at 3 and 4 are grey.
        CommonAdapter<String> adapter = new CommonAdapter<String>(R.layout.item_detail_story_labels) {
            @Override
            public void bindItem(CommonViewHolder holder, String item, int position) {
                TextView label = holder.getTextView(R.id.detail_tag_label);
                if (position < 3) {
                    label.setTextColor(Color.parseColor("#004F83"));
                } else {
                    label.setTextColor(Color.parseColor("#B0B0B0"));
                }
                label.setText(item);
            }

            // All label rows share the single view type 0.
            @Override
            public int getItemViewType(int position) {
                return 0;
            }
        };
        adapter.replaceItems(story.getLabels());
        // The overrides only log moves or call super. The layout comes from ROW with WRAP, which
        // lays labels left to right and starts a new line when the row is full.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(getContext()) {
            @Override
            public void onItemsMoved(@NonNull RecyclerView recyclerView, int from, int to, int itemCount) {
                super.onItemsMoved(recyclerView, from, to, itemCount);
                LogUtils2.log("移动" + from + "   " + to);
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                super.onLayoutChildren(recycler, state);
            }
        };
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        tipRecyclerView.addItemDecoration(new ItemSpacingDecoration(getContext(), 1, 2,
                Color.parseColor("#B0B0B0")));
        tipRecyclerView.setLayoutManager(flexboxLayoutManager);
        tipRecyclerView.setAdapter(adapter);
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // The name read here is the key for both the detail request and the chat launch.
        storyName = arguments.getString("StoryName");
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.colorQiWuSdkPrimary));
        titleBar.setNavigationIcon(R.mipmap.ic_white_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_story_detail;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same "StoryName" key and value on to ChatActivity.
                ActivityUtils.startActivity(
                        BundleBuilder.create().putString("StoryName", storyName).build(),
                        ChatActivity.class
                );
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (story == null) {
                    // The work info has not loaded (or failed): nothing to act on yet.
                    return;
                }
                // The current flag decides between remove and add. The flag and icon change only
                // in onSuccess, on the UI thread. On failure a toast is shown and both are left as
                // they were.
                if (story.isFavorite()) {
                    QiWuServiceClient.getInstance().removeFavoriteWork(story.getWorkName(), new RequestCallback<Void>() {
                        @Override
                        public void onError(QiWuError error) {
                            ToastUtils.showShort("取消收藏失败");
                        }

                        @Override
                        public void onSuccess(Void data) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    story.setFavorite(false);
                                    favoriteButton.setImageResource(R.mipmap.no_favourite);
                                }
                            });
                        }
                    });
                } else {
                    QiWuServiceClient.getInstance().addFavoriteWork(story.getWorkName(), new RequestCallback<Void>() {
                        @Override
                        public void onError(QiWuError error) {
                            ToastUtils.showShort("收藏失败");
                        }

                        @Override
                        public void onSuccess(Void data) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    story.setFavorite(true);
                                    favoriteButton.setImageResource(R.mipmap.favourite);
                                }
                            });
                        }
                    });
                }

            }
        });
        // The reply may come off the UI thread, so binding is posted with runOnUiThread. onError
        // does nothing, which leaves story null and the views as the layout defines them.
        QiWuServiceClient.getInstance().getQiWuApi().getWorkDetail(storyName, new RequestCallback<StoryInfo>() {
            @Override
            public void onSuccess(StoryInfo data) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindStory(data);
                    }
                });
            }

            @Override
            public void onError(QiWuError error) {
            }
        });
    }


}
