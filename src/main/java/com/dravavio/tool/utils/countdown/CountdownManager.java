/*
 * Runs named countdowns on one background polling thread. schedule stores each countdown by key in
 * the shared timers map, and start2 launches a loop that wakes about every 500 ms, reports
 * remaining seconds through the callback once per tick, and removes the entry with onFinish when
 * the duration is used up. start2 clears the map, so countdowns must be scheduled after it is
 * called. stop ends the loop after its current pass, and callbacks run on the polling thread, not
 * on the caller's.
 */
package com.dravavio.tool.utils.countdown;

import com.dravavio.tool.wrapper.Quintet;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CountdownManager {

    // key -> (start time, duration, tick seconds, accumulated millis since last tick, callback)
    public static final ConcurrentHashMap<String,
            Quintet<Long, Integer, Integer, Long, CountdownCallback>> timers = new ConcurrentHashMap<>();

    /**
     * Read by the polling loop on every pass; start2 sets it true and stop sets it false.
     */
    private static boolean enabled = true;

    /**
     * Both methods are called from the polling thread; onTick also runs on the scheduling thread
     * when a countdown is already over at schedule time.
     */
    public interface CountdownCallback {
        void onTick(String key, Long startTime,
                   Integer duration, Integer tickSeconds, Long remainSeconds);

        void onFinish();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * startTime is in epoch milliseconds, as the polling loop reads it. An already expired
     * countdown is never stored: its callback gets one onTick with 0 remaining and no onFinish.
     */
    public static void schedule(String key, Long startTime,
                                Integer duration, Integer tickSeconds,
                                CountdownCallback cb) {
        Quintet<Long, Integer, Integer, Long, CountdownCallback> timer =
                new Quintet<>(startTime, duration, tickSeconds, 0L, cb);
        // Milliseconds left until start plus duration; a countdown started 3000 ms ago with
        // duration 10 gives 7000.
        long leftMillis = timer.getFirst() + timer.getSecond() * 1000L - System.currentTimeMillis();
        if (leftMillis > 0) {
            // A key that is already running keeps its existing countdown; the new one is dropped
            // without any callback.
            if (!timers.containsKey(key)) {
                synchronized (timers) {
                    timers.put(key, timer);
                }
            }
        } else {
            timer.getFifth().onTick(key, timer.getFirst(), timer.getSecond(), timer.getThird(), 0L);
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds with unit suffixes and leaves out a zero hour
     * or minute part: 3725 gives 1小时2分钟5秒 and 3600 gives 1小时0秒. The seconds part is always
     * written, so 0 gives 0秒.
     */
    public static String formatDuration(long seconds) {
        StringBuilder builder = new StringBuilder();
        //清空
        if (builder.length() > 0) {
            builder.delete(0, builder.length() - 1);
        }
        long hours = seconds / 60 / 60;
        if (hours > 0) {
            builder.append(hours);
            builder.append("小时");
            seconds = seconds % (60 * 60);
        }
        long minutes = seconds / 60;
        if (minutes > 0) {
            builder.append(minutes);
            builder.append("分钟");
            seconds = seconds % 60;
        }
        builder.append(seconds);
        builder.append("秒");
        return builder.toString();
    }

    /**
     * Removes the countdown without calling onFinish; an unknown key does nothing.
     */
    public static void cancel(String key) {
        if (timers.containsKey(key)) {
            synchronized (timers) {
                timers.remove(key);
            }
        }
    }

    /**
     * Removes every countdown whose key contains the fragment, also without onFinish; an empty
     * fragment matches all keys.
     */
    public static void cancelMatching(String keyFragment) {
        if (timers != null && timers.size() > 0) {
            synchronized (timers) {
                Iterator<Map.Entry<String, Quintet<Long, Integer, Integer, Long, CountdownCallback>>> it = timers.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Quintet<Long, Integer, Integer, Long, CountdownCallback>> entry = it.next();
                    if (entry.getKey().contains(keyFragment)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Each call clears all scheduled countdowns and starts another polling thread.
     */
    public static void start2() {
        enabled = true;
        timers.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isEnabled()) {
                    Iterator<Map.Entry<String, Quintet<Long, Integer, Integer, Long, CountdownCallback>>> it = timers.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Quintet<Long, Integer, Integer, Long, CountdownCallback>> entry = it.next();
                        String key = entry.getKey();
                        Quintet<Long, Integer, Integer, Long, CountdownCallback> timer = entry.getValue();
                        // The accumulator grows by the nominal sleep, not the measured time, so a
                        // tick fires every tickSeconds*2 passes; with tickSeconds 1 that is every
                        // second pass.
                        timer.setFourth(timer.getFourth() + 500);
                        // startTime is epoch millis, as in schedule.
                        long elapsedTime = System.currentTimeMillis() - timer.getFirst();
                        long elapsedInMillis = (long) (timer.getThird() * 1000);
                        // The wall-clock check holds back the first tick until tickSeconds have
                        // passed since start, and the accumulator spaces the later ones. With
                        // tickSeconds 0 both checks are always true, so onTick fires on every
                        // pass.
                        if (elapsedTime >= elapsedInMillis && timer.getFourth() >= elapsedInMillis) {
                            timer.setFourth(0L);
                            // Whole ticks elapsed, in seconds (floored: 2500 ms with a 1000 ms tick
                            // gives 2); with tickSeconds 0, whole seconds.
                            long elapsedSeconds = elapsedInMillis == 0 ? elapsedTime / 1000
                                    : elapsedTime / elapsedInMillis * timer.getThird();
                            //上报倒计时
                            Long remainSeconds = timer.getSecond() - elapsedSeconds;
                            timer.getFifth().onTick(key, timer.getFirst(), timer.getSecond(), timer.getThird(), remainSeconds);
                            // Finishing depends on whole-tick elapsed seconds, so the last onTick
                            // carries 0 or a negative value and onFinish follows on the same pass.
                            if (elapsedSeconds >= timer.getSecond()) {
                                //清除倒计时
                                synchronized (timers) {
                                    timer.getFifth().onFinish();
                                    it.remove();
                                }
                            }
                        }
                    }
                    try {
                        // Slow callbacks stretch the real interval, while the accumulator still
                        // counts 500 ms per pass.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Only clears the flag; the thread exits after its current pass and sleep, and stored entries
     * stay in the map until the next start2.
     */
    public static void stop() {
        enabled = false;
    }

}
