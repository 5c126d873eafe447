/*
 * Runs the main chat screen, a voice loop of recognition (ASR), understanding (NLU) and spoken
 * replies (TTS), with a keyboard fallback. Session callbacks arrive through asrListener and are
 * reposted to the main thread. There they update the list adapter and two flag maps: engineStates
 * (true meaning that engine is idle) and modeStates (conditions that must hold before the mic
 * opens). startListening gates on modeStates and the mute switch, and restartIfIdle gates on
 * engineStates before resetting the idle UI. Listeners are added in onVisible and removed in
 * markHidden, which also stops NLU and TTS and marks every engine idle. Typed text goes to NLU; in
 * mute mode it goes through an interceptor that shows the reply rows at once instead of speaking
 * them.
 */
package com.renberia.app.module.chat;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.Dialogue;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuservice.QiWuServiceClient;
import com.dravavio.qiwusession.AudioStreamSession;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.qiwusession.VoiceWakeupManager;
import com.dravavio.registry.ConfigRegistry;
import com.dravavio.registry.EntryListener;
import com.dravavio.tool.utils.KeyboardUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ResourceUtils;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.dravavio.tool.utils.CollectionUtils;
import com.dravavio.widget.commonadapter.CommonAdapter;
import com.dravavio.widget.commonadapter.CommonViewHolder;
import com.dravavio.widget.refreshloadview.RefreshLoadView;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.module.SessionGlobal;
import com.renberia.app.utils.AudioFocusManager;
import com.renberia.app.utils.MicPermissionHelper;
import com.renberia.app.utils.SoftInputAdjuster;
import com.renberia.app.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主聊天页面
 */
public class HomeChatFragment extends BaseFragment {
    @Override
    public int getLayoutId() {
        return R.layout.layout_home_chat;
    }

    @BindView(id = R.id.refreshLoadView)
    public RefreshLoadView refreshLoadView;

    @BindView(id = R.id.chatRecyclerView)
    public RecyclerView chatRecyclerView;

    @BindView(id = R.id.voiceModeLayout)
    public View voiceModeLayout;

    @BindView(id = R.id.stateHintText)
    public TextView stateHintText;

    @BindView(id = R.id.stateImage)
    public ImageView stateImage;

    @BindView(id = R.id.keyboardModeLayout)
    public View keyboardModeLayout;

    @BindView(id = R.id.home_chat_pos)
    public View homePosView;

    @BindView(id = R.id.inputLayout)
    public View inputLayout;

    @BindView(id = R.id.inputView)
    public EditText inputView;

    @BindView(id = R.id.inputConfirmView)
    public View inputConfirmView;

    @BindView(id = R.id.keyIcon)
    public ImageView keyIcon;

    @BindView(id = R.id.toVoiceModeView)
    public View toVoiceModeView;

    @BindView(id = R.id.muteCheckedView)
    public CompoundButton muteCheckedView;

    /**
     * Registered with the wakeup manager in onVisible. If speech is playing, the unspoken rows are
     * first added to the list, then TTS is stopped and marked idle in both maps so the listening
     * check can pass. Unless mute is on, the screen then switches to voice mode and opens the mic.
     */
    public AudioStreamSession.Listener ttsStateListener = new AudioStreamSession.Listener() {
        @Override
        public void onResult(QiWuError qiWuError) {
        }

        @Override
        public void onText(String s) {
            // restorePendingMessages checks isTtsBusy itself, so it must run before stopTts or the
            // unspoken rows would be lost.
            if (SessionManager2.getInstance().isTtsBusy()) {
                restorePendingMessages();
                SessionManager2.getInstance().stopTts();
                modeStates.put("TTS", true);
                engineStates.put("TTS", true);
            }
            if (!ConfigRegistry.getInstance().getBoolean("/App/IsMute", false)) {
                switchToVoiceMode();
                startListening();
            }
        }
    };

