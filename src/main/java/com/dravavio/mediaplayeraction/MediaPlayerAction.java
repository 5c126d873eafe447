/*
 * Plays audio URLs with Android MediaPlayer and keeps every live player in an insertion-ordered
 * map keyed by audio session id. setUrl creates, registers and asynchronously prepares a new
 * player, while pause, seekTo, start and stop all act on the oldest entry. Player callbacks become
 * dispatch events only while their player is still in the map, and completion or stop removes and
 * releases it.
 */
package com.dravavio.mediaplayeraction;

import android.media.MediaPlayer;

import com.dravavio.abstractaction.AudioPlayAction;
import com.dravavio.qiwuentity.QiWuError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaPlayerAction extends AudioPlayAction {
    /**
     * Insertion order makes the first entry the oldest player that has not yet completed or been
     * stopped.
     */
    public final Map<Integer, MediaPlayer> players = new LinkedHashMap<>();

    @Override
    public void init() {
    }

    /**
     * Copies all entries into a list on each call to reach the first one; returns null for a null
     * or empty map.
     */
    private <K, V> Map.Entry<K, V> getFirstEntry(Map<K, V> map) {
        if (map == null || map.isEmpty()) return null;

        ArrayList<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        return entries.get(0);
    }

    @Override
    public void pause() {
        if (players.isEmpty()) return;

        MediaPlayer mediaPlayer = getFirstEntry(this.players).getValue();
        mediaPlayer.pause();
    }

    @Override
    public void seekTo(long l) {
        if (players.isEmpty()) return;

        MediaPlayer mediaPlayer = getFirstEntry(this.players).getValue();
        // The cast keeps only the low 32 bits, so positions must fit in an int.
        mediaPlayer.seekTo((int) l);
    }

    @Override
    public void setUrl(String url) {
        // Each call adds a new player; earlier players are not stopped here.
        MediaPlayer mediaPlayer = new MediaPlayer();
        final int sessionId = mediaPlayer.getAudioSessionId();

        try {
            // Play-begin is dispatched before the source is set, so a failing URL produces begin
            // followed by an error.
            dispatchOnPlayBegin();
            mediaPlayer.setDataSource(url);
            // Registered once the source is set (a player that failed it never enters the map) and
            // before the listeners, which treat a missing key as a player already stopped.
            players.put(mediaPlayer.getAudioSessionId(), mediaPlayer);
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    if (!players.containsKey(sessionId)) return false;

                    dispatchOnError(new QiWuError(
                            String.format("播放错误(%s)", i),
                            null,
                            getName(),
                            String.valueOf(i)
                    ));
                    // Returning false makes MediaPlayer also call onCompletion, which removes and
                    // releases this player.
                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!players.containsKey(sessionId)) return;

                    dispatchOnPrepared(mediaPlayer.getDuration());
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                    if (!players.containsKey(sessionId)) return;

                    // Percent 0..100 becomes a fraction; for example, 50 gives 0.5.
                    dispatchOnBufferingProgress(i / 100f);
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (!players.containsKey(sessionId)) return;

                    // Rechecked under the lock because stop may remove the same entry at the same
                    // time.
                    synchronized (players) {
                        if (players.containsKey(sessionId)) {
                            players.remove(sessionId);
                        }
                    }
                    mediaPlayer.release();
                    dispatchOnPlayComplete();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // String.valueOf turns a null message into the text "null".
            dispatchOnError(new QiWuError(
                    "播放错误",
                    null,
                    getName(),
                    String.valueOf(e.getMessage())
            ));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            dispatchOnError(new QiWuError(
                    "播放错误",
                    null,
                    getName(),
                    String.valueOf(e.getMessage())
            ));
        }
    }

    @Override
    public void start() {
        if (players.isEmpty()) return;

        MediaPlayer mediaPlayer = getFirstEntry(this.players).getValue();
        mediaPlayer.start();
    }

    @Override
    public void stop() {
        if (players.isEmpty()) return;

        MediaPlayer mediaPlayer = null;
        synchronized (players) {
            if (!players.isEmpty()) {
                // Removes the oldest entry under the lock; stop and release then run outside it.
                mediaPlayer = players.remove(getFirstEntry(this.players).getKey());
            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    public String getName() {
        return "MediaPlayer";
    }
}
