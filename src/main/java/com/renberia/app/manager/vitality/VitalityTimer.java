/*
 * Counts elapsed time in 60-second steps on the main thread and reports it to a listener as
 * minutes and seconds. scheduleTick adds one interval before posting the tick, so the first report
 * reads 1:00. Each tick reports and then calls scheduleTick again, until stop clears the flag and
 * removes the pending post.
 */
package com.renberia.app.manager.vitality;

import com.dravavio.tool.utils.ThreadUtils;

/**
 * 精力值计时器.
 */
public class VitalityTimer {
    public interface TickListener {
        /**
         * 当前时间，分:秒
         *
         * @param min 单位：分钟
         * @param sec 单位：秒
         */
        void onTick(int min, int sec);
    }

    private boolean running;
    private long elapsedSeconds;
    private TickListener listener;
    private int intervalSeconds = 60;

    public VitalityTimer() {
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void scheduleTick() {
        this.elapsedSeconds += intervalSeconds;
        this.running = true;
        ThreadUtils.getMainHandler().postDelayed(tickRunnable, intervalSeconds * 1000L);
    }

    public void stop() {
        running = false;
        ThreadUtils.getMainHandler().removeCallbacks(tickRunnable);
    }

    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (listener != null) {
                // With 60-second steps the seconds part stays 0; for example, 180 gives 3 and 0.
                // stop does not reset the count, so a restart continues from it.
                int min = (int) (elapsedSeconds / (float) 60);
                int sec = (int) elapsedSeconds % 60;
                listener.onTick(min, sec);
            }
            scheduleTick();
        }
    };

}
