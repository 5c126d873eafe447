/*
 * Contract for a player that loops, plays a path, sets volume and stops.
 */
package com.dravavio.advertising.show.video;

public interface VideoPlayback {
   void setLooping2(boolean isLoop);
   void play(String path);
   void setVolume2(int volume);
   void stop();
}
