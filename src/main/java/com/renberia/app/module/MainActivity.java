/*
 * Runs the home screen, which has a title bar with the user's avatar, a banner carousel, a chat
 * fragment and a tab strip of story lists built from server label groups. initViews wires the
 * listeners, registers with shared services and calls loadContent. loadContent fetches banners and
 * labels side by side; a label success rebuilds tabs and pager through buildTabs, and a label
 * failure switches the state layout to its error child. Links from intent data, link-SDK callbacks
 * and push intents, along with chat callbacks, open ChatActivity or other screens, mostly with
 * REQUEST_CODE_STORY_NAME so that onActivityResult can show an ad afterwards. releaseResources
 * removes what initViews registered.
 */
package com.renberia.app.module;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravavio.ad.AdInfoManager;
import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.addata.abstractClass.AdData2;
import com.dravavio.push.PushManager;
import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.TypedLabels;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuentity.WorkCover;
import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.qiwuservice.ApiRequester;
import com.dravavio.qiwuservice.EntityCallback;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.registry.EntryListener;
import com.dravavio.tool.fragmentbean.FragmentBean;
import com.dravavio.tool.fragmentbean.FragmentBeanLoader;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppContextHolder;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.CollectionUtils;
import com.dravavio.tool.utils.FragmentUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ScreenUtils;
import com.dravavio.tool.utils.SetUtils;
import com.dravavio.tool.utils.StatusBarUtils;
import com.dravavio.tool.utils.StringUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.utils.countdown.CountdownManager;
import com.dravavio.tool.wrapper.TabItem;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.google.android.material.tabs.TabLayout;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.base.BindView;
import com.renberia.app.manager.AppCodeManager;
import com.renberia.app.manager.reporte.ReportedActionManager;
import com.renberia.app.module.chat.ChatActivity;
import com.renberia.app.module.chat.ChatCallback;
import com.renberia.app.module.chat.HomeChatFragment;
import com.renberia.app.module.story.activity.StoryFavouriteActivity;
import com.renberia.app.module.story.activity.StoryHistoryActivity;
import com.renberia.app.module.story.activity.StorySearchActivity;
import com.renberia.app.module.story.fragment.StoryClickListener;
import com.renberia.app.module.story.fragment.StoryListFragment;
import com.renberia.app.module.story.fragment.StoryListFragment2;
import com.renberia.app.module.user.activity.UserCenterActivity;
import com.renberia.app.utils.ApkUpdater;
import com.umeng.socialize.UMShareAPI;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends BaseActivity implements ChatCallback, StoryClickListener {

    /**
     * Request code for every ChatActivity launch from this class; onActivityResult only acts when
     * it comes back with result code 10002.
     */
    private static final int REQUEST_CODE_STORY_NAME = 1;

    @BindView(id = R.id.stateLayout)
    private StateLayout stateLayout;
    @BindView(id = R.id.errorView)
    private UniverseView errorView;
    @BindView(id = R.id.tabLayout)
    private TabLayout tabLayout;
    @BindView(id = R.id.viewPager)
    private ViewPager viewPager;
    @BindView(id = R.id.avatarView)
    private ImageView avatarView;
    @BindView(id = R.id.nameView)
    private TextView nameView;
    @BindView(id = R.id.titleLayout)
    private View titleLayout;
    @BindView(id = R.id.search_buttonch)
    private View searchButton;
    @BindView(id = R.id.bannerView)
    private Banner<WorkCover, BannerImageAdapter<WorkCover>> bannerView;
    /**
     * Ordered tab model: first is the lookup key used by findTab, second the visible label, and
     * third the fragment descriptor. A list index equals the pager and tab position, which
     * selectTab and indexOf rely on.
     */
    private final List<TabItem<String, String, FragmentBean>> tabs = new ArrayList<>();
    /**
     * initViews looks this descriptor up first and adds the chat fragment only when findFragment
     * returns null.
     */
    private final FragmentBean<HomeChatFragment> homeChatBean = new FragmentBean<>(null, HomeChatFragment.class.getName(), null);
    private boolean initialized = false;
    /**
     * Kept so that releaseResources can remove the same instance that initViews registered.
     */
    private EntryListener muteListener;
    /**
     * Bundle keys used by openRecommend to start this activity; the eventsKey entry lists which
     * other keys are present, and the showPageKey value is recommendKey.
     */
    public static String eventsKey = "Events";
    public static String showPageKey = "ShowPage";
    public static String recommendKey = "Recommend";
    public static String rankKey = "Rank";
    public static String chatMessageKey = "ChatMessage";

    /**
     * The refresh is posted to the UI thread because it touches views.
     */
    private final EntityCallback sessionListener = new EntityCallback() {
        @Override
        public void onResult(UserInfo userInfo) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUserInfo();
                }
            });
        }
    };

    /**
     * With no current user only the avatar is reset; the name view keeps whatever text it had.
     */
    private void refreshUserInfo() {
        UserInfo user = QiWuServiceClient.getInstance().getCurrentUser();

        if (user == null) {
            avatarView.setImageResource(R.mipmap.ic_user_avatar_default);
        } else {
            ImageLoader.loadPlaceholder(getContext(), user.getPhotoName(), R.mipmap.ic_user_avatar_default, avatarView);
            nameView.setText(user.getNickName());
        }
    }

    /**
     * The index is a tab position, which equals the index in tabs.
     */
    private void selectTab(int index) {
        tabLayout.selectTab(tabLayout.getTabAt(index));
    }

    /**
     * Static accessors that RetryClickListener uses to reach the error view and to restart
     * loading.
     */
    public static UniverseView getErrorView(MainActivity activity) {
        return activity.errorView;
    }

    public static void loadContentThen(MainActivity activity, Consumer<Boolean> callback) {
        activity.loadContent(callback);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    public void applyStatusBar() {
        StatusBarUtils.setStatusBarColor(this, ResourceUtils.getColor(R.color.colorWidely));
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.initViews(savedInstanceState);
        AppCodeManager.Companion.getInstance().init();

        ReportedActionManager.Companion.getInstance().updateAction("Activiton", "");
        CountdownManager.start2();
        SessionGlobal.SessionEvents.fetchAdRequirement();
        PushManager.getInstance().handleIntent(getIntent());
        setupView(titleLayout);
        // The retry listener detaches itself while a reload runs, and ReattachCallback puts it
        // back when loading reports back.
        errorView.getPositiveView().setOnClickListener(new RetryClickListener(this));
        if (FragmentBeanLoader.findFragment(getFragments(), homeChatBean) == null) {
            FragmentUtils.add(getFragments(), FragmentBeanLoader.createFragment(homeChatBean), R.id.homeChatFragment, homeChatBean.getTag(), false, false);
        }
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(UserCenterActivity.class);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(StorySearchActivity.class);
            }
        });
        // Registered here and removed in releaseResources; both calls must stay paired or the
        // activity outlives its window.
        QiWuServiceClient.getInstance().addUserInfoListener(sessionListener);
        // Queues a new-session flag and the app version name as pending parameters on the session
        // manager.
        SessionManager2.getInstance().addPendingParams(CollectionUtils.newHashMap(new Pair<>("new_session", "true"), new Pair<>("version", AppUtils.getAppVersionName())));
        // The content child is shown up front; loadContentFromServer switches to the error child
        // if the label request fails.
        stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_content));
        refreshUserInfo();
        // The result is ignored here; only the retry path reacts to it.
        loadContent(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {


            }
        });
        // Handles a link-SDK URI carried in the launch intent; the results arrive in linkListener.
        MobclickLink.handleUMLinkURI(this, getIntent().getData(), linkListener);
        // Runs two seconds later. isFirstInstall clears its flag on the first call, so install
        // parameters are requested at most once while the app data lasts.
        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            public void run() {
                if (MainActivity.this.isFirstInstall()) {
                    LogUtils2.log("是首次安装");
                    MobclickLink.getInstallParams(MainActivity.this, linkListener);
                } else {
                    LogUtils2.log("不是首次安装");

                }
            }
        }, 2000L);

        // When no user is logged in, handleDeepLink finishes all activities and opens
        // LaunchActivity, but it only returns from itself, so the setup below still runs.
        handleDeepLink();
        requestPrivacy();
        // Each value at this path updates the profile input mode. Boolean.parseBoolean gives true
        // only for "true" in any letter case, so "TRUE" selects 文本, while "yes" or null selects
        // 语音.
        ConfigRegistry.getInstance().addListener("/App/IsMute", muteListener = new EntryListener() {
            @Override
            public void onEntry(String key, String value) {
                QiWuServiceClient.getInstance().updateUserProfile(Boolean.parseBoolean(value) ? ApiRequester.InputMode.文本 : ApiRequester.InputMode.语音, null, new RequestCallback<Void>() {
                    @Override
                    public void onError(QiWuError error) {

                    }

                    @Override
                    public void onSuccess(Void info) {

                    }
                });
            }
        });

    }

    /**
     * Only starts an update check; the result is ignored.
     */
    private void requestPrivacy() {
        ApkUpdater.checkUpdate(new AppContextHolder.ValueConsumer<Boolean>() {
            @Override
            public void accept(Boolean result) {

            }
        });
    }

    /**
     * actionType is checked first. A non-empty actionType opens favourites or history for its two
     * known values and does nothing for any other value, even when storyName is set. A non-empty
     * storyName is used only when actionType is empty. For example, ?storyName=X opens chat for X,
     * while ?actionType=other&storyName=X opens nothing.
     */
    private void handleDeepLink() {
        if (!QiWuServiceClient.getInstance().isLoggedIn()) {
            ActivityUtils.finishAllActivities();
            ActivityUtils.startActivity(LaunchActivity.class);
            return;
        }

        final Uri uri = getIntent().getData();

        if (uri == null) {
            return;
        }

        final String actionType = uri.getQueryParameter("actionType");
        final String storyName = uri.getQueryParameter("storyName");

        if (!TextUtils.isEmpty(actionType)) {
            switch (actionType) {
                case "收藏作品":
                    ActivityUtils.startActivity(StoryFavouriteActivity.class);
                    break;
                case "历史记录":
                    ActivityUtils.startActivity(StoryHistoryActivity.class);
                    break;
                default:
                    break;
            }
        } else if (!TextUtils.isEmpty(storyName)) {
            // Started from the top activity, which may not be this one; in that case the result
            // goes to that activity instead.
            ActivityUtils.startActivityForResult(
                    BundleBuilder.create().putString("StoryName", storyName).build(),
                    ActivityUtils.getTopActivity(),
                    ChatActivity.class,
                    REQUEST_CODE_STORY_NAME
            );
        }
    }

    /**
     * Linear search on the key, not the label. It returns null when nothing matches, for example
     * before buildTabs has run. With duplicate keys, the first match wins.
     */
    private TabItem<String, String, FragmentBean> findTab(String tabName) {
        TabItem<String, String, FragmentBean> item;
        for (int i = 0; i < tabs.size(); i++) {
            item = tabs.get(i);

            if (item.getFirst().equals(tabName)) {
                return item;
            }
        }

        return null;
    }

    private static String pendingKey;

    /**
     * Takes only the first run of characters after a ☛ up to the next ☚; the lookbehind keeps the
     * ☛ out of the match. It then removes 推荐, splits on commas and keeps the part of each piece
     * before its first '+'. Trace: "x☛推荐A+1,B☚" matches "推荐A+1,B", which becomes "A+1,B" and then
     * [A, B]. Text without ☛ gives an empty list. Names are not trimmed.
     */
    private List<String> parseRecommendNames(String voice) {
        List<String> result = new ArrayList<>();
        Pattern recommendPattern = Pattern.compile("(?<=\\☛)[^\\☚]+");
        Matcher matcher = recommendPattern.matcher(voice);

        if (matcher.find()) {
            voice = matcher.group().replace("推荐", "");
            String[] split = voice.split(",");

            if (split.length > 0) {
                for (int i = 0; i < split.length; i++) {
                    String[] split1 = split[i].split("\\+");
                    result.add(split1[0]);
                }
            }
        }

        return result;
    }

    /**
     * When this activity is on top, the list goes straight to the recommend tab, and the method
     * returns whether the message's inner list is empty. Otherwise it starts this activity with a
     * show-page event naming the recommend page, the list and the message as extras, and returns
     * true.
     */
    public static boolean openRecommend(List<String> idListStr, ChatMessage bean) {
        if (ActivityUtils.getTopActivity() instanceof MainActivity) {
            ((MainActivity) ActivityUtils.getTopActivity()).updateRecommendTab(idListStr);       //更新推荐列表
            return bean.getMessages().isEmpty();
        }

        ActivityUtils.startActivity(BundleBuilder.create()
                .putStringArrayList(eventsKey, SetUtils.newArrayList(new String[]{showPageKey, chatMessageKey}))
                .putString(showPageKey, recommendKey)
                .putStringArrayList(recommendKey, new ArrayList<>(idListStr))
                .putSerializable(chatMessageKey, bean)
                .build(), MainActivity.class);
        return true;
    }

    /**
     * Each page click opens ChatActivity for that cover's work name and does nothing when the name
     * is empty. Every call installs a new adapter, and the banner observes this activity's
     * lifecycle.
     */
    private void setupBanner(final List<WorkCover> list) {
        bannerView.setAdapter(new BannerImageAdapter<WorkCover>(list) {
            @Override
            public void onBindView(BannerImageHolder holder, final WorkCover data, final int position, final int size) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(data.getWorkName())) {
                            ActivityUtils.startActivityForResult(
                                    BundleBuilder.create().putString("StoryName", data.getWorkName()).build(),
                                    ActivityUtils.getTopActivity(),
                                    ChatActivity.class,
                                    REQUEST_CODE_STORY_NAME
                            );
                        }
                    }
                });
                ImageLoader.loadPlaceholder(getContext(), data.getImgUrl(), R.mipmap.pic_banner_default, holder.imageView);
            }
        }).addBannerLifecycleObserver(this).setIndicator(new CircleIndicator(getContext()));
    }

    /**
     * Rebuilds the tab model from scratch. Position 0 is always the recommend list, given a copy
     * of the intent extras, which can hold openRecommend's list under recommendKey. After it come
     * one StoryListFragment2 tab for each label of every group whose type name is 类型, in server
     * order. Tags follow FragmentPagerAdapter's own "android:switcher:<pagerId>:<position>"
     * naming. Example: one 类型 group with labels A and B gives tabs 推荐, A and B at positions 0, 1
     * and 2.
     */
    private void buildTabs(List<TypedLabels> contents) {
        tabs.clear();
        Bundle bundle = BundleBuilder.create().putAll(getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras()).build();
        FragmentBean fragmentBean = new FragmentBean("android:switcher:" + viewPager.getId() + ":0", StoryListFragment.class.getName(), bundle);
        int id = 0;
        TabItem tabItem = new TabItem<>(recommendKey, "推荐", fragmentBean);
        tabs.add(tabItem);
        for (TypedLabels content : contents) {
            if ("类型".equals(content.getTypename())) {
                for (String tag : content.getLabels()) {
                    fragmentBean = new FragmentBean<>("android:switcher:" + viewPager.getId() + ":" + (++id), StoryListFragment2.class.getName(), BundleBuilder.create().putStringArray("Labels", new String[]{tag}).build());
                    tabItem = new TabItem<>(tag, tag, fragmentBean);
                    tabs.add(tabItem);
                }
            }
        }

        // The offscreen limit equals the tab count, so no page is destroyed while swiping between
        // tabs.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getFragments(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Positions map one-to-one onto tabs and are read live, so tabs must not change
                // unless a new adapter is set.
                return FragmentBeanLoader.obtainFragment(getFragments(), tabs.get(position).getThird());
            }
        });
        // setupWithViewPager creates one tab per page from the adapter's page titles. The adapter
        // provides none, so the labels come from the custom views set below.
        tabLayout.removeAllTabs();
        tabLayout.setupWithViewPager(viewPager);     //把ViewPager和TabLayout绑定

        // Added after setupWithViewPager, so that call's initial selection does not reach this
        // listener. getCustomView is null on a tab without a custom view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                setTabSelected(tab.getCustomView());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabUnselected(tab.getCustomView());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setTabSelected(tab.getCustomView());
            }
        });

        // Every tab gets the item_tab layout, the label from tabs at the same index, and
        // unselected styling.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tt = tabLayout.getTabAt(i);
            tt.setCustomView(R.layout.item_tab);

            final View tabView = tt.getCustomView();

            TextView tvWorkType = tabView.findViewById(R.id.tvWorkType);
            tvWorkType.setText(tabs.get(i).getSecond());
            setTabUnselected(tabView);
        }

        // When the pager is at position 0, tab 0 is already selected, so this fires
        // onTabReselected. That call restyles the tab as selected after the loop styled every tab
        // unselected.
        selectTab(0);
    }

    /**
     * setTextSize takes sp by default, so the pixel value of the dimension is converted to sp
     * first.
     */
    public void setTabSelected(View tabView) {
        TextView tvWorkType = tabView.findViewById(R.id.tvWorkType);
        View indicator = tabView.findViewById(R.id.indicator);
        tvWorkType.setTextColor(ContextCompat.getColor(getContext(), R.color.colorQiWuSdkPrimary));
        tvWorkType.setTextSize(ScreenUtils.px2sp(getResources().getDimension(R.dimen.sp_18)));
        indicator.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors setTabSelected with the strong text color, the sp_14 size and the indicator set to
     * GONE, so it takes no space.
     */
    public void setTabUnselected(View tabView) {
        TextView tvWorkType = tabView.findViewById(R.id.tvWorkType);
        View indicator = tabView.findViewById(R.id.indicator);

        tvWorkType.setTextColor(ContextCompat.getColor(getContext(), R.color.text_strong));
        tvWorkType.setTextSize(ScreenUtils.px2sp(getResources().getDimension(R.dimen.sp_14)));
        indicator.setVisibility(View.GONE);
    }

    /**
     * If no tab has the recommend key nothing happens, and if its fragment is not attached the list
     * is not loaded.
     */
    private void updateRecommendTab(List<String> workList) {
        // Posted to the UI thread because it touches fragments and the tab strip.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TabItem recommendTab = findTab(recommendKey);
                if (recommendTab == null) {
                    return;
                }
                StoryListFragment fragment = (StoryListFragment) FragmentBeanLoader.findFragment(getFragments(), (FragmentBean) recommendTab.getThird());
                if (fragment != null) {
                    fragment.loadStories(workList);
                }
                // The tab is selected even when its fragment was not found.
                selectTab(tabs.indexOf(recommendTab));
            }
        });
    }

    private void selectRankTab() {
        selectTab(tabs.indexOf(findTab(rankKey)));
    }

    /**
     * Results are posted to the UI thread. An empty list keeps the current banner adapter but
     * still reports true; an error reports false.
     */
    private void loadBanners(final Consumer<Boolean> callback) {
        QiWuServiceClient.getInstance().fetchBanner(new RequestCallback<List<WorkCover>>() {
            @Override
            public void onError(QiWuError error) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.accept(false);
                    }
                });
            }

            @Override
            public void onSuccess(final List<WorkCover> list) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!list.isEmpty()) {
                            setupBanner(list);
                        }

                        callback.accept(true);
                    }
                });
            }
        });
    }

    private void loadContent(final Consumer<Boolean> callback) {
        // the banner comes with the tabs (and again on retry); its outcome does not decide theirs
        loadBanners(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean flag) {
            }
        });
        // The caller's callback runs once the label request finishes, whichever way it ends.
        loadContentFromServer(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean flag) {
                if (flag) {
                    callback.accept(false);
                } else {
                    callback.accept(false);
                }
            }
        });
    }

    /**
     * On error the toast call runs on the callback's thread, outside the posted block, and then
     * the error child is shown. On success the content child is shown before buildTabs replaces
     * the tabs.
     */
    private void loadContentFromServer(final Consumer<Boolean> callback) {
        QiWuServiceClient.getInstance().fetchTypedLabels(new RequestCallback<List<TypedLabels>>() {
            @Override
            public void onError(QiWuError error) {
                ToastUtils.showShort(error.getInfo());

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_error));
                        callback.accept(false);
                    }
                });
            }

            @Override
            public void onSuccess(final List<TypedLabels> contents) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_content));
                        buildTabs(contents);
                        callback.accept(true);
                    }
                });
            }
        });
    }

    /**
     * onLink opens chat for the map's workName unless it equals the app name, and it submits an
     * invite record whenever workName is non-empty, the app-name case included. An empty map or
     * name does nothing.
     */
    public UMLinkListener linkListener = new UMLinkListener() {
        @Override
        public void onLink(String path, HashMap<String, String> map) {
            LogUtils2.log("友盟onLink " + path + "  " + JsonUtils.toJson2(map));
            if (path.isEmpty()) ;
            if (!map.isEmpty()) {
                String workName = map.get("workName");
                if (!TextUtils.isEmpty(workName)) {
                    if (!workName.equals(ResourceUtils.getString(R.string.app_name))) {
                        showVoiceText(StringUtils.normalize(workName));
                    }
                    QiWuServiceClient.getInstance().submitInviteRecord(map, "1.0.0", new RequestCallback<String>() {
                        @Override
                        public void onError(QiWuError err) {
                        }

                        @Override
                        public void onSuccess(String msg) {
                        }
                    });
                }
            }
        }

        @Override
        public void onInstall(HashMap<String, String> map, Uri uri) {
            LogUtils2.log(JsonUtils.toJson2(map));
            if (map.isEmpty()) ;
            if (uri != null && !uri.toString().isEmpty()) {
                MobclickLink.handleUMLinkURI(getContext(), uri, linkListener);
            }
        }

        @Override
        public void onError(String error) {
            LogUtils2.log("友盟 onError " + error);
        }
    };

    /**
     * Chat callback: opens ChatActivity for the given name from the top activity, with the request
     * code that lets onActivityResult show an ad.
     */
    @Override
    public void showVoiceText(String text) {
        ActivityUtils.startActivityForResult(
                BundleBuilder.create().putString("StoryName", text).build(),
                ActivityUtils.getTopActivity(),
                ChatActivity.class,
                REQUEST_CODE_STORY_NAME
        );
    }

    @Override
    public void showNpcText(String text) {
    }

    /**
     * Checks in order. Text containing 推荐 selects tab 0 and loads the names parsed from it.
     * Otherwise, unless it contains 没有更多作品, text with 收藏 opens favourites and text with 存档 opens
     * history. Text holding both 推荐 and 收藏 only touches the recommend tab.
     */
    @Override
    public void showUserText(String text) {
        if (text.contains("推荐")) {
            tabLayout.selectTab(tabLayout.getTabAt(0));
            // Found by FragmentPagerAdapter's tag for position 0, the tag buildTabs gives the
            // recommend bean; it is null before that page is created.
            StoryListFragment recommendFragment = (StoryListFragment) FragmentUtils.findFragment(getFragments(), "android:switcher:" + viewPager.getId() + ":0");
            if (recommendFragment != null) {
                recommendFragment.loadStories(parseRecommendNames(text));
            }
        } else if (!text.contains("没有更多作品")) {
            if (text.contains("收藏")) {
                ActivityUtils.startActivity(StoryFavouriteActivity.class);
            } else if (text.contains("存档")) {
                ActivityUtils.startActivity(StoryHistoryActivity.class);
            }
        }
    }

    @Override
    public void onStoryClick(WorkItem bean) {
        ActivityUtils.startActivityForResult(
                BundleBuilder.create().putString("StoryName", bean.getWorkName()).build(),
                ActivityUtils.getTopActivity(),
                ChatActivity.class,
                REQUEST_CODE_STORY_NAME
        );
    }

    /**
     * Undoes the registrations made in initViews, using the same listener instances.
     */
    @Override
    public void releaseResources() {
        super.releaseResources();
        CountdownManager.stop();
        QiWuServiceClient.getInstance().removeUserInfoListener(sessionListener);
        ConfigRegistry.getInstance().removeListener("/App/IsMute", muteListener);
    }

    /**
     * Has a side effect: the first call stores false, so only that call returns true until app
     * data is cleared. commit writes synchronously.
     */
    public boolean isFirstInstall() {
        SharedPreferences sp = getContext().getSharedPreferences("First_Installation", Context.MODE_PRIVATE);//私有数据
        boolean isFirstInstall = sp.getBoolean("key_Has_Get_InstallParams", true);
        if (isFirstInstall) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("key_Has_Get_InstallParams", false);
            editor.commit();
        }
        return isFirstInstall;
    }

    /**
     * Only a chat result with code 10002, storyHasAd set and a non-empty workname leads to an ad
     * lookup, and the returned ad is shown over this activity. Every result, matched or not, is
     * then passed to the share SDK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_STORY_NAME && resultCode == 10002) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                boolean storyHasAd = bundle.getBoolean("storyHasAd", false);
                if (storyHasAd) {
                    String workname = bundle.getString("workname", "");

                    if (!TextUtils.isEmpty(workname)) {
                        AdInfoManager.getInstance().queryAdInfo(this, workname, new AdInfoManager.AdResultCallback<AbstractAdLoader>() {
                            @Override
                            public void onSuccess(AbstractAdLoader item) {
                                LogUtils2.log("进入插屏广告 ");
                                item.showAd(MainActivity.this, null, new AbstractAdLoader.AdCallback() {
                                    @Override
                                    public void onAdLoaded(AdData2 adData, QiWuError error) {
                                        LogUtils2.log("广告接口报错 " + error);

                                    }

                                    @Override
                                    public void onAdFailed(AdData2 adData) {

                                    }

                                    @Override
                                    public void onAdDismissed() {

                                    }
                                });
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                }


            }
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that handleDeepLink, and buildTabs on a later reload, read the
        // new intent's data and extras.
        setIntent(intent);
        handleDeepLink();
        MobclickLink.handleUMLinkURI(this, intent.getData(), linkListener);
        PushManager.getInstance().handleIntent(intent);
        // openRecommend's list, when it brings this screen back
        if (intent.hasExtra(recommendKey) && findTab(recommendKey) != null) {
            updateRecommendTab(intent.getStringArrayListExtra(recommendKey));
        }
    }
}
