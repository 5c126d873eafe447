/*
 * Full-screen chat screen that mirrors a voice session. While visible it registers listeners on
 * the session and wake-up managers, and every session callback is re-posted to the UI thread
 * before it touches views. Recognition, understanding and speech playback each set a Boolean flag
 * in asrStates (keys "ASR", "NLU", "TTS") to false when they start and back to true when they end
 * or fail. After a completion the fragment calls showGreetingIfReady, which restores the idle
 * greeting only when every flag reads true. ttsStates tracks playback alone and, with microphone
 * permission, decides canPlayTts. The first text, speaker and voice state come from the fragment
 * arguments, unless the session already holds a dialogue at a valid index.
 */
package com.renberia.app.module.chat;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.Dialogue;
import com.dravavio.qiwuentity.Npc;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwusession.AudioStreamSession;
import com.dravavio.qiwusession.SessionManager2;
import com.dravavio.qiwusession.VoiceWakeupManager;
import com.dravavio.tool.imageloader.ImageLoader;
import com.dravavio.tool.utils.CollectionUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.ThreadUtils;
import com.dravavio.tool.utils.ToastUtils;
import com.renberia.app.R;
import com.renberia.app.base.BaseFragment;
import com.renberia.app.base.BindView;
import com.renberia.app.utils.MicPermissionHelper;
import com.renberia.app.widget.DrawableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatFragment extends BaseFragment {

    /**
     * Action supplied by the host through getCallback; each voice-button listener runs it only
     * when one is found.
     */
    public interface ClickAction {

        void perform();
    }

    /**
     * String codes accepted in the KEY_VOICE_STATE argument; refreshVoiceState maps each one to an
     * avatar icon or to a greeting attempt.
     */
    public class VoiceStates {

        /**
         * 用户语音输入中
         */
        public static final String inUserAsr = "inUserAsr";

        /**
         * Handled like inUserAsr: refreshVoiceState shows the voice icon.
         */
        public static final String subAsr = "subAsr";

        /**
         * 等待理解中
         */
        public static final String understandBegin = "understandBegin";

        /**
         * refreshVoiceState shows the default NPC icon for this state.
         */
        public static final String playDialogueBegin = "playDialogueBegin";

        /**
         * Like canBeginAsr, this makes refreshVoiceState try to show the greeting.
         */
        public static final String dialoguePlayEnd = "dialoguePlayEnd";

        /**
         * 可以开始录音
         */
        public static final String canBeginAsr = "canBeginAsr";

    }

    /**
     * Argument keys read in readArguments. The voice-state value must be present, because
     * refreshVoiceState switches on it and a switch on a null String throws NullPointerException.
     * A value that is not a VoiceStates code leaves the avatar unchanged.
     */
    public static final String KEY_VOICE_TEXT = "VoiceText";

    public static final String KEY_VOICE_STATE = "VoiceState";

    public static final String KEY_CHAT = "Chat";

    public static final String KEY_CHAT_NPC = "Chat_Npc";

    @BindView(id = R.id.voiceButton)
    public View voiceButton;
    @BindView(id = R.id.cardView)
    public View cardView;
    @BindView(id = R.id.contentView)
    public TextView contentView;
    @BindView(id = R.id.subtitleView)
    public TextView subtitleView;
    @BindView(id = R.id.avatarView)
    public ImageView avatarView;
    @BindView(id = R.id.npcNameView)
    private DrawableTextView npcNameView;
    /**
     * Copies of the arguments; they are read only in onViewCreated and refreshVoiceState.
     */
    private String chatText;
    private String voiceText;
    private String voiceState;
    private String npcName;

    @BindView(id = R.id.backButton)
    private DrawableTextView backButton;

    /**
     * A final recognition result marks ASR done but, unlike onAsrFinished, does not try the
     * greeting yet.
     */
    public void onAsrText(String text) {
        asrStates.put("ASR", true);
    }

    /**
     * Recognition ended: marks ASR done and shows the greeting if no other stage is still pending.
     */
    public void onAsrFinished() {
        asrStates.put("ASR", true);
        showGreetingIfReady();
    }

    /**
     * A recognition failure also counts as ASR done, so a failed attempt does not hold back the
     * greeting; the error text is toasted first.
     */
    public void showErrorToast(QiWuError error) {
        asrStates.put("ASR", true);
        ToastUtils.show(error.getInfo());
        showGreetingIfReady();
    }

    /**
     * Idle state: default avatar, spoken-prompt subtitle, and a voice button that only runs the
     * host action. This replaces any two-step listener installed by showListening.
     */
    public void showGreeting() {
        avatarView.setImageResource(R.mipmap.ic_default_npc);
        subtitleView.setText("请对我说 “你好晓悟”");
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCallback(ClickAction.class) != null) {
                    ((ClickAction) getCallback(ClickAction.class)).perform();
                }
            }
        });
    }

    /**
     * Hooks called from chatListener on the UI thread; their bodies are empty here.
     */
    public void onRecognitionStart() {
    }

    public void onVolumeChange(int volume) {
    }

    public void onUserTextReceived(String text) {
    }

    /**
     * Pending-work flags keyed "ASR", "NLU" and "TTS", where false means that stage is running.
     * The map starts empty and a key appears only after its first put, so the greeting check
     * covers only the stages seen so far.
     */
    public Map<String, Boolean> asrStates = new HashMap<>();

    /**
     * Maps a speaker-info string to its Npc for showMessage's avatar and name; a missing entry
     * falls back to defaults.
     */
    public Map<String, Npc> npcMap = new HashMap<>();

    /**
     * isQueued is false when playback finished (from onTtsComplete) and true when the queue was
     * cleared (from onTtsQueueCleared). Only the finished case marks TTS done; a cleared queue
     * only shows the text of the last unplayed line.
     */
    public void onMessagesUpdated(boolean isQueued, List<Dialogue> processed, List<Dialogue> unProcessed) {
        // Shows the last line not yet played; onTtsComplete passes an empty list, so the text
        // stays as it was.
        if (unProcessed.size() > 0) {
            contentView.setText(unProcessed.get(unProcessed.size() - 1).getText());
        }
        if (!isQueued) {
            asrStates.put("TTS", true);
            ttsStates.put("TTS", true);
            // The greeting is retried only when canPlayTts is true, so with mic permission and
            // TTS done this path shows it.
            if (canPlayTts()) {
                showGreetingIfReady();
            }
        }
    }

    /**
     * Restores the greeting only when CollectionUtils.allValuesEqual reports every flag in
     * asrStates as true. For example, {ASR=true, NLU=false} keeps the thinking view.
     */
    public void showGreetingIfReady() {
        if (CollectionUtils.allValuesEqual(asrStates, true)) {
            showGreeting();
        }
    }

    /**
     * Splits at the index of the line being played. For example, index 2 in five messages gives
     * processed [0..2] (three lines) and unProcessed [3..4] (two lines). A negative index puts
     * every message in unProcessed, and an index at or past the size makes subList throw
     * IndexOutOfBoundsException.
     */
    public Pair<List<Dialogue>, List<Dialogue>> splitMessages(List<Dialogue> messages, int index) {
        List<Dialogue> processed = new ArrayList<>();
        List<Dialogue> unProcessed = new ArrayList<>();
        if (index < 0) {
            unProcessed.addAll(messages);
        } else {
            processed.addAll(messages.subList(0, index + 1));
            unProcessed.addAll(messages.subList(index + 1, messages.size()));
        }
        return new Pair<>(processed, unProcessed);
    }

    /**
     * Displays the line at currentIndex, which must lie within messages. A mapped speaker gets its
     * header image (with the default icon as placeholder) and its name. An unmapped speaker gets
     * the default icon and its raw speaker info, or the fixed default name when the speaker info
     * is null.
     */
    public void showMessage(List<Dialogue> messages, int currentIndex) {
        Npc npc = npcMap.get(messages.get(currentIndex).getSpeakerInfo());
        if (npc == null) {
            avatarView.setImageResource(R.mipmap.ic_default_npc);
            if (messages.get(currentIndex).getSpeakerInfo() == null) {
                subtitleView.setText("晓悟: ");
            } else {
                subtitleView.setText(messages.get(currentIndex).getSpeakerInfo() + ": ");
            }
        } else {
            ImageLoader.loadPlaceholder(getContext(), npc.getNpcHeaderUrl(), R.mipmap.ic_default_npc, avatarView);
            subtitleView.setText(npc.getNpcName() + ": ");
        }
        contentView.setText(messages.get(currentIndex).getText());
        // The name view always gets the raw speaker info, even when a mapped Npc name went into
        // the subtitle.
        npcNameView.setText(messages.get(currentIndex).getSpeakerInfo());
    }

    /**
     * True only when MicPermissionHelper allows recording and every playback flag is done.
     */
    public boolean canPlayTts() {
        return MicPermissionHelper.canStartRecording() && CollectionUtils.allValuesEqual(ttsStates, true);
    }

    /**
     * Playback-only flag ("TTS"), set together with the TTS entry of asrStates.
     */
    public Map<String, Boolean> ttsStates = new HashMap<>();

    /**
     * Registered with VoiceWakeupManager while the fragment is visible. Text that arrives while
     * the session reports TTS busy sets both TTS flags to true.
     */
    public AudioStreamSession.Listener ttsListener = new AudioStreamSession.Listener() {
        @Override
        public void onText(String s) {
            if (SessionManager2.getInstance().isTtsBusy()) {
                ttsStates.put("TTS", true);
                asrStates.put("TTS", true);
            }
            ChatFragment.this.canPlayTts();
        }

        @Override
        public void onResult(QiWuError error) {
        }
    };

    /**
     * Listening state: marks ASR pending and installs a two-step voice button. The first tap shows
     * a waiting subtitle, runs the host action and swaps in a second listener. The second tap
     * marks ASR done, runs the action again and tries the greeting.
     */
    public void showListening() {
        asrStates.put("ASR", false);
        avatarView.setImageResource(R.mipmap.ic_voice);
        subtitleView.setText("倾听中...");
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subtitleView.setText("等待中...");
                if (getCallback(ClickAction.class) != null) {
                    ((ClickAction) getCallback(ClickAction.class)).perform();
                }
                voiceButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        asrStates.put("ASR", true);
                        if (getCallback(ClickAction.class) != null) {
                            ((ClickAction) getCallback(ClickAction.class)).perform();
                        }
                        showGreetingIfReady();
                    }
                });
            }
        });
    }

    /**
     * New speech was queued, so both TTS flags go pending. A running recognition is stopped and
     * its flag set done here, so the greeting then waits on playback and not on the stopped
     * recognition.
     */
    public void handleTtsQueued(List<Dialogue> messages) {
        asrStates.put("TTS", false);
        ttsStates.put("TTS", false);
        if (SessionManager2.getInstance().isAsrActive()) {
            SessionManager2.getInstance().stopAsr();
            asrStates.put("ASR", true);
        }
    }

    /**
     * Registered with SessionManager2 while the fragment is visible. Each callback posts its work
     * through ThreadUtils.runOnUiThread, because the work touches views or the flag maps.
     */
    public SessionManager2.SessionListener chatListener = new SessionManager2.SessionListener() {
        @Override
        public void onAsrStart() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatFragment.this.showListening();
                }
            });
        }

        @Override
        public void onVolumeChanged(final int i) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onVolumeChange(i);
                }
            });
        }

        @Override
        public void onAsrResult(String text) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAsrText(text);
                }
            });
        }

        @Override
        public void onAsrPartial(String text) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onUserTextReceived(text);
                }
            });
        }

        @Override
        public void onAsrError(QiWuError error) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Audio focus is released on a recognition error and at speech end, and taken
                    // when speech is queued.
                    MicPermissionHelper.releaseAudioFocus(getContext());
                    showErrorToast(error);
                }
            });
        }

        @Override
        public void onAsrFinish() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAsrFinished();
                }
            });
        }

        @Override
        public void onNluStart() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showThinking();
                }
            });
        }

        @Override
        public void onNluResult(ChatMessage nluResult) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatFragment.this.onNluResult(nluResult);
                }
            });
        }

        @Override
        public void onNluError(QiWuError error) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatFragment.this.onNluError(error);
                }
            });
        }

        @Override
        public void onNluFinish() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onNluDone();
                }
            });
        }

        @Override
        public void onSpeechBegin() {

        }

        @Override
        public void onSpeechEnd() {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MicPermissionHelper.releaseAudioFocus(getContext());
                    onRecognitionStart();
                }
            });
        }

        @Override
        public void onTtsQueued(List<Dialogue> messages) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MicPermissionHelper.grabAudioFocus(getContext());
                    handleTtsQueued(messages);
                }
            });
        }

        @Override
        public void onTtsIndex(List<Dialogue> messages, int currentIndex) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessage(messages, currentIndex);
                }
            });
        }

        @Override
        public void onTtsComplete(List<Dialogue> messages) {
            // Logged on the callback thread before the UI work is posted.
            LogUtils2.log(messages);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Playback finished: every line counts as processed and none remains, so TTS
                    // is marked done.
                    onMessagesUpdated(false, messages, new ArrayList<Dialogue>());
                }
            });
        }

        @Override
        public void onTtsQueueCleared(List<Dialogue> messages, int currentIndex) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Splits around the line that was playing and reports the rest as unplayed,
                    // without marking TTS done.
                    Pair<List<Dialogue>, List<Dialogue>> pair = splitMessages(messages, currentIndex);
                    onMessagesUpdated(true, pair.first, pair.second);
                }
            });
        }
    };

    /**
     * A result alone marks NLU done; the greeting attempt waits for onNluDone.
     */
    public void onNluResult(ChatMessage chatMessage) {
        asrStates.put("NLU", true);
    }

    public void onNluDone() {
        asrStates.put("NLU", true);
        showGreetingIfReady();
    }

    /**
     * Understanding started: NLU pending, default avatar and an ellipsis subtitle.
     */
    public void showThinking() {
        asrStates.put("NLU", false);
        avatarView.setImageResource(R.mipmap.ic_default_npc);
        subtitleView.setText("...");
    }

    /**
     * A failure marks NLU done so it does not hold back the greeting; the error text is toasted.
     */
    public void onNluError(QiWuError error) {
        asrStates.put("NLU", true);
        ToastUtils.show(error.getInfo());
        showGreetingIfReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the chat screen sets the host activity back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        // A missing key yields null here; see KEY_VOICE_STATE for why the voice state must be
        // present.
        chatText = args.getString(KEY_CHAT);
        voiceText = args.getString(KEY_VOICE_TEXT);
        voiceState = args.getString(KEY_VOICE_STATE);
        npcName = args.getString(KEY_CHAT_NPC);
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // When the session already holds a queue and a current index of zero or more, that
        // dialogue is shown instead of the argument text. The index must lie within the queue.
        if(SessionManager2.getInstance().getQueue().size()>0 && SessionManager2.getInstance().getCurrentIndex()>=0) {
            Dialogue dialogue = (Dialogue) SessionManager2.getInstance().getQueue().get(SessionManager2.getInstance().getCurrentIndex());
            contentView.setText(dialogue.getText());
            npcNameView.setText(dialogue.getSpeakerInfo());
        }else {
            contentView.setText(chatText);
            // A null or empty name falls back to the fixed default name.
            if (TextUtils.isEmpty(npcName)) {
                npcNameView.setText("晓悟");
            } else {
                npcNameView.setText(npcName);
            }
        }
        subtitleView.setText(voiceText);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getCallback(ClickAction.class) != null) {
                    ((ClickAction) getCallback(ClickAction.class)).perform();
                }
            }
        });
        // Runs after the views are bound, because some states call showGreetingIfReady, which
        // writes to the avatar, the subtitle and the button.
        refreshVoiceState();
        // Keeps the display on while this fragment's view is shown.
        getContentView().setKeepScreenOn(true);
    }

    private void refreshVoiceState() {
        // Values not listed fall through with no change.
        switch (voiceState) {
            case VoiceStates.subAsr:
                avatarView.setImageResource(R.mipmap.ic_voice);
                break;
            case VoiceStates.inUserAsr:
                avatarView.setImageResource(R.mipmap.ic_voice);
                break;
            case VoiceStates.playDialogueBegin:
                avatarView.setImageResource(R.mipmap.ic_default_npc);
                break;
            case VoiceStates.understandBegin:
                avatarView.setImageResource(R.mipmap.ic_default_npc);
                break;
            case VoiceStates.canBeginAsr:
                showGreetingIfReady();
                break;
            case VoiceStates.dialoguePlayEnd:
                showGreetingIfReady();
                break;
        }
    }

    @Override
    public void markHidden() {
        super.markHidden();
        // Listeners are removed when the fragment is hidden and added again in onVisible, so
        // session callbacks reach the views only while they are shown.
        VoiceWakeupManager.getInstance().removeListener(ttsListener);
        SessionManager2.getInstance().removeListener(chatListener);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        VoiceWakeupManager.getInstance().addListener(ttsListener);
        SessionManager2.getInstance().addListener(chatListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_chat_full_screen;
    }
}
