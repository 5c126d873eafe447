/*
 * Runs the chat screen for one story: it loads the story's intro and details, seeds the chat list
 * with an intro card, starts the story's session, and then shows speech recognition, understanding
 * and speech playback results as they arrive through sessionListener. Setup runs in a fixed chain:
 * initViews calls loadStory, loadStoryInfo builds the intro card, loadStoryDetail seeds the list
 * and fills the title bar, then sendStartMessage opens the dialogue. Voice and keyboard input are
 * gated by the readyStates and inputModeStates maps: updateInputState redraws the idle voice UI,
 * and startVoiceInput starts listening, only when every flag in the matching map is true.
 * Listeners, wake-up and ad events are registered in onVisible and removed in markInactive. The
 * top area holds either an ad in container or the plot background image in plotImage, chosen by
 * the ad loader's priority.
 */
package com.renberia.app.module.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.ad.AdInfoManager;
import com.dravavio.addata.abstractClass.AbstractAdLoader;
import com.dravavio.addata.abstractClass.AdData2;
import com.dravavio.commondialog.dialog.NormalDialog;
import com.dravavio.commondialog.dialog.base.BaseDialog;
import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.Dialogue;
import com.dravavio.qiwuentity.Npc;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.StoryInfo;
import com.dravavio.qiwuentity.TelePrompter;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwusession.AudioStreamSession;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.qiwusession.VoiceWakeupManager;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwuservice.RequestCallback;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.registry.EntryListener;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.ActivityUtils;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.BundleBuilder;
import com.dravavio.tool.utils.CollectionUtils;
import com.dravavio.tool.utils.KeyboardUtils;
import com.dravavio.tool.utils.LogUtils;
import com.dravavio.tool.utils.PermissionUtils;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.SpHelper;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.utils.countdown.CountdownManager;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.ratioimageview.RatioImageView;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.dravavio.widget.statelayout.StateLayout;
import com.dravavio.widget.universeview.UniverseView;
import com.renberia.app.App;
import com.renberia.app.R;
import com.renberia.app.base.BaseActivity;
import com.renberia.app.base.BindView;
import com.renberia.app.entity.TeleprompterBean;
import com.renberia.app.manager.AppCodeManager;
import com.renberia.app.manager.RewardManager;
import com.renberia.app.manager.reporte.ReportedActionManager;
import com.renberia.app.module.SessionGlobal;
import com.renberia.app.module.story.activity.StoryDetailActivity;
import com.renberia.app.module.user.activity.UserSettingActivity;
import com.renberia.app.utils.BookActionLogger;
import com.renberia.app.utils.MicPermissionHelper;
import com.renberia.app.utils.SoftInputAdjuster;
import com.renberia.app.utils.SoundPlayer;
import com.renberia.app.widget.RatioView;
import com.renberia.app.widget.TeleprompterView;
import com.renberia.app.widget.TitleBar;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity implements ChatCallbacks.VoiceTriggerListener, ChatFragment.ClickAction {

    /**
     * Bundle key for the story name; readArguments reads it, openStoryChat writes it, and the
     * title bar and menu pass it on to StoryDetailActivity.
     */
    public static final String KEY_STORY_NAME = "StoryName";
    private final static String TAG = "ChatActivity";
    @BindView(id = R.id.inputConfirmView)
    public View inputConfirmView;
    @BindView(id = R.id.toVoiceModeView)
    public View toVoiceModeView;
    /**
     * Mirrors the "/App/IsMute" config entry; its enabled flag separates user toggles, which are
     * written back to the config, from programmatic updates, which are not.
     */
    @BindView(id = R.id.muteCheckedView)
    public CompoundButton muteCheckedView;
    /**
     * Ad container; it takes the place of plotImage when the ad loader's priority is above 30.
     */
    @BindView(id = R.id.container)
    public RatioView container;
    @BindView(id = R.id.ivHintHelp)
    public View ivHintHelp;
    @BindView(id = R.id.tvHintHelpContent)
    public TextView tvHintHelpContent;
    @BindView(id = R.id.stateHintListen)
    public TextView stateHintListen;
    /**
     * Teleprompter strip that shows recommended replies; tapping one sends it as user text.
     */
    @BindView(id = R.id.fvHintContent)
    public TeleprompterView fvHintContent;
    @BindView(id = R.id.clChatHint)
    public View clChatHint;
    @BindView(id = R.id.clChatHintShadow)
    public View clChatHintShadow;
    /**
     * Read from the launch bundle in readArguments; every story API request in this class is keyed
     * by it.
     */
    public String storyName;//作品名称
    /**
     * Latest story detail from onVisible or loadStoryDetail; the favourite menu and the favourite
     * event read and update its flag, so it is null until one of those requests succeeds.
     */
    public StoryInfo storyInfo;
    /**
     * Set only in onVisible when the queried loader has enableCache; while it is null, ad refresh,
     * scheduling and interstitials all return early.
     */
    public AbstractAdLoader adLoader;//广告加载器
    /**
     * Idle countdown created by countdownListener; it is cancelled when speech recognition returns
     * a result and in markInactive.
     */
    public CountDownTimer countdownTimer;
    /**
     * Intro card built in loadStoryInfo; loadStoryDetail and the restart event put it back as the
     * only list item.
     */
    private Dialogue currentDialogue;
    /**
     * Story detail used by ChatAdapter to draw the intro card's cover, title, author and tags.
     */
    private StoryInfo storyInfoCache;
    @BindView(id = R.id.stateLayout)
    public StateLayout stateLayout;
    @BindView(id = R.id.errorView)
    public UniverseView errorView;
    @BindView(id = R.id.refreshLoadView)
    public RefreshLoadView refreshLoadView;
    @BindView(id = R.id.chatRecyclerView)
    public RecyclerView chatRecyclerView;
    @BindView(id = R.id.plotImage)
    public ImageView plotImage;
    @BindView(id = R.id.voiceModeLayout)
    public View voiceModeLayout;
    @BindView(id = R.id.stateHintText)
    public TextView stateHintText;
    @BindView(id = R.id.stateImage)
    public ImageView stateImage;
    @BindView(id = R.id.keyboardModeLayout)
    public View keyboardModeLayout;
    @BindView(id = R.id.inputLayout)
    public View inputLayout;
    @BindView(id = R.id.posView)
    public View posView;
    @BindView(id = R.id.chat_box)
    public View chatBox;

    @BindView(id = R.id.screen_chat_box)
    public ViewGroup screenChatBox;

    @BindView(id = R.id.toKeyboardModeView)
    public View toKeyboardModeView;
    @BindView(id = R.id.clickInputView)
    public View clickInputView;


    @BindView(id = R.id.inputView)
    public EditText inputView;

    /**
     * 加载文本数据
     *
     * @param json 数据
     */
    private void loadTeleprompterData(String json) {
        // Parsing runs on the cached pool; a non-empty list switches the hint area to state 1 and
        // feeds the teleprompter, while null or an empty list falls back to state 0.
        ThreadUtils.getCachedPool().execute(new Runnable() {
            @Override
            public void run() {
                List<TeleprompterBean> list2 = JsonUtils.fromJsonList(json, TeleprompterBean.class);
                if (list2 != null && list2.size() > 0) {
                    updateTeleprompterState(1);
                    fvHintContent.setRecommendMsgData(list2);
                } else {
                    updateTeleprompterState(0);
                }
            }
        });
    }

    /**
     * 获取组件在屏幕上的Y坐标
     */
    private int getViewScreenY(View view) {
        // location[1] is the view's top on screen; loadAdWithLink treats a value above 0 as the ad
        // not being covered by the keyboard.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * 进入作品会话(正常聊天页面)，已在同一作品的聊天页时不再打开
     *
     * @param storyName 故事名
     */
    public static boolean openStoryChat(String storyName, ChatMessage message) {
        // Returns false without starting anything when the top activity is already a chat for the
        // same story; when StoryDetailActivity is on top it returns true without starting a chat
        // either.
        if (ActivityUtils.getTopActivity() instanceof ChatActivity && TextUtils.equals(storyName, ((ChatActivity) ActivityUtils.getTopActivity()).storyName)) {
            return false;
        }
        if (ActivityUtils.getTopActivity() instanceof StoryDetailActivity) {
            return true;
        }
        Bundle data = BundleBuilder.create().putString(KEY_STORY_NAME, storyName).build();
        ActivityUtils.startActivity(data, ChatActivity.class);
        return true;
    }

    /**
     * 文本求助
     */
    private void initHelpHint() {
        //文本求助语音开关控制
        if (!AppCodeManager.Companion.getInstance().isCanShowTeleprompterHelp()) {
            // With teleprompter help turned off in the app config, both the help icon and its text
            // stay hidden.
            tvHintHelpContent.setVisibility(View.GONE);
            ivHintHelp.setVisibility(View.GONE);
        } else {
            tvHintHelpContent.setVisibility(View.VISIBLE);
            ivHintHelp.setVisibility(View.VISIBLE);
            // The tips text comes from the teleprompter config; when the config, its tips or the
            // text are missing or empty, the text view keeps whatever the layout gave it.
            String text = "";
            if (AppCodeManager.Companion.getInstance().getTeleprompterConfig() != null) {
                TelePrompter teleprompterConfig = AppCodeManager.Companion.getInstance().getTeleprompterConfig();
                if (teleprompterConfig.getConfig() != null && teleprompterConfig.getConfig().getTips() != null) {
                    text = teleprompterConfig.getConfig().getTips().getTips();
                }
            }
            if (!TextUtils.isEmpty(text)) {
                tvHintHelpContent.setText(text);
            }
            // Persisted flag, default true, that remembers whether the help text was last shown;
            // updateTeleprompterState reads the same key.
            boolean isCanShowHelpContent = SpHelper.getInstance().getBoolean("isCanShowHelpContent", true);
            tvHintHelpContent.setVisibility(isCanShowHelpContent ? View.VISIBLE : View.GONE);
            // Shared by the icon and the text so a tap on either toggles the text and stores the
            // new choice.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tvHintHelpContent.getVisibility() == View.VISIBLE) {
                        tvHintHelpContent.setVisibility(View.GONE);
                        SpHelper.getInstance().put("isCanShowHelpContent", false);
                    } else {
                        tvHintHelpContent.setVisibility(View.VISIBLE);
                        SpHelper.getInstance().put("isCanShowHelpContent", true);
                    }
                }
            };
            ivHintHelp.setOnClickListener(onClickListener);
            tvHintHelpContent.setOnClickListener(onClickListener);
        }
    }

    /**
     * 加载详情
     */
    private void loadStoryInfo(final Runnable then) {
        //拉取故事详情
        QiWuServiceClient.getInstance().getQiWuApi().getWorkDetail(storyName, new RequestCallback<StoryInfo>() {
            // Builds the intro card from the story's intro with the brief speaker type and caches
            // the detail for ChatAdapter before handing control back on the UI thread.
            @Override
            public void onSuccess(StoryInfo result) {
                LogUtils.d(TAG, "storyInfo:" + result);
                currentDialogue = new Dialogue();
                currentDialogue.setSpeakerType(Dialogue.SPEAKER_BRIEF);
                storyInfoCache = result;
                currentDialogue.setText(storyInfoCache.getIntro());
                ThreadUtils.runOnUiThread(then);
            }

            @Override
            public void onError(QiWuError error) {
                // A failed request still runs the continuation, so detail loading goes ahead and
                // the list starts without a new intro card.
                ThreadUtils.runOnUiThread(then);
            }
        });
    }

    /**
     * 加载作品：先取简介（loadStoryInfo），再加载详情（loadStoryDetail 把简介卡片放在列表顶部）
     */
    private void loadStory() {
        // Chained so currentDialogue is set before loadStoryDetail seeds the list with it; the
        // result callback here ignores the outcome.
        loadStoryInfo(new Runnable() {
            @Override
            public void run() {
                loadStoryDetail(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean data) {
                    }
                });
            }
        });
    }

    /**
     * NPC头像，按名字（即其台词的 speakerInfo）
     */
    private void loadNpcImages() {
        // The result is a JSON object mapping each NPC name to its image URL; entries go into
        // npcMap on the UI thread, where ChatAdapter and onTtsIndex look them up by speakerInfo.
        QiWuServiceClient.getInstance().getQiWuApi().getNpcImages(storyName, new RequestCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A result that does not parse as JSON leaves npcMap unchanged, and no adapter
                // refresh is issued here, so rows already drawn keep what they showed.
                try {
                    final JSONObject images = new JSONObject(result);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Iterator<String> it = images.keys(); it.hasNext(); ) {
                                String name = it.next();
                                npcMap.put(name, new Npc(name, images.optString(name)));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(QiWuError error) {
            }
        });
    }

    /**
     * 结束聊天
     */
    private void finishChat() {
        finish();
    }

    private void handleAdData(AdData2 bean) {
        // The data is kept before the null check so loadAdWithLink can reschedule from it later
        // even while no loader is present.
        currentAdData = bean;
        if (null == adLoader) {
            return;
        }
        // Refresh type 0 means timed refresh: the interval string is in milliseconds and is
        // divided down to seconds, so "30000" schedules refreshAd once after 30 seconds; the other
        // refresh types schedule nothing here.
        if (bean.getRefreshType() == 0) {
            if (!TextUtils.isEmpty(bean.getRefreshInterval())) {
                LogUtils.e("进入时间刷新广告" + (Integer.parseInt(bean.getRefreshInterval()) / 1000));
                // The countdown id is this class's name, which lets releaseResources and the
                // bot-trigger ad event cancel it with cancelMatching.
                CountdownManager.schedule(ChatActivity.class.getName() + "", System.currentTimeMillis(), Integer.parseInt(bean.getRefreshInterval()) / 1000, 1, new CountdownManager.CountdownCallback() {
                    @Override
                    public void onFinish() {
                        refreshAd();
                    }

                    @Override
                    public void onTick(String id, Long totalDuration, Integer interval, Integer remainTimes, Long remainDuration) {
                    }
                });
            } else {
                LogUtils.e("进入通用广告不存在时间参数");
            }
        } else if (bean.getRefreshType() == 1) {
            LogUtils.e("");

        } else if (bean.getRefreshType() == 2) {

        }
    }

    /**
     * 输入问题
     */
    private void sendUserText(String text) {
        // Text must be non-null; blank or whitespace-only input is dropped before anything is
        // stopped.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // Appends the lines still waiting in the playback queue before stopTts, so they are not
        // lost from the list when playback is cut off.
        restoreSessionMessages();
        SessionManager2.getInstance().stopTts();
        // Replaces a pending partial-recognition bubble, if one is shown, with the typed text;
        // otherwise it appends the text.
        getChatAdapter().replacePendingOrAdd(new Dialogue(text, null, null, Dialogue.SPEAKER_USER, QiWuServiceClient.getInstance().getCurrentUserId()));
        inputView.setText("");
        // In mute mode no speech is played, so the reply is taken from the session by the
        // interceptor and written into the list directly; otherwise startNlu is used and the reply
        // arrives through sessionListener and playback.
        if (ConfigRegistry.getInstance().getBoolean("/App/IsMute", false)) {//静音模式
            SessionManager2.getInstance().startNluSession(text, new SessionManager2.Interceptor() {
                @Override
                public SessionManager2.InterceptResult intercept(SessionManager2.SessionType sessionType, Map<SessionManager2.SessionType, Object> sessionTypeObjectMap) {
                    ChatMessage message = (ChatMessage) sessionTypeObjectMap.get(sessionType);
                    // The global session handler gets the first look; if it claims the result,
                    // that result is returned and this screen adds nothing.
                    SessionManager2.InterceptResult taken = SessionGlobal.SessionEvents.sessionHandler.intercept(sessionType, sessionTypeObjectMap);
                    if (SessionManager2.InterceptResult.isIntercepted(taken)) {
                        return taken;
                    }
                    chatRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (message != null) {
                                    JSONObject root = new JSONObject(message.getIntentData());
                                    // Any pageStatus other than 3 marks the story page as ended;
                                    // the next completed playback or wake-up then closes the
                                    // screen through finishChat.
                                    if (root.has("pageStatus") && root.optInt("pageStatus") != 3) {
                                        pageEnded = true;
                                    }
                                    LogUtils.d(TAG, "onUnderstandResult  root:" + root);
                                    JSONArray recommendMsgList = root.optJSONArray("recommendMsgList");
                                    if (recommendMsgList != null) {
                                        loadTeleprompterData(recommendMsgList.toString());
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A null message still lets the teleprompter step above fail quietly
                            // inside the try, and then nothing is added to the list.
                            if (message == null) {
                                return;
                            }
                            List<Dialogue> messages = message.getMessages();
                            for (Dialogue dialogue : messages) {
                                getChatAdapter().addMessage(dialogue);
                            }

                        }
                    });
                    // Returning an intercepted result after posting the UI work keeps the
                    // session's default handling from running for this message.
                    return new SessionManager2.InterceptResult(true);
                }
            }, new SessionManager2.SessionListenerAdapter());
        } else {
            SessionManager2.getInstance().startNlu(text);
        }
    }

    /**
     * 刷新广告
     */
    private void refreshAd() {
        // Refresh with no link lets the ad loader use its defaults.
        loadAdWithLink(null);
    }

    /**
     * 传入链接刷新广告
     */
    private void loadAdWithLink(String s) {
        LogUtils.e("");
        // No ad is loaded in landscape, which is the full-screen chat orientation.
        if (isLandscape()) {
            LogUtils.e("");
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (null == adLoader) {
                    return;
                }
                // Priorities above 30 outrank the plot background image, so the ad container
                // replaces it before loading.
                if (adLoader.getPriority() > 30) {
                    if (plotImage.getVisibility() == View.VISIBLE) {
                        plotImage.setVisibility(View.GONE);
                    }
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
                LogUtils.e("");
                // A load happens only when the container is visible, the screen is resumed and the
                // container's top is on screen; the other two cases reschedule the timer from the
                // last ad data instead.
                if (container.getVisibility() == View.VISIBLE) {
                    if (resumed) {
                        LogUtils.e("当前广告高度 " + getViewScreenY(container));
                        if (getViewScreenY(container) > 0) {
                            LogUtils.e("前台进行广告刷新 倒计时刷新");
                            //保存列表位置，广告加载后恢复
                            final Parcelable listState = chatRecyclerView.getLayoutManager().onSaveInstanceState();
                            adLoader.loadAdWithDefaults(ChatActivity.this, null, s, container, screenChatBox, new AbstractAdLoader.AdCallback() {
                                @Override
                                public void onAdDismissed() {
                                    //滚动到最后一个位置
                                    chatRecyclerView.scrollToPosition(getChatAdapter().getItems().size() - 1);

                                }

                                @Override
                                public void onAdLoaded(AdData2 data, QiWuError qiWuError) {
                                    // Loaded data goes through handleAdData, which stores it and
                                    // schedules the next timed refresh.
                                    LogUtils.e("" + qiWuError);
                                    if (null != data) {
                                        handleAdData(data);
                                    }
                                }

                                @Override
                                public void onAdFailed(AdData2 data) {
                                    // The failure data's link is kept in adLink, which the
                                    // bot-trigger enter event opens in a browser; without a link
                                    // adLink is cleared.
                                    if (!TextUtils.isEmpty(data.getLink())) {
                                        adLink = data.link;
                                    } else {
                                        adLink = "";
                                    }
                                    handleAdData(data);
                                    if (chatRecyclerView != null) {
                                        chatRecyclerView.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Restores the saved scroll position once the view
                                                // has processed the layout change.
                                                ThreadUtils.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        chatRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
                                                    }
                                                });

                                            }
                                        });

                                    }
                                }
                            });
                        } else {
                            LogUtils.e("广告被输入法遮挡 不进行倒计时刷新");
                            if (currentAdData != null) {
                                handleAdData(currentAdData);
                            }
                        }
                    } else {
                        LogUtils.e("进入后台不进行广告刷新 倒计时刷新");
                        if (currentAdData != null) {
                            handleAdData(currentAdData);
                        }

                    }
                }

            }
        });

    }

    /**
     * Chooses between the ad and the plot image for each understanding result; a result that is
     * not a JSON object is swallowed by the catch.
     */
    private void handlePlotImage(ChatMessage message) {
        try {
            JSONObject root = new JSONObject(message.getIntentData());
            String plotImgUrl = root.optString("plotImgUrl");
            LogUtils.e(plotImgUrl + "");
            if (!TextUtils.isEmpty(plotImgUrl)) {
                // A plot image URL is present: priority 40 shows the ad, while priority 30 or a
                // missing loader shows the image, as the inline comment's fixed background
                // priority of 30 implies.
                if (adLoader != null && adLoader.getPriority() > 30) {
                    /**
                     * 如果大于背景图固定的30 统一加载广告
                     */
                    LogUtils.e("广告信息不为空 广告优先级 " + adLoader.getPriority() + "  " + adLoader.getTriggerMode());
                    if (plotImage.getVisibility() == View.VISIBLE) {
                        plotImage.setVisibility(View.GONE);
                    }
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                    }
                    // Trigger mode 2 ties ad refreshes to dialogue turns, so each result with this
                    // mode reloads the ad.
                    if (adLoader.getTriggerMode() == 2) {
                        LogUtils.e("对话轮数加载广告");
                        refreshAd();
                    }

                } else {
                    //加载背景图
                    LogUtils.e("背景图片不为空 广告优先级不足 使用背景图");
                    // Hides the ad container and loads the plot image in its place.
                    if (container.getVisibility() == View.VISIBLE) {
                        container.setVisibility(View.GONE);
                    }
                    if (plotImage.getVisibility() != View.VISIBLE) {
                        plotImage.setVisibility(View.VISIBLE);
                    }
                    ImageLoader.loadUrl(getContext(), plotImgUrl, plotImage);
                }

            } else {
                LogUtils.e("没有背景图 加载广告");
                // With no plot image, the ad is refreshed per turn only under trigger mode 2;
                // other modes rely on the timer.
                if (adLoader != null) {
                    if (adLoader.getTriggerMode() == 2) {
                        LogUtils.e("对话中刷新广告");
                        refreshAd();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1 while recommended replies are shown in the teleprompter, 0 otherwise; refreshVoiceState
     * and onTtsIndex use it to hide hints that would overlap.
     */
    private int teleprompterState = 0;

    private void updateTeleprompterState(int state) {
        // The field is set on the calling thread, which may be the pool thread from
        // loadTeleprompterData, while view changes are posted to the main handler.
        teleprompterState = state;
        ThreadUtils.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // State 1 shows the hint strip and hides the tap-to-type view; the keyboard toggle
                // shows only in mute mode, and help visibility follows the app config and the
                // stored help flag.
                if (state == 1) {
                    clChatHint.setVisibility(View.VISIBLE);
                    clChatHintShadow.setVisibility(View.INVISIBLE);
                    clickInputView.setVisibility(View.GONE);
                    if (ConfigRegistry.getInstance().getBoolean("/App/IsMute", false)) {
                        toKeyboardModeView.setVisibility(View.VISIBLE);
                    } else {
                        toKeyboardModeView.setVisibility(View.GONE);
                    }

                    if (!AppCodeManager.Companion.getInstance().isCanShowTeleprompterHelp()) {
                        tvHintHelpContent.setVisibility(View.GONE);
                        ivHintHelp.setVisibility(View.GONE);
                    } else {
                        ivHintHelp.setVisibility(View.VISIBLE);
                        boolean isCanShowHelpContent = SpHelper.getInstance().getBoolean("isCanShowHelpContent", true);
                        tvHintHelpContent.setVisibility(isCanShowHelpContent ? View.VISIBLE : View.GONE);
                    }
                } else {
                    // State 0 hides the hint strip and help, always offers the keyboard toggle,
                    // and shows the tap-to-type view only in mute mode.
                    clChatHint.setVisibility(View.INVISIBLE);
                    clChatHintShadow.setVisibility(View.GONE);
                    tvHintHelpContent.setVisibility(View.GONE);
                    ivHintHelp.setVisibility(View.GONE);
                    toKeyboardModeView.setVisibility(View.VISIBLE);
                    if (ConfigRegistry.getInstance().getBoolean("/App/IsMute", false)) {
                        clickInputView.setVisibility(View.VISIBLE);
                    } else {
                        clickInputView.setVisibility(View.GONE);
                    }
                }

            }
        });

    }

    /**
     * Opens the story's dialogue: in mute mode the story name is sent as understanding text and
     * the reply is added to the list by the interceptor; otherwise only BookActionLogger is called
     * with the name.
     */
    public void sendStartMessage(String workName) {
        if (ConfigRegistry.getInstance().getBoolean("/App/IsMute", false)) {
            SessionManager2.getInstance().startNluSession("" + workName, new SessionManager2.Interceptor() {
                @Override
                public SessionManager2.InterceptResult intercept(SessionManager2.SessionType sessionType, Map<SessionManager2.SessionType, Object> sessionTypeObjectMap) {
                    ChatMessage message = (ChatMessage) sessionTypeObjectMap.get(sessionType);
                    SessionManager2.InterceptResult taken = SessionGlobal.SessionEvents.sessionHandler.intercept(sessionType, sessionTypeObjectMap);
                    if (SessionManager2.InterceptResult.isIntercepted(taken)) {
                        return taken;
                    }
                    // Unlike sendUserText, this interceptor uses message without a null check and
                    // does not read pageStatus or recommendations.
                    chatRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            List<Dialogue> messages = message.getMessages();
                            for (Dialogue dialogue : messages) {
                                getChatAdapter().addMessage(dialogue);
                            }
                        }
                    });
                    return new SessionManager2.InterceptResult(true);
                }
            }, new SessionManager2.SessionListenerAdapter());
        } else {
            BookActionLogger.logItemEventB(workName);
        }
    }

    public ChatAdapter getChatAdapter() {
        return chatAdapter;
    }

    /**
     * Picks the intro-card, NPC and user layouts for the three view types of ChatHistoryAdapter
     * and fills each row in bindItem.
     */
    public class ChatAdapter extends ChatHistoryAdapter {
        @Override
        public Object getSystemLayout() {
            return R.layout.item_chat_brief;
        }

        @Override
        public Object getOtherLayout() {
            return R.layout.item_chat_he;
        }

        @Override
        public Object getSelfLayout() {
            return R.layout.item_chat_i;
        }

        public void addItemAtTop(Dialogue item) {
            addItemAt(0, item);
        }

        @SuppressLint("")
        @Override
        public void bindItem(CommonViewHolder holder, Dialogue item, int position) {
            // NPC rows look up npcMap by speakerInfo; without an entry the row shows the default
            // avatar and the raw speaker name.
            if (holder.getViewType() == otherViewType) {
                Npc npc = npcMap.get(item.getSpeakerInfo());
                if (npc == null) {
                    holder.getImageView(R.id.avatarView).setImageResource(R.mipmap.ic_default_npc);
                    holder.getTextView(R.id.nameView).setText(item.getSpeakerInfo());
                } else {
                    ImageLoader.loadPlaceholder(getContext(), npc.getNpcHeaderUrl(), R.mipmap.ic_default_npc, holder.getImageView(R.id.avatarView));
                    holder.getTextView(R.id.nameView).setText(npc.getNpcName());
                }
            } else if (holder.getViewType() == systemViewType) {
                // The intro card draws only the text when storyInfoCache is still null, for
                // example when loadStoryInfo failed.
                RatioImageView viewById = (RatioImageView) holder.getView(R.id.ivInfoPrice);
                if (storyInfoCache != null) {

                    StoryInfo storyInfo = storyInfoCache;
                    ImageLoader.loadPlaceholder(getContext(), storyInfo.getImage(), R.mipmap.pic_story_default, viewById);
                    holder.getTextView(R.id.tvTitle).setText(storyInfo.getWorkName());
                    holder.getTextView(R.id.tvAuthor).setText("" + storyInfo.getAuthorName());
                    StringBuilder stringBuilder = new StringBuilder();
                    List<String> labels = storyInfo.getLabels();
                    // Joins the labels with " | ", so ["A", "B", "C"] becomes "A | B | C".
                    for (int i = 0; i < labels.size(); i++) {
                        String s = labels.get(i);
                        if (i == 0) {
                            stringBuilder.append(s);
                        } else {
                            stringBuilder.append(" | ").append(s);
                        }
                    }
                    holder.getTextView(R.id.tvTag).setText(stringBuilder.toString());
                }
                // Six leading spaces indent the intro paragraph.
                holder.getTextView(R.id.tvChatBrief).setText("      " + item.getText());
            } else {
                // Any other view type is drawn as the current user with their photo and nickname.
                UserInfo userInfo = QiWuServiceClient.getInstance().getCurrentUser();
                ImageLoader.loadPlaceholder(getContext(), userInfo.getPhotoName(), R.mipmap.ic_default_npc, holder.getImageView(R.id.avatarView));
                holder.getTextView(R.id.nameView).setText(userInfo.getNickName());
            }
            // The intro card fills its text above, so only chat rows set contentView here.
            if (holder.getViewType() != systemViewType) {
                holder.getTextView(R.id.contentView).setText(item.getText());
            }
        }
    }

    public ChatAdapter chatAdapter = new ChatAdapter();

    /**
     * Splits a playback queue into played and unplayed parts at currentIndex: with five items and
     * index 2, old holds items 0 to 2 and newList items 3 and 4; an index below 0 puts everything
     * in newList; currentIndex must be below dialogues.size() or subList throws.
     */
    public Pair<List<Dialogue>, List<Dialogue>> splitDialogues(List<Dialogue> dialogues, int currentIndex) {
        List<Dialogue> old = new ArrayList<>();
        List<Dialogue> newList = new ArrayList<>();

        if (currentIndex < 0) {
            newList.addAll(dialogues);
        } else {
            old.addAll(dialogues.subList(0, currentIndex + 1));
            newList.addAll(dialogues.subList(currentIndex + 1, dialogues.size()));
        }

        return new Pair<>(old, newList);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Redraws the idle voice area for the current mute setting and rebinds what a tap on it does.
     */
    public void refreshVoiceState() {
        LogUtils.d("teleprompterState:" + teleprompterState);
        // Mute mode hides the voice status and shows the teleprompter and keyboard toggle; the
        // tap-to-type view shows only when no recommendations are up, and a tap on the voice area
        // opens the keyboard.
        if (ConfigRegistry.getInstance().getBoolean("/App/IsMute", false)) {
            stateImage.setVisibility(View.GONE);
            stateHintText.setVisibility(View.GONE);
            stateHintListen.setVisibility(View.GONE);
            fvHintContent.setVisibility(View.VISIBLE);
            toKeyboardModeView.setVisibility(View.VISIBLE);
            if (teleprompterState == 1) {
                clickInputView.setVisibility(View.GONE);
            } else {
                clickInputView.setVisibility(View.VISIBLE);
            }
            voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toKeyboardModeView.performClick();
                }
            });

        } else {
            // Voice mode shows the wake prompt and NPC icon, hides the listen hint and keyboard
            // toggle while recommendations are up, and a tap on the voice area starts listening.
            stateImage.setVisibility(View.VISIBLE);
            if (teleprompterState == 1) {
                toKeyboardModeView.setVisibility(View.GONE);
            } else {
                toKeyboardModeView.setVisibility(View.VISIBLE);
            }
            clickInputView.setVisibility(View.GONE);
            stateImage.setImageResource(R.mipmap.ic_default_npc);
            stateHintText.setVisibility(View.VISIBLE);
            if (teleprompterState == 1) {
                stateHintListen.setVisibility(View.GONE);
            } else {
                stateHintListen.setVisibility(View.VISIBLE);
            }
            fvHintContent.setVisibility(View.GONE);
            stateHintText.setText("请对我说“你好晓悟”\n或点击头像唤醒我");
            stateHintListen.setText("请对我说“你好晓悟”或点击头像唤醒我");
            // dialogueState is passed to ChatFragment when full-screen chat opens, so it tells
            // that view which stage the dialogue is in.
            dialogueState = "canBeginAsr";
            voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVoiceInput();
                }
            });
        }
    }

    /**
     * Called for each queued line as it starts playing: it shows the speaker's avatar and "name: "
     * header and appends the line, so the list grows in step with speech; currentIndex must be a
     * valid index into currentQueue.
     */
    public void onTtsIndex(List<Dialogue> currentQueue, int currentIndex) {
        Dialogue dialogue = currentQueue.get(currentIndex);
        Npc npc = npcMap.get(dialogue.getSpeakerInfo());
        fvHintContent.setVisibility(View.GONE);
        if (teleprompterState == 1) {
            stateHintListen.setVisibility(View.GONE);
        } else {
            stateHintListen.setVisibility(View.VISIBLE);
        }
        stateHintText.setVisibility(View.VISIBLE);
        if (npc == null) {
            stateImage.setImageResource(R.mipmap.ic_default_npc);
            // An unknown speaker gets the default avatar and their raw name, or an empty header
            // when there is no speaker at all.
            if (dialogue.getSpeakerInfo() == null) {
                stateHintText.setText("");
                stateHintListen.setText("");
            } else {
                stateHintText.setText(dialogue.getSpeakerInfo() + ": ");
                stateHintListen.setText(dialogue.getSpeakerInfo() + ": ");
            }
        } else {
            ImageLoader.loadPlaceholder(getContext(), npc.getNpcHeaderUrl(), R.mipmap.ic_default_npc, stateImage);
            stateHintText.setText(npc.getNpcName() + ": ");
            stateHintListen.setText(npc.getNpcName() + ": ");
        }

        getChatAdapter().addMessage(dialogue);
    }

    public void switchToKeyboardMode() {
        // Setting "InputMode" to false makes startVoiceInput refuse to listen until showVoiceMode
        // sets it back.
        inputModeStates.put("InputMode", false);
        keyboardModeLayout.setVisibility(View.VISIBLE);
        voiceModeLayout.setVisibility(View.GONE);
        KeyboardUtils.showSoftInput(inputView);
    }

    /**
     * Called with isInterruptible false and no new lines when playback completes, and with true
     * and the unplayed lines when the queue is cleared early; in both cases those lines are
     * appended.
     */
    public void onMessagesUpdated(boolean isInterruptible, List<Dialogue> queue, List<Dialogue> newMessages) {
        voiceModeLayout.setOnClickListener(null);
        dialogueState = "dialoguePlayEnd";
        for (Dialogue dialogue : newMessages) {
            getChatAdapter().addMessage(dialogue);
        }
        // Only a completed playback re-enables input: an ended page closes the screen, a last line
        // without a voice URL redraws the idle UI, and otherwise listening restarts, falling back
        // to the idle UI when it cannot start.
        if (!isInterruptible) {
            readyStates.put("", true);
            inputModeStates.put("", true);
            if (pageEnded) {
                finishChat();
            } else {
                if (getChatAdapter().getItems().size() > 0) {
                    Dialogue lastDialogue = getChatAdapter().getItems().get(getChatAdapter().getItemCount() - 1);
                    if (TextUtils.isEmpty(lastDialogue.getTextVoiceUrl())) {
                        updateInputState();
                    } else {
                        boolean b = startVoiceInput();
                        if (!b) {
                            updateInputState();
                        }
                    }
                } else {
                    boolean b = startVoiceInput();
                    if (!b) {
                        updateInputState();
                    }
                }
            }
        }
    }

    /**
     * New lines are about to play, so input is blocked, any running recognition is stopped with
     * its partial bubble dropped, and a tap on the voice area skips playback.
     */
    public void onTtsQueued(List<Dialogue> currentQueue) {

        inputModeStates.put("", false);
        if (SessionManager2.getInstance().isAsrActive()) {
            SessionManager2.getInstance().stopAsr();
            getChatAdapter().cancelPending();
            readyStates.put("", true);
        }
        dialogueState = "playDialogueBegin";
        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager2.getInstance().resetTts();
            }
        });
    }

    /**
     * Marks the session as not ready so updateInputState leaves the listening UI alone; the mute
     * switch is disabled until recognition errors, finishes or returns a result.
     */
    public void onAsrStart() {
        readyStates.put("", false);
        stateImage.setImageResource(R.mipmap.ic_voice);
        stateHintText.setText("");
        stateHintText.setVisibility(View.GONE);
        stateHintListen.setText("");
        stateHintListen.setVisibility(View.VISIBLE);
        fvHintContent.setVisibility(View.VISIBLE);
        dialogueState = "";
        // First tap resets recognition and rebinds the area so a second tap stops listening, drops
        // the partial bubble and returns to the idle UI.
        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager2.getInstance().resetAsr();
                stateHintText.setText("");
                stateHintListen.setText("");
                dialogueState = "";
                voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SessionManager2.getInstance().stopAsr();
                        getChatAdapter().cancelPending();
                        readyStates.put("", true);
                        updateInputState();
                    }
                });
            }
        });
        muteCheckedView.setEnabled(false);
    }

    public void onAsrError(QiWuError qiWuError) {
        readyStates.put("", true);
        SoundPlayer.playSound(R.raw.sound_asr_end);
        // The error text is shown only when present; the sound still plays and the partial bubble
        // is dropped.
        if (!TextUtils.isEmpty(qiWuError.getInfo())) {
            ToastUtils.showShort(qiWuError.getInfo());
        }
        updateInputState();
        getChatAdapter().cancelPending();
        muteCheckedView.setEnabled(true);
    }

    public void onAsrFinish() {
        readyStates.put("", true);
        SoundPlayer.playSound(R.raw.sound_asr_end);
        updateInputState();
        getChatAdapter().cancelPending();
        muteCheckedView.setEnabled(true);
    }

    /**
     * Cancelling the idle countdown here keeps its logged event from firing after the user has
     * spoken.
     */
    public void onAsrResult(String iatResult) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        readyStates.put("", true);
        SoundPlayer.playSound(R.raw.sound_asr_end);
        // The final transcript replaces the partial bubble, or is appended if none is pending.
        getChatAdapter().replacePendingOrAdd(new Dialogue(iatResult, null, null, Dialogue.SPEAKER_USER, QiWuServiceClient.getInstance().getCurrentUserId()));
        muteCheckedView.setEnabled(true);
    }

    public void onAsrPartial(String partialText) {
        // Each partial transcript goes to the adapter as a pending user bubble, which the final
        // result, cancelPending or typed text later settles.
        getChatAdapter().addPendingMessage(new Dialogue(partialText, null, null, Dialogue.SPEAKER_USER, QiWuServiceClient.getInstance().getCurrentUserId()));
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // Also called from onNewIntent, so a new intent switches the screen to another story
        // before loadStory runs.
        storyName = bundle.getString(KEY_STORY_NAME);
    }

    /**
     * Shows a "..." placeholder and unbinds the voice area so taps do nothing while the reply is
     * being understood.
     */
    public void onNluStart() {
        readyStates.put("", false);
        stateImage.setImageResource(R.mipmap.ic_default_npc);
        stateHintText.setText("...");
        stateHintText.setVisibility(View.GONE);
        stateHintListen.setText("...");
        stateHintListen.setVisibility(View.VISIBLE);
        fvHintContent.setVisibility(View.VISIBLE);
        dialogueState = "understandBegin";
        voiceModeLayout.setOnClickListener(null);
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setNavigationIcon(R.mipmap.ic_back);
        titleBar.getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack();
            }
        });

    }

    /**
     * The error info is shown as a toast and the input UI is redrawn once every ready flag is
     * true.
     */
    public void onNluError(QiWuError qiWuError) {
        LogUtils.e();
        readyStates.put("", true);
        ToastUtils.showShort(qiWuError.getInfo());
        updateInputState();
    }

    @Override
    public void initViews(Bundle bundle) {
        // The window does not resize for the keyboard; SoftInputAdjuster, attached in onVisible,
        // moves the layout instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.initViews(bundle);
        ReportedActionManager.Companion.getInstance().updateAction("initial_work_enter", "");
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_extra_small));
        chatRecyclerView.addItemDecoration(itemDecoration);
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        chatRecyclerView.setAdapter(getChatAdapter());
        // No item animator, so rows appear without animating as messages stream in.
        chatRecyclerView.setItemAnimator(null);
        //禁止刷新功能
        refreshLoadView.setPureScrollModeOn(true);

        softInputAdjuster = new SoftInputAdjuster();
        softInputAdjuster.setLayoutMode(SoftInputAdjuster.LayoutMode.ROOT);
        // Retry on the error view reloads the story detail; the listener unbinds itself during the
        // load and RetryCallback rebinds it.
        errorView.getPositiveView().setOnClickListener(new ErrorRetryListener(this));
        // Switching to typing stops any recognition, drops the partial bubble and marks the
        // session ready before showing the keyboard.
        toKeyboardModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager2.getInstance().stopAsr();
                getChatAdapter().cancelPending();
                readyStates.put("", true);
                updateInputState();
                switchToKeyboardMode();
            }
        });

        clickInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toKeyboardModeView.performClick();
            }
        });
        toVoiceModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVoiceMode();
            }
        });
        // Sends the typed text and returns to voice mode, which hides the keyboard.
        inputConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                sendUserText(text);
                showVoiceMode();
            }
        });
        // The config listener is added on create and removed on destroy, so "/App/IsMute" changes
        // made elsewhere reach the switch for the screen's whole life.
        getLifecycle().addObserver(new LifecycleEventObserver() {
            private final EntryListener entryListener = new EntryListener() {

                @Override
                public void onEntry(String key, String entry) {
                    muteCheckedView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Disabling the switch around setChecked keeps onCheckedChanged from
                            // writing the same value back into the config.
                            muteCheckedView.setEnabled(false);
                            muteCheckedView.setChecked(Boolean.valueOf(entry));
                            muteCheckedView.setEnabled(true);
                            updateInputState();
                        }
                    });

                }
            };

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_CREATE) {
                    ConfigRegistry.getInstance().addListener("/App/IsMute", entryListener);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    ConfigRegistry.getInstance().removeListener("/App/IsMute", entryListener);
                }
            }
        });


        muteCheckedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only enabled-state changes, that is user taps, are written to the config.
                if (buttonView.isEnabled()) {
                    ConfigRegistry.getInstance().putString("/App/IsMute", Boolean.valueOf(isChecked).toString());
                }
            }

        });
        // Initial sync uses the same disable-set-enable order so reading the config does not write
        // it back.
        muteCheckedView.setEnabled(false);
        muteCheckedView.setChecked(ConfigRegistry.getInstance().getBoolean("/App/IsMute", false));
        muteCheckedView.setEnabled(true);
        // Restricts typed input to CJK unified ideographs: if the pattern matches the whole source
        // it is kept, otherwise any other character in the inserted range returns an empty
        // replacement so the whole insertion is dropped, and null keeps the input as typed.
        InputFilter inputCNFilter = new InputFilter() {

            private boolean isCjk(char charAt) {
                Character.UnicodeBlock ub = Character.UnicodeBlock.of(charAt);
                if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                    return true;
                } else {
                    return false;
                }
            }


            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern pattern = Pattern.compile("");
                Matcher matcher = pattern.matcher(source.toString());
                if (matcher.matches()) {
                    return source;
                } else {
                    for (int i = start; i < end; i++) {
                        if (!isCjk(source.charAt(i))) {
                            return "";
                        }

                    }
                }
                return null;
            }

        };

        inputView.setFilters(new InputFilter[]{inputCNFilter});
        // Scrolls to the bottom whenever the keyboard height changes so the newest message stays
        // visible.
        KeyboardUtils.registerSoftInputChangedListener((Activity) getContext(), new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int keyboardHeight) {
                //键盘变化后滚动
                getChatAdapter().scrollToBottom();
            }
        });
        getContentView().setKeepScreenOn(true);
        // Voice mode and the idle UI are set up before the story loads, and the hint strip starts
        // in state 0 until recommendations arrive.
        showVoiceMode();
        updateInputState();
        stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_content));
        initHelpHint();
        fvHintContent.setOnTeleprompterClickListener(new TeleprompterView.OnTeleprompterClickListener() {
            @Override
            public void onTextClick(String text) {
                sendUserText(text);
            }
        });
        //拉取故事详情
        loadStory();
        updateTeleprompterState(0);
    }

    /**
     * Marks understanding as done and redraws the idle UI once every ready flag is true.
     */
    public void onNluFinish() {
        LogUtils.e();
        readyStates.put("", true);
        updateInputState();
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // Pending ad tracking points are uploaded before the loader is destroyed.
        AdInfoManager.getInstance().uploadBuriedPoints();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Destroys and drops the loader, empties the ad container, cancels this screen's
                // timed refreshes and hands SessionManager2 a new_session parameter; the last
                // three steps run only while container is non-null.
                if (null != adLoader) {
                    adLoader.destroy();
                    adLoader = null;
                }

                if (null != container) {
                    if (container.getChildCount() > 0) {
                        container.removeAllViews();
                    }
                    CountdownManager.cancelMatching(ChatActivity.class.getName());
                    SessionManager2.getInstance().addPendingParams(CollectionUtils.newHashMap(new Pair<>("new_session", "true")));
                }
            }
        });

    }

    public void onNluResult(ChatMessage message) {
        LogUtils.d(message);
        readyStates.put("", true);
        // The plot image or ad is updated first, then pageStatus and recommended replies are read
        // the same way as in the mute-mode interceptor.
        handlePlotImage(message);
        try {
            JSONObject root = new JSONObject(message.getIntentData());
            if (root.has("pageStatus") && root.optInt("pageStatus") != 3) {
                pageEnded = true;
            }
            LogUtils.d(TAG, "onUnderstandResult  root:" + root);
            JSONArray recommendMsgList = root.optJSONArray("recommendMsgList");
            if (recommendMsgList != null) {
                loadTeleprompterData(recommendMsgList.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void markInactive() {
        super.markInactive();
        // Clearing resumed makes loadAdWithLink skip loading and only reschedule while the screen
        // is in the background.
        resumed = false;
        hideKeyboard(inputView);
        softInputAdjuster.detach();
        // Unplayed queued lines are appended before playback stops so the list keeps the whole
        // reply.
        restoreSessionMessages();
        //停止监听
        SessionGlobal.SessionEvents.removeEventListener("ReceiveAdInfoStreamConfig", eventListener);
        SessionGlobal.SessionEvents.removeEventListener("ReceiveAdInterstitialConfig", eventListener);
        SessionGlobal.SessionEvents.removeEventListener("ReceiveAdBotTriggerConfig", eventListener);
        SessionGlobal.SessionEvents.removeEventListener("ReceiveAdBotTriggerEnterConfig", eventListener);
        SessionGlobal.SessionEvents.removeEventListener("ReceiveAdBotTriggerExitConfig", eventListener);
        SessionGlobal.SessionEvents.removeEventListener("event_restart_work", eventListener);
        SessionGlobal.SessionEvents.removeEventListener("event_favourite_work", eventListener);
        SessionGlobal.SessionEvents.removeEventListener("event_chat_CountDown", countdownListener);
        VoiceWakeupManager.getInstance().removeListener(streamListener);
        MicPermissionHelper.pauseRecording();
        SessionManager2.getInstance().removeListener(sessionListener);
        MicPermissionHelper.stopRecording();

        SessionManager2.getInstance().stopNlu();
        SessionManager2.getInstance().stopTts();
        // The idle countdown is cancelled so its event is not logged while the screen is inactive.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Ready and input flags are reset so the idle UI is drawn again when the screen comes
        // back.
        readyStates.put("", true);
        readyStates.put("", true);
        readyStates.put("", true);
        inputModeStates.put("", true);
        updateInputState();
    }

    public void showVoiceMode() {
        // Setting "InputMode" to true lets startVoiceInput listen again.
        inputModeStates.put("InputMode", true);
        voiceModeLayout.setVisibility(View.VISIBLE);
        keyboardModeLayout.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(inputView);
    }

    /**
     * True between onVisible and markInactive; ad loading checks it before loading.
     */
    private boolean resumed = false;

    @Override
    public void onVisible() {
        super.onVisible();
        resumed = true;
        // The story detail is fetched again on each resume before the ad query, so storyInfo is
        // fresh for the favourite menu.
        QiWuServiceClient.getInstance().getQiWuApi().getWorkDetail(storyName, new RequestCallback<StoryInfo>() {
            @Override
            public void onSuccess(StoryInfo result) {
                storyInfo = result;
                AdInfoManager.getInstance().queryAdInfo(ChatActivity.this, storyName, new AdInfoManager.AdResultCallback<AbstractAdLoader>() {
                    @Override
                    public void onSuccess(AbstractAdLoader data) {
                        LogUtils.e(data.getPriority() + "  " + data.getAdType() + "    " + data.getTriggerMode() + "  " + data.enableCache + "  " + data.isLoading + " " + data.adUnitId);
                        // A loader still loading is handled by unit id: the before-work unit shows
                        // its ad now, the after-work unit sets result 10002 with storyHasAd and
                        // the work name for the calling screen, and the in-play unit only logs.
                        if (data.isLoading) {
                            LogUtils.e("");
                            if (data.adUnitId.equals("open-work-before")) {
                                data.showAd(ChatActivity.this, null, new AbstractAdLoader.AdCallback() {
                                    @Override
                                    public void onAdDismissed() {

                                    }

                                    @Override
                                    public void onAdLoaded(AdData2 data, QiWuError qiWuError) {

                                    }

                                    @Override
                                    public void onAdFailed(AdData2 data) {

                                    }
                                });


                            } else if (data.adUnitId.equals("open-work-after")) {
                                LogUtils.e("进入退出后有插屏广告的作品，直接进入作品");
                                Intent intent = new Intent();
                                intent.putExtras(BundleBuilder.create().putBoolean("storyHasAd", true).putString("workname", storyName).build());
                                setResult(10002, intent);

                            } else if (data.adUnitId.equals("open-work-play")) {
                                LogUtils.e("进入使用中有插屏广告的作品，直接进入作品");
                            }
                        }
                        // A cacheable loader is kept; trigger mode 2 waits for dialogue turns in
                        // handlePlotImage, and any other mode loads at once.
                        if (data.enableCache) {
                            adLoader = data;
                            if (data.getTriggerMode() == 2) {
                                LogUtils.e("对话轮数中添加信息流广告");
                            } else {
                                LogUtils.e("");
                                refreshAd();
                            }
                        } else {
                            // Without a cacheable loader the container is emptied, reset to
                            // wrap-content height (-2) and hidden.
                            if (container.getChildCount() > 0) {
                                container.removeAllViews();
                            }

                            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                            layoutParams.height = -2;
                            container.setLayoutParams(layoutParams);


                            container.setVisibility(View.GONE);
                        }


                    }

                    @Override
                    public void onFailure() {

                    }
                });

            }

            @Override
            public void onError(QiWuError error) {

            }
        });
        // Keyboard handling is attached on each resume and detached in markInactive.
        softInputAdjuster.attach(this).bindViews(chatBox, chatRecyclerView, posView, inputLayout).setCallback(new SoftInputAdjuster.LayoutCallback() {

            @Override
            public SoftInputAdjuster.LayoutMode resolveMode(boolean fullScreen) {
                //有背景图
                if (plotImage.getVisibility() == View.VISIBLE) {
                    return SoftInputAdjuster.LayoutMode.ROOT;
                } else {
                    if (container != null) {
                        if (container.getChildCount() > 0) {
                            return SoftInputAdjuster.LayoutMode.ROOT;
                        }
                    }

                    /**
                     * 判断中线位置
                     */
                    int[] location = new int[2];
                    chatRecyclerView.getLocationOnScreen(location);
                    LogUtils.e("当前距离屏幕Y的距离  " + location[1] + "" + (screenChatBox.getHeight() * 0.5));
                    if (location[1] > screenChatBox.getHeight() * 0.5) {
                        LogUtils.e("高度小于屏幕的3/2");
                        return SoftInputAdjuster.LayoutMode.ROOT;
                    } else {
                        return null;
                    }
                }


            }

            @Override
            public void notifyLayoutDone(boolean isAdUsed) {
                // After each keyboard layout pass the list jumps to its last item.
                chatRecyclerView.scrollToPosition(getChatAdapter().getItems().size() - 1);

            }

            @Override
            public int getAdHeight() {
                // Height of whatever fills the top area: the plot image when shown, the ad
                // container when it holds a view, otherwise 0.
                if (plotImage.getVisibility() == View.VISIBLE) {
                    return plotImage.getHeight();
                }
                if (container.getChildCount() > 0) {
                    return container.getHeight();
                } else {
                    return 0;
                }
            }
        }).startListening();
        VoiceWakeupManager.getInstance().addListener(streamListener);
        // The wake-word listener is always added, but wake-up detection starts only when the
        // microphone permission is granted.
        if (PermissionUtils.isGranted("MICROPHONE")) {
            VoiceWakeupManager.getInstance().start();
        }
        SessionManager2.getInstance().addListener(sessionListener);
        //添加事件监听
        SessionGlobal.SessionEvents.addEventListener("ReceiveAdInfoStreamConfig", eventListener);
        SessionGlobal.SessionEvents.addEventListener("ReceiveAdInterstitialConfig", eventListener);
        SessionGlobal.SessionEvents.addEventListener("ReceiveAdBotTriggerConfig", eventListener);
        SessionGlobal.SessionEvents.addEventListener("ReceiveAdBotTriggerEnterConfig", eventListener);
        SessionGlobal.SessionEvents.addEventListener("ReceiveAdBotTriggerExitConfig", eventListener);
        SessionGlobal.SessionEvents.addEventListener("event_restart_work", eventListener);
        SessionGlobal.SessionEvents.addEventListener("event_chat_CountDown", countdownListener);
        SessionGlobal.SessionEvents.addEventListener("event_favourite_work", eventListener);
    }

    public void loadStoryDetail(Consumer<Boolean> callback) {
        // Resets the list to just the intro card, if one exists, and hides the plot image before
        // requesting the detail.
        plotImage.setVisibility(View.GONE);
        List<Dialogue> newItems = new ArrayList<>();
        if (currentDialogue != null) {
            newItems.add(currentDialogue);
        }
        getChatAdapter().replaceItems(newItems);
        QiWuServiceClient.getInstance().getQiWuApi().getWorkDetail(storyName, new RequestCallback<StoryInfo>() {
            @Override
            public void onError(QiWuError error) {
                // On failure the error state is shown and the callback gets false, which lets
                // RetryCallback rebind the retry button.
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
            public void onSuccess(StoryInfo data) {
                storyInfo = data;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the content state, title bar, menu, NPC avatars and the start
                        // message are set up on the UI thread in that order.
                        stateLayout.showChildByTag(ResourceUtils.getString(R.string.state_tag_content));
                        getTitleBar().setAuthorNameDes(data.getAuthorName() + "");
                        getTitleBar().setAuthorNameDesAppearance(R.style.TitleBarMyTitleText);
                        getTitleBar().setWorkNameWithListener(storyName, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityUtils.startActivity(BundleBuilder.create().putString(KEY_STORY_NAME, storyName).build(), StoryDetailActivity.class);
                            }
                        });
                        getTitleBar().setWorkNamCAppearance(R.style.TitleBarTitleText);
                        getTitleBar().addActionIcon(R.mipmap.menu_btn, getString(R.string.chat_menu), "menu", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TitleActionCardDialog titleActionCardDialog = new TitleActionCardDialog();
                                // The menu dialog is given the current favourite flag so it can
                                // show the right favourite state.
                                titleActionCardDialog.setArguments(BundleBuilder.create().putBoolean("data", storyInfo.isFavorite()).build());
                                titleActionCardDialog.show(getSupportFragmentManager(), "TitleActionCard");
                                //设置其他监听事件
                                titleActionCardDialog.setClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        switch (v.getId()) {
                                            case R.id.card_detail:
                                                ActivityUtils.startActivity(BundleBuilder.create().putString(KEY_STORY_NAME, storyName).build(), StoryDetailActivity.class);
                                                break;

                                            case R.id.card_restart:
                                                ToastUtils.showShort("为你重新开始");
                                                BookActionLogger.logSimpleEventC();
                                                break;

                                            case R.id.card_setting:
                                                ActivityUtils.startActivity(UserSettingActivity.class);
                                                break;

                                            case R.id.card_favourite:
                                                //收藏或取消收藏
                                                if (storyInfo.isFavorite()) {
                                                    QiWuServiceClient.getInstance().removeFavoriteWork(storyInfo.getWorkName(), new RequestCallback<Void>() {
                                                        @Override
                                                        public void onSuccess(Void result) {
                                                            ToastUtils.showShort("");
                                                            storyInfo.setFavorite(false);

                                                        }

                                                        @Override
                                                        public void onError(QiWuError error) {
                                                            ToastUtils.showShort("");
                                                            storyInfo.setFavorite(true);
                                                        }
                                                    });
                                                } else {
                                                    QiWuServiceClient.getInstance().addFavoriteWork(storyInfo.getWorkName(), new RequestCallback<Void>() {
                                                        @Override
                                                        public void onSuccess(Void result) {
                                                            ToastUtils.showShort("收藏作品成功");
                                                            storyInfo.setFavorite(true);

                                                        }

                                                        @Override
                                                        public void onError(QiWuError error) {
                                                            ToastUtils.showShort("收藏作品失败");
                                                            storyInfo.setFavorite(false);

                                                        }
                                                    });
                                                }

                                                break;

                                            case R.id.card_full_screen:
                                                // Full screen forces landscape and adds ChatFragment
                                                // over the content; ad loading is skipped while in
                                                // landscape.
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                                showFullScreenChat();
                                                break;

                                            case R.id.card_report_the_problem:
                                                BookActionLogger.logSimpleEventE();
                                                break;

                                        }
                                        // The dialog is closed after any item is tapped, known or
                                        // not.
                                        titleActionCardDialog.dismissDialog();

                                    }
                                });

                            }
                        });
                        ImageLoader.loadPlaceholder(getContext(), data.getImage(), R.mipmap.pic_story_default, getTitleBar().getWorkIconView());
                        loadNpcImages();
                        sendStartMessage(storyName);
                    }
                });

            }
        });

    }

    /**
     * 语音播报中时，把队列中尚未播放的对话补充到列表
     */
    public void restoreSessionMessages() {
        if (SessionManager2.getInstance().isTtsBusy()) {
            for (Dialogue item : splitDialogues(SessionManager2.getInstance().getQueue(), SessionManager2.getInstance().getCurrentIndex()).second) {
                getChatAdapter().addMessage(item);
            }
        }
    }

    /**
     * Shows an interstitial ad from the current loader; without one nothing happens.
     */
    public void showInterstitialAd() {
        if (null == adLoader) {
            return;
        }
        adLoader.showAd(this, null, new AbstractAdLoader.AdCallback() {
            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdLoaded(AdData2 data, QiWuError qiWuError) {

            }

            @Override
            public void onAdFailed(AdData2 data) {

            }
        });
    }

    /**
     * 全屏聊天（ChatFragment），从当前的台词和状态开始；返回时关闭
     */
    public void showFullScreenChat() {
        // The fragment starts from the last list line, the voice hint text and dialogueState, and
        // gets the NPC speaker only when that last line is an NPC line.
        List<Dialogue> items = getChatAdapter().getItems();
        Dialogue last = items.isEmpty() ? null : items.get(items.size() - 1);
        boolean npcLine = last != null && Dialogue.SPEAKER_NPC.equals(last.getSpeakerType());
        ChatFragment fragment = new ChatFragment();
        // The fragment shares this activity's npcMap, so avatars added later reach both views.
        fragment.npcMap = npcMap;
        fragment.setArguments(BundleBuilder.create().putString(ChatFragment.KEY_CHAT, last == null ? "" : last.getText())
                .putString(ChatFragment.KEY_VOICE_TEXT, stateHintText.getText().toString())
                .putString(ChatFragment.KEY_VOICE_STATE, dialogueState)
                .putString(ChatFragment.KEY_CHAT_NPC, npcLine ? last.getSpeakerInfo() : null).build());
        // Added to the back stack so Back closes it before reaching the exit check in
        // onBackPressed.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "ChatFragment")
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * 全屏聊天的语音按钮，同本页的语音区域
     */
    @Override
    public void perform() {
        // Routes the full-screen voice button to whatever tap action the current dialogue stage
        // bound on voiceModeLayout.
        voiceModeLayout.performClick();
    }

    @Override
    public void onWakeUp() {
        LogUtils.e("");
        // A wake-up runs the voice area's current click action, which may start listening, skip
        // playback, stop recognition or do nothing.
        voiceModeLayout.callOnClick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 分享回调*/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed() {
        //全屏聊天时先关闭全屏
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && App.instance != null && !ConfigRegistry.getInstance().getBoolean("/App/IsCompleteKeyBehavior", false)) {
            new NormalDialog(getContext()).setContentLayout(R.layout.layout_normaldialog).setThemeStyle(R.style.TranslucentDialog).matchParentWidth().centerInWindow().setDialogCancelable(false).setContentText("未完成异世界探索之旅，现在退出将离开异世界，请确认是否继续").setNegativeText("").setOnNegativeClickListener(new BaseDialog.Callback() {
                @Override
                public void onClick(BaseDialog dialog) {
                    dialog.dismiss();
                }
            }).setPositiveText("").setOnPositiveClickListener(new BaseDialog.Callback() {
                @Override
                public void onClick(BaseDialog dialog) {
                    AppUtils.exitApp();
                }
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // An intent without extras is ignored; otherwise the story name is re-read and the whole
        // story reloads.
        super.onNewIntent(intent);
        if (intent.getExtras() == null) {
            return;
        }
        readArguments(intent.getExtras());
        loadStory();

    }

    /**
     * Returns true only when listening was started: the microphone helper must allow recording,
     * every input-mode flag must be true and the mute switch unchecked; recognition starts after
     * the begin sound finishes.
     */
    public boolean startVoiceInput() {
        LogUtils.e("");
        if (MicPermissionHelper.canStartRecording()) {
            if (CollectionUtils.allValuesEqual(inputModeStates, true)) {
                if (!muteCheckedView.isChecked()) {
                    SoundPlayer.playSoundWithCallback(R.raw.sound_asr_begin, new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean data) {
                            SessionManager2.getInstance().startAsr();
                        }
                    });
                    return true;
                }
            } else {
                // When some input-mode flag is false, the entries are scanned and a matching false
                // entry rebinds the voice area to skip playback.
                for (Map.Entry<String, Boolean> entry : inputModeStates.entrySet()) {
                    if (entry.getKey().equals("")) {
                        if (!entry.getValue()) {
                            voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SessionManager2.getInstance().resetTts();
                                }
                            });
                        }
                    }
                }
            }
        }
        return false;
    }

    public void updateInputState() {
        // Redraws the idle voice UI only once every ready flag is true, so a stage still in
        // progress keeps its own UI.
        if (CollectionUtils.allValuesEqual(readyStates, true)) {
            refreshVoiceState();
        }
    }

    /**
     * Forwards each session event to the matching activity method; it also gives up audio focus
     * when speech ends or recognition fails, takes it when lines are queued, and shows rewards
     * after each understanding result.
     */
    public SessionManager2.SessionListener sessionListener = new SessionManager2.SessionListener() {

        @Override
        public void onSpeechBegin() {

        }

        @Override
        public void onAsrPartial(String partialText) {
            ChatActivity.this.onAsrPartial(partialText);
        }

        @Override
        public void onNluError(QiWuError qiWuError) {
            ChatActivity.this.onNluError(qiWuError);
        }

        @Override
        public void onAsrResult(String iatResult) {
            ChatActivity.this.onAsrResult(iatResult);
        }

        @Override
        public void onNluResult(ChatMessage message) {
            ChatActivity.this.onNluResult(message);
            RewardManager.Companion.getInstance().disReward(message, (ViewGroup) findViewById(R.id.rewardLayer));
        }

        @Override
        public void onAsrFinish() {
            ChatActivity.this.onAsrFinish();
        }

        @Override
        public void onSpeechEnd() {
            MicPermissionHelper.releaseAudioFocus(ChatActivity.this.getContext());
            ChatActivity.this.onSpeechEnd();
        }

        @Override
        public void onAsrError(QiWuError qiWuError) {
            MicPermissionHelper.releaseAudioFocus(ChatActivity.this.getContext());
            ChatActivity.this.onAsrError(qiWuError);
        }

        @Override
        public void onAsrStart() {
            ChatActivity.this.onAsrStart();
        }

        @Override
        public void onTtsQueueCleared(List<Dialogue> dialogues, int currentIndex) {
            // A cleared queue is split at the current index so the unplayed lines are appended as
            // new messages.
            Pair<List<Dialogue>, List<Dialogue>> messagesSplit = ChatActivity.this.splitDialogues(dialogues, currentIndex);
            ChatActivity.this.onMessagesUpdated(true, messagesSplit.first, messagesSplit.second);
        }

        @Override
        public void onNluFinish() {
            ChatActivity.this.onNluFinish();
        }

        @Override
        public void onNluStart() {
            ChatActivity.this.onNluStart();
        }

        @Override
        public void onTtsComplete(List<Dialogue> dialogues) {
            // A completed queue passes no new lines, since each played line was already appended
            // by onTtsIndex.
            ChatActivity.this.onMessagesUpdated(false, dialogues, new ArrayList<>());
        }

        @Override
        public void onVolumeChanged(int volume) {
            ChatActivity.this.onVolume(volume);
        }

        @Override
        public void onTtsQueued(List<Dialogue> dialogues) {
            MicPermissionHelper.grabAudioFocus(ChatActivity.this.getContext());
            ChatActivity.this.onTtsQueued(dialogues);
        }

        @Override
        public void onTtsIndex(List<Dialogue> dialogues, int currentIndex) {
            ChatActivity.this.onTtsIndex(dialogues, currentIndex);
        }

    };
    /**
     * Handles wake-word text: an ended page closes the screen; otherwise playback is interrupted
     * with its unplayed lines kept, and listening starts unless mute is on.
     */
    public AudioStreamSession.Listener streamListener = new AudioStreamSession.Listener() {
        @Override
        public void onText(String text) {
            if (pageEnded) {
                finishChat();
            } else {
                if (SessionManager2.getInstance().isTtsBusy()) {
                    restoreSessionMessages();
                    SessionManager2.getInstance().stopTts();
                    inputModeStates.put("", true);
                    readyStates.put("", true);
                }
                if (!ConfigRegistry.getInstance().getBoolean("/App/IsMute", false)) {
                    showVoiceMode();
                    startVoiceInput();
                }

            }
        }

        @Override
        public void onResult(QiWuError error) {
        }
    };

    public void onSpeechEnd() {

    }

    public void onVolume(int volume) {

    }

    /**
     * NPC name to avatar entry, filled by loadNpcImages and shared with ChatFragment.
     */
    public Map<String, Npc> npcMap = new HashMap<String, Npc>();
    /**
     * Set when an understanding result has a pageStatus other than 3; nothing in this class sets
     * it back to false.
     */
    public boolean pageEnded = false;
    /**
     * Current dialogue stage ("canBeginAsr", "understandBegin", "playDialogueBegin",
     * "dialoguePlayEnd" or empty), passed to ChatFragment.
     */
    public String dialogueState = "";
    /**
     * Readiness flags per stage; updateInputState redraws the idle UI only when all are true.
     */
    public Map<String, Boolean> readyStates = new HashMap<>();
    /**
     * Input permission flags; startVoiceInput listens only when all are true, and "InputMode" is
     * false while the keyboard is shown.
     */
    public Map<String, Boolean> inputModeStates = new HashMap<>();

    @Override
    public int getLayoutResId() {
        return R.layout.layout_chat;
    }

    /**
     * Link from the last failed ad load, opened when the bot-trigger enter event arrives.
     */
    public String adLink = "";
    /**
     * Created in initViews, attached in onVisible and detached in markInactive.
     */
    public SoftInputAdjuster softInputAdjuster = null;
    public SessionGlobal.SessionEvents.EventListener2 eventListener = new SessionGlobal.SessionEvents.EventListener2() {

        @Override
        public void onEvent(String event, Object message) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every event is handled on the UI thread; the bot-trigger event cancels the
                    // timed refresh and loads the ad with the link it carries, and restart keeps
                    // the unplayed lines, stops playback and resets the list to the intro card.
                    switch (event) {
                        case "ReceiveAdInfoStreamConfig":
                            refreshAd();
                            break;
                        case "ReceiveAdBotTriggerEnterConfig":
                            LogUtils.e("打开广告界面 " + message);
                            if (!TextUtils.isEmpty(adLink)) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(adLink);
                                intent.setData(content_url);
                                getContext().startActivity(intent);
                            }
                            break;
                        case "ReceiveAdBotTriggerExitConfig":
                            LogUtils.e("" + message);
                            break;
                        case "ReceiveAdBotTriggerConfig":
                            LogUtils.e("接收到广告指令 " + message);
                            CountdownManager.cancelMatching(ChatActivity.class.getName());
                            String link = (String) message;
                            loadAdWithLink(link);
                            break;
                        case "ReceiveAdInterstitialConfig":
                            showInterstitialAd();
                            break;
                        case "event_restart_work":
                            LogUtils.e("");
                            restoreSessionMessages();
                            SessionManager2.getInstance().stopTts();
                            List<Dialogue> newItems = new ArrayList<>();
                            if (currentDialogue != null) {
                                newItems.add(currentDialogue);
                            }
                            getChatAdapter().replaceItems(newItems);
                            break;
                        case "event_favourite_work":
                            //收藏作品
                            int eventType = (Integer) message;
                            // Event code 10006 sets the favourite flag and 10012 clears it; other
                            // codes are ignored.
                            if (eventType == 10006) {
                                storyInfo.setFavorite(true);
                            } else if (eventType == 10012) {
                                storyInfo.setFavorite(false);
                            }
                            break;
                    }
                }
            });

        }
    };
    public SessionGlobal.SessionEvents.EventListener2<Integer> countdownListener = new SessionGlobal.SessionEvents.EventListener2<Integer>() {
        @Override
        public void onEvent(String event, Integer data) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each event replaces any running countdown, so only the latest duration
                    // counts.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    // The event data is the duration in milliseconds; 60000 logs the idle event 60
                    // seconds later unless speech recognition or markInactive cancels it first.
                    countdownTimer = new CountDownTimer(data, data) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            BookActionLogger.logSimpleEvent();
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                    };
                    countdownTimer.start();
                }
            });


        }
    };

    /**
     * Last ad data seen, reused to reschedule the timed refresh when a load is skipped.
     */
    public AdData2 currentAdData = null;


}