    public SessionManager2.SessionListener asrListener = new SessionManager2.SessionListener() {
        @Override
        public void onSpeechBegin() {
        }

        @Override
        public void onVolumeChanged(int rms) {
            // Every callback here is reposted to the main thread because it touches views, the
            // adapter or the flag maps.
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    onVolumeChanged2(rms);
                }
            });
        }

        @Override
        public void onSpeechEnd() {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Audio focus is released when speech input ends, and again on an ASR error.
                    MicPermissionHelper.releaseAudioFocus(getContext());
                    onRecognitionStart();
                }
            });
        }

        @Override
        public void onAsrError(QiWuError error) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    LogUtils2.log("语音识别错误 " + error.toString());
                    MicPermissionHelper.releaseAudioFocus(getContext());
                    HomeChatFragment.this.onAsrError(error);
                }
            });
        }

        @Override
        public void onNluError(QiWuError error) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onNluError(error);
                }
            });
        }

        @Override
        public void onAsrPartial(String result) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onAsrPartial(result);
                }
            });
        }

        @Override
        public void onAsrFinish() {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onAsrEnd();
                }
            });
        }

        @Override
        public void onAsrStart() {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The wakeup manager is started if needed before the listening UI is shown.
                    if (!VoiceWakeupManager.getInstance().isRunning()) {
                        VoiceWakeupManager.getInstance().start();
                    }
                    showListeningState();
                }
            });
        }

        @Override
        public void onAsrResult(String result) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onAsrResult(result);
                }
            });
        }

        @Override
        public void onNluStart() {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.showUnderstanding();
                }
            });
        }

        @Override
        public void onNluFinish() {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onNluDone();
                }
            });
        }

        @Override
        public void onTtsComplete(List<Dialogue> queue) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // The finished queue's rows were already added one by one through onTtsIndex,
                    // so the left list is empty and only the flag reset and next-listen decision
                    // run.
                    appendMessages(false, queue, new ArrayList<>());
                }
            });
        }

        @Override
        public void onTtsQueueCleared(List<Dialogue> queue, int currentIndex) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Example: a queue of [a, b, c, d] cleared at index 1 leaves a and b already
                    // shown; c and d were never spoken and are appended. isPending is true, so the
                    // flags stay as they are.
                    Pair<List<Dialogue>, List<Dialogue>> result = splitAtIndex(queue, currentIndex);
                    appendMessages(true, result.first, result.second);
                }
            });
        }

        @Override
        public void onTtsIndex(List<Dialogue> queue, int currentIndex) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Each row is added to the list as TTS reaches it.
                    addMessageAt(queue, currentIndex);
                }
            });
        }

        @Override
        public void onTtsQueued(List<Dialogue> queue) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    // Audio focus is taken when a queue is handed to TTS, before
                    // onSpeakingFinished marks TTS busy.
                    MicPermissionHelper.grabAudioFocus(getContext());
                    onSpeakingFinished(queue);
                }
            });
        }

        @Override
        public void onNluResult(@NonNull ChatMessage result) {
            ThreadUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    HomeChatFragment.this.onNluResult(result);
                }
            });
        }
    };

    /**
     * Keys used are "ASR", "TTS" and "NLU"; each is set false when that engine starts and true
     * when it ends or fails.
     */
    public Map<String, Boolean> engineStates = new HashMap<>();
    /**
     * Keys used are "InputMode" (false in keyboard mode) and "TTS" (false while speaking).
     */
    public Map<String, Boolean> modeStates = new HashMap<>();

    /** The last text the user said or typed, until its reply: a reply to "打开<work>" opens that work. */
    private String sentText;

    /** Hands a reply that opened a work to the host (showVoiceText), which opens its chat. */
    private void routeReply(ChatMessage reply) {
        // sentText is cleared right away, so a later reply is never matched against old text.
        String work = SessionGlobal.SessionEvents.openedWork(sentText, reply);
        sentText = null;
        if (work != null) {
            sendPartialText(work);
        }
    }

    /** The user's words go to the host too (showUserText: 推荐, 收藏 and 存档 open their pages). */
    private void sendAsrText(String text) {
        // A null callback means the host does not listen, and the text is simply dropped.
        if (getCallback(ChatCallback.class) != null) {
            getCallback(ChatCallback.class).showUserText(text);
        }
    }

    private void sendPartialText(String text) {
        if (getCallback(ChatCallback.class) != null) {
            getCallback(ChatCallback.class).showVoiceText(text);
        }
    }

    public boolean startListening() {
        // All three must hold: recording is allowed, the mode flags pass the allValuesEqual check
        // against true, and the mute switch is unchecked.
        if (MicPermissionHelper.canStartRecording()
                && CollectionUtils.allValuesEqual(modeStates, true)
                && !muteCheckedView.isChecked()) {
            // Recognition starts from the sound's callback, so true means ASR was scheduled, not
            // that it is already running.
            SoundPlayer.playSoundWithCallback(R.raw.sound_asr_begin, new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) {
                    SessionManager2.getInstance().startAsr();
                }
            });
            return true;
        }
        return false;
    }

    public void restartIfIdle() {
        // Only when the engine flags pass the allValuesEqual check against true is the voice area
        // reset for the next turn.
        if (CollectionUtils.allValuesEqual(engineStates, true)) {
            refreshInputModeUi();
        }
    }

    /**
     * Created only through the chatAdapter field; each row shows the dialogue text in contentView.
     */
    public class HomeChatAdapter extends ChatHistoryAdapter {
        private HomeChatAdapter() {
        }

        @Override
        public Object getSelfLayout() {
            return R.layout.item_home_chat_i;
        }

        @Override
        public Object getSystemLayout() {
            return null;
        }

        @Override
        public Object getOtherLayout() {
            return R.layout.item_home_chat_he;
        }

        @Override
        public void bindItem(CommonViewHolder holder, Dialogue data, int position) {
            TextView textView = holder.getTextView(R.id.contentView);
            textView.setText(data.getText());
        }
    }

    public HomeChatAdapter chatAdapter = new HomeChatAdapter();

    public HomeChatAdapter getChatAdapter() {
        return chatAdapter;
    }

    /**
     * 以currentIndex为界分隔队列，到currentIndex（含）为止的为first，其后的为second；currentIndex小于0时全部为second
     *
     * @param queue        队列
     * @param currentIndex 界
     * @return 左 右
     */
    public Pair<List<Dialogue>, List<Dialogue>> splitAtIndex(List<Dialogue> queue, int currentIndex) {
        // Example: [a, b, c, d] at index 1 gives first [a, b] and second [c, d]; index -1 gives
        // first [] and second [a, b, c, d]; index 3 gives second []. Any index from size onward
        // makes subList throw.
        List<Dialogue> pending = new ArrayList<>(), applying = new ArrayList<>();
        if (currentIndex < 0) {
            applying.addAll(queue);
        } else {
            pending.addAll(queue.subList(0, currentIndex + 1));
            applying.addAll(queue.subList(currentIndex + 1, queue.size()));
        }
        return new Pair<>(pending, applying);
    }

    /**
     * 根据是否静音模式调整输入状态
     */
    public void refreshInputModeUi() {
        boolean isMute = ConfigRegistry.getInstance().getBoolean("/App/IsMute", false);
        // In mute mode a tap on the voice area acts as a tap on the keyboard icon; otherwise a tap
        // opens the mic.
        if (isMute) {
            stateImage.setImageResource(R.mipmap.ic_input_mode);
            stateHintText.setVisibility(View.GONE);
            voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyIcon.performClick();
                }
            });
        } else {
            stateImage.setImageResource(R.mipmap.ic_default_npc);
            stateHintText.setVisibility(View.VISIBLE);
            stateHintText.setText("请对我说\n你好晓悟\n唤醒我");
            voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startListening();
                }
            });
        }
    }

    public void addMessageAt(List<Dialogue> queue, int currentIndex) {
        // Adds only the row at currentIndex and scrolls to it.
        getChatAdapter().addMessage(queue.get(currentIndex));
    }

    /**
     * 切换到键盘模式
     */
    public void switchToKeyboardMode() {
        // InputMode false makes startListening refuse until switchToVoiceMode sets it back.
        modeStates.put("InputMode", false);
        keyboardModeLayout.setVisibility(View.VISIBLE);
        voiceModeLayout.setVisibility(View.GONE);
        KeyboardUtils.showSoftInput(inputView);
    }

    public void appendMessages(boolean isPending, List<Dialogue> already, List<Dialogue> left) {
        // The tap handler is cleared here; restartIfIdle puts one back through refreshInputModeUi
        // once every engine is idle.
        voiceModeLayout.setOnClickListener(null);
        for (Dialogue dialogue : left) {
            getChatAdapter().addMessage(dialogue);
        }
        // Pending calls only append rows; the complete path also marks TTS done and chooses the
        // next step.
        if (!isPending) {
            engineStates.put("TTS", true);
            modeStates.put("TTS", true);
            // If the last row has a voice URL, the mic is reopened for a reply, falling back to
            // the idle UI if it cannot open. Without one, only the idle UI is refreshed. An empty
            // list also tries the mic.
            if (getChatAdapter().getItems().size() > 0) {
                Dialogue dialogue = getChatAdapter().getItems().get(getChatAdapter().getItemCount() - 1);
                if (!TextUtils.isEmpty(dialogue.getTextVoiceUrl())) {
                    if (!startListening()) {
                        restartIfIdle();
                    }
                } else {
                    restartIfIdle();
                }
            } else {
                if (!startListening()) {
                    restartIfIdle();
                }
            }
        }
    }

    /**
     * Runs when a queue is handed to TTS and marks TTS busy in both maps, which blocks
     * startListening until the queue completes or TTS is stopped.
     */
    public void onSpeakingFinished(List<Dialogue> queue) {
        engineStates.put("TTS", false);
        modeStates.put("TTS", false);
        // Active recognition is stopped and its partial row dropped, so listening and speaking do
        // not overlap.
        if (SessionManager2.getInstance().isAsrActive()) {
            SessionManager2.getInstance().stopAsr();
            getChatAdapter().cancelPending();
            engineStates.put("ASR", true);
        }
        stateImage.setImageResource(R.mipmap.ic_default_npc);
        stateHintText.setText("晓悟: ");
        // A tap while speaking resets TTS.
        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager2.getInstance().resetTts();
            }
        });
    }

    /**
     * 显示正在语音识别
     */
    public void showListeningState() {
        // ASR busy keeps restartIfIdle from resetting the UI until recognition ends, fails or is
        // stopped.
        engineStates.put("ASR", false);
        stateImage.setImageResource(R.mipmap.ic_voice);
        stateHintText.setText("倾听中...");
        // Tapping twice: the first tap resets ASR and shows waiting. The second stops ASR, drops
        // the partial row, marks ASR idle and refreshes the UI.
        voiceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager2.getInstance().resetAsr();
                stateHintText.setText("等待中...");
                voiceModeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SessionManager2.getInstance().stopAsr();
                        getChatAdapter().cancelPending();
                        engineStates.put("ASR", true);
                        restartIfIdle();
                    }
                });
            }
        });
        // The mute switch stays locked while listening; onAsrError, onAsrEnd and onAsrResult
        // unlock it.
        muteCheckedView.setEnabled(false);
    }

    public void onVolumeChanged2(int rms) {

    }

    public void onRecognitionStart() {
    }

    /**
     * 切换到语音模式
     */
    public void switchToVoiceMode() {
        modeStates.put("InputMode", true);
        voiceModeLayout.setVisibility(View.VISIBLE);
        keyboardModeLayout.setVisibility(View.GONE);
        KeyboardUtils.hideSoftInput(inputView);
    }

    public void onAsrError(QiWuError error) {
        // Error handling matches onAsrEnd and also shows the error info as a toast.
        engineStates.put("ASR", true);
        SoundPlayer.playSound(R.raw.sound_asr_end);
        ToastUtils.showShort(error.getInfo());
        restartIfIdle();
        getChatAdapter().cancelPending();
        muteCheckedView.setEnabled(true);
    }

    public void onAsrEnd() {
        engineStates.put("ASR", true);
        SoundPlayer.playSound(R.raw.sound_asr_end);
        restartIfIdle();
        getChatAdapter().cancelPending();
        muteCheckedView.setEnabled(true);
    }

    /**
     * 最终识别结果
     */
    public void onAsrResult(String result) {
        // The final text replaces the partial row, or is appended if none exists. It is kept in
        // sentText so routeReply can match the reply to it.
        engineStates.put("ASR", true);
        SoundPlayer.playSound(R.raw.sound_asr_end);
        getChatAdapter().replacePendingOrAdd(new Dialogue(result, null, null,
                Dialogue.SPEAKER_USER, QiWuServiceClient.getInstance().getCurrentUserId()));
        muteCheckedView.setEnabled(true);
        sentText = result;
        sendAsrText(result);
    }

    /**
     * 中间识别结果
     */
    public void onAsrPartial(String result) {
        // Each partial result overwrites the same pending row instead of adding a new one.
        getChatAdapter().addPendingMessage(new Dialogue(result, null, null,
                Dialogue.SPEAKER_USER, QiWuServiceClient.getInstance().getCurrentUserId()));
    }

    /**
     * 显示正在理解中
     */
    public void showUnderstanding() {
        // NLU is marked busy, and taps on the voice area do nothing until the idle UI is restored.
        engineStates.put("NLU", false);
        stateImage.setImageResource(R.mipmap.ic_default_npc);
        stateHintText.setText("...");
        voiceModeLayout.setOnClickListener(null);
    }

    public void onNluError(QiWuError error) {
        engineStates.put("NLU", true);
        ToastUtils.showShort(error.getInfo());
        restartIfIdle();
    }

    public void onNluDone() {
        engineStates.put("NLU", true);
        restartIfIdle();
    }

    public void onNluResult(ChatMessage result) {
        // Only marks NLU idle; the UI refresh is left to onNluDone.
        engineStates.put("NLU", true);
        routeReply(result);
    }

    public void restorePendingMessages() {
        // Rows after the current index were never spoken, so they are added to the list before
        // speech is stopped.
        if (SessionManager2.getInstance().isTtsBusy()) {
            List<Dialogue> left = splitAtIndex(SessionManager2.getInstance().getQueue(),
                    SessionManager2.getInstance().getCurrentIndex()).second;
            for (Dialogue dialogue : left) {
                getChatAdapter().addMessage(dialogue);
            }
        }
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // 加上分割线
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        mDividerItemDecoration.setDrawable(ResourceUtils.getDrawable(R.drawable.spacing_extra_small));
        chatRecyclerView.addItemDecoration(mDividerItemDecoration);
        // 设置布局管理器
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // 加上适配器
        chatRecyclerView.setAdapter(getChatAdapter());
        // With no item animator, overwriting the pending row on each partial result does not
        // animate.
        chatRecyclerView.setItemAnimator(null);
        // RefreshLoadView仅用作纯滚动模式
        refreshLoadView.setPureScrollModeOn(true);
        // Created here and used by onVisible and markHidden, so those depend on the view having
        // been created first.
        guideHelper = new SoftInputAdjuster();
        // 单击列表，切换为键盘模式
        getChatAdapter().setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CommonViewHolder viewHolder, int position) {
                // A tap on the list and a tap on the keyboard icon do the same thing: stop
                // recognition, drop the partial row, mark ASR idle, then switch to the keyboard.
                SessionManager2.getInstance().stopAsr();
                getChatAdapter().cancelPending();
                engineStates.put("ASR", true);
                restartIfIdle();
                switchToKeyboardMode();
            }
        });
        // 单击按钮，切换为键盘模式
        keyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionManager2.getInstance().stopAsr();
                getChatAdapter().cancelPending();
                engineStates.put("ASR", true);
                restartIfIdle();
                switchToKeyboardMode();
            }
        });
        // 切换到语音监听
        toVoiceModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToVoiceMode();
            }
        });
        // 确认发送
        inputConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                // Blank or whitespace-only input is ignored and stays in the field.
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                getChatAdapter().replacePendingOrAdd(new Dialogue(text, null, null,
                        Dialogue.SPEAKER_USER, QiWuServiceClient.getInstance().getCurrentUserId()));
                inputView.setText("");
                sentText = text;
                sendAsrText(text);
                // Mute sends the text through an NLU session with an interceptor so the reply
                // shows without speech. Otherwise startNlu runs and the reply arrives through
                // asrListener and the TTS callbacks.
                boolean isMute = ConfigRegistry.getInstance().getBoolean("/App/IsMute", false);
                if (isMute) {
                    SessionManager2.getInstance().startNluSession(text, new SessionManager2.Interceptor() {
                        @Override
                        public SessionManager2.InterceptResult intercept(SessionManager2.SessionType type, Map<SessionManager2.SessionType, Object> results) {
                            // The result for this session type is cast to ChatMessage and first
                            // handed to the global session handler.
                            final ChatMessage message = (ChatMessage) results.get(type);
                            // 拦截器优先级，立刻将消息反馈
                            SessionGlobal.SessionEvents.sessionHandler.intercept(type, results);
                            // The rows and routing are posted to the list's thread, since the
                            // interceptor is called from the session manager.
                            chatRecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 不播报，就立刻反馈
                                    for (Dialogue dialogue : message.getMessages()) {
                                        getChatAdapter().addMessage(dialogue);
                                    }
                                    routeReply(message);
                                }
                            });
                            return new SessionManager2.InterceptResult(true);
                        }
                    }, new SessionManager2.SessionListenerAdapter());
                } else {
                    SessionManager2.getInstance().startNlu(text);
                }
            }
        });
        getLifecycle().addObserver(new LifecycleEventObserver() {

            // Mirrors "/App/IsMute" into the switch while it is disabled, so onCheckedChanged
            // skips the write-back and no update loop forms.
            private final EntryListener listener = new EntryListener() {
                @Override
                public void onEntry(String key, final String value) {
                    muteCheckedView.post(new Runnable() {
                        @Override
                        public void run() {
                            muteCheckedView.setEnabled(false);
                            muteCheckedView.setChecked(Boolean.valueOf(value));
                            muteCheckedView.setEnabled(true);
                            restartIfIdle();
                        }
                    });
                }
            };

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                // The observer is added after ON_CREATE has passed, but the lifecycle replays that
                // event to it, so the listener is still registered.
                if (event == Lifecycle.Event.ON_CREATE) {
                    ConfigRegistry.getInstance().addListener("/App/IsMute", listener);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    ConfigRegistry.getInstance().removeListener("/App/IsMute", listener);
                }
            }
        });
        // 点击切换模式
        muteCheckedView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 用户手动切换
                if (buttonView.isEnabled()) {
                    ConfigRegistry.getInstance().putString("/App/IsMute", String.valueOf(isChecked));
                }
            }
        });
        // The same disable, set, enable sequence loads the saved mute state without writing it
        // back.
        muteCheckedView.setEnabled(false);
        muteCheckedView.setChecked(ConfigRegistry.getInstance().getBoolean("/App/IsMute", false));
        muteCheckedView.setEnabled(true);
        // 限制只输入中文，或单个中文标点、数字
        InputFilter filter = new InputFilter() {
            // 判断是否是汉字
            private boolean isCHZhongWen(char c) {
                // Character.UnicodeBlock.of返回字符ub对应的UnicodeBlock对象
                // 需要判断的就是这个对象是否是CJK_UNIFIED_IDEOGRAPHS
                Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
                return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Example: "1" or "。" inserted alone passes as is, and "你好" is kept. An insertion
                // of "a" or "你a" is dropped whole. "12" as one insertion is also dropped, because
                // matches needs the whole text to be a single listed character.
                Matcher matcher = Pattern.compile("[。！，？1234567890]").matcher(source.toString());
                if (matcher.matches()) {
                    return source;
                } else {
                    for (int i = start; i < end; i++) {
                        char codePoint = source.charAt(i);
                        if (!isCHZhongWen(codePoint))
                            return "";
                    }
                    return null;
                }
            }
        };
        inputView.setFilters(new InputFilter[]{
                filter
        });
        // Starting in voice mode sets InputMode true before the first idle refresh.
        switchToVoiceMode();
        restartIfIdle();
        // 保持屏幕常亮
        getContentView().setKeepScreenOn(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public SoftInputAdjuster guideHelper = null;

    @Override
    public void markHidden() {
        super.markHidden();
        // Unspoken rows are kept before TTS stops, and the listeners are removed before NLU and
        // TTS are stopped. Then every engine and the TTS mode flag are marked idle so the UI
        // returns to its waiting state.
        guideHelper.detach();
        restorePendingMessages();
        VoiceWakeupManager.getInstance().removeListener(ttsStateListener);
        MicPermissionHelper.pauseRecording();
        SessionManager2.getInstance().removeListener(asrListener);
        MicPermissionHelper.stopRecording();
        // 打断
        SessionManager2.getInstance().stopNlu();
        SessionManager2.getInstance().stopTts();
        engineStates.put("ASR", true);
        engineStates.put("TTS", true);
        engineStates.put("NLU", true);
        modeStates.put("TTS", true);
        restartIfIdle();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        AudioFocusManager.getInstance().addListener(new AudioFocusManager.FocusListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {

            }
        });
        // The parent of the content view serves as both root and content, with homePosView and
        // inputLayout as anchors; the mode is always ROOT and getAdHeight returns -1.
        guideHelper.attach(getActivity()).bindViews((View) getContentView().getParent(),
                (View) getContentView().getParent(),
                homePosView, inputLayout).setCallback(new SoftInputAdjuster.LayoutCallback() {
            @Override
            public SoftInputAdjuster.LayoutMode resolveMode(boolean show) {
                return SoftInputAdjuster.LayoutMode.ROOT;
            }

            @Override
            public void notifyLayoutDone(boolean show) {

            }

            @Override
            public int getAdHeight() {
                return -1;
            }
        }).startListening();
        // The wakeup and session listeners are re-added on each show, after markHidden removed
        // them.
        VoiceWakeupManager.getInstance().addListener(ttsStateListener);
        MicPermissionHelper.checkRecordingGuide();
        SessionManager2.getInstance().addListener(asrListener);
    }
}
