/*
 * Keeps one shared instance that asks the system for media audio focus and passes focus changes on
 * to registered listeners. requestFocus uses AudioFocusRequest on Android O and later and the
 * stream-based call before that, and hands the same internal change listener to both. That
 * listener turns any loss into false and a regained focus into true, and notifyFocusChanged
 * delivers the flag to each registered FocusListener in the order they were added.
 */
package com.renberia.app.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import com.dravavio.tool.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AudioFocusManager {

    /**
     * Built eagerly when the class loads, and the audioManager field reads AppContextHolder's app
     * while this instance is built.
     */
    private static AudioFocusManager instance = new AudioFocusManager();

    public static AudioFocusManager getInstance() {
        return instance;
    }

    private final AudioManager audioManager = (AudioManager) AppContextHolder.getApp().getSystemService(Context.AUDIO_SERVICE);

    /**
     * All three loss kinds are handled the same way; any other code, such as a transient gain,
     * matches no case and notifies nothing.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:            // 长时间丢失焦点, 应终止播放并释放资源
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:  // 短暂丢失焦点, 应压低音量或缓冲
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // 导航等短暂提示, 应降低音量
                notifyFocusChanged(false);
                break;

            case AudioManager.AUDIOFOCUS_GAIN:            // 重新获得焦点
                notifyFocusChanged(true);
        }
    };

    /**
     * Insertion-ordered set: adding the same listener twice keeps a single entry in its first
     * position.
     */
    private final Set<FocusListener> listeners = new LinkedHashSet<>();

    public void notifyFocusChanged(boolean gainFocus) {
        // Loops over a copy, so a listener that adds or removes listeners inside its callback does
        // not disturb this loop.
        List<FocusListener> listeners = new ArrayList<>(this.listeners);
        for (FocusListener listener : listeners) {
            listener.onFocusChanged(gainFocus);
        }
    }

    public void addListener(FocusListener focusListener) {
        this.listeners.add(focusListener);
    }

    public void removeListener(FocusListener focusListener) {
        this.listeners.remove(focusListener);
    }


    public boolean requestFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)          // 媒体播放
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build())
                .setOnAudioFocusChangeListener(focusListener)
                .build();

            // True only for AUDIOFOCUS_REQUEST_GRANTED; any other result yields false.
            return audioManager.requestAudioFocus(audioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            return audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,             // 流类型：媒体播放
                AudioManager.AUDIOFOCUS_GAIN            // 永久获取焦点
            ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }


    public interface FocusListener {
        void onFocusChanged(boolean gainFocus);
    }

}
