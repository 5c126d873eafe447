/*
 * Plays a raw sound resource through a new MediaPlayer on each call, and keeps every player in a
 * static map keyed by its audio session id until it finishes. On completion, a player still in the
 * map is removed, reset, released and reported as true. If it was taken out of the map through
 * getPlayers, the callback gets false and the player is not released here.
 */
package com.renberia.app.utils;

import android.media.MediaPlayer;

import androidx.core.util.Consumer;

import com.dravavio.tool.utils.AppContextHolder;

import java.util.Map;
import java.util.TreeMap;

public class SoundPlayer {
    private static Map<Integer, MediaPlayer> players = new TreeMap<>();

    public static Map getPlayers() {
        return players;
    }

    /**
     * Fire-and-forget variant, using a callback that ignores the result.
     */
    public static void playSound(int resId) {
        playSoundWithCallback(resId, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
            }
        });
    }

    public static void playSoundWithCallback(int resId, Consumer<Boolean> callback) {
        MediaPlayer player = MediaPlayer.create(AppContextHolder.getApp(), resId);
        int sessionId = player.getAudioSessionId();
        // The map keeps the player reachable while it plays. The session id is read once and
        // captured for the completion listener.
        players.put(sessionId, player);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (getPlayers().containsKey(sessionId)) {
                    getPlayers().remove(sessionId);
                    player.reset();
                    player.release();
                    callback.accept(true);
                } else {
                    callback.accept(false);
                }
            }
        });
        player.start();
    }
}
