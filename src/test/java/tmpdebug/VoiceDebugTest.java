package tmpdebug;

import static org.robolectric.Shadows.shadowOf;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Looper;
import com.dravavio.widget.voiceanimationview.VoiceAnimationView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceDebugTest {
    @Test
    public void debug() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        VoiceAnimationView v = new VoiceAnimationView(a);
        a.setContentView(v, new android.view.ViewGroup.LayoutParams(1080, 300));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        System.out.println("DBG size " + v.getWidth() + "x" + v.getHeight() + " attached " + v.isAttachedToWindow() + " scale " + ValueAnimator.getDurationScale());
        java.lang.reflect.Field f0 = VoiceAnimationView.class.getDeclaredField("expandAnimator"); f0.setAccessible(true);
        ValueAnimator e0 = (ValueAnimator) f0.get(v);
        e0.addUpdateListener(an -> {});
        e0.addListener(new android.animation.AnimatorListenerAdapter() {
            public void onAnimationStart(android.animation.Animator an) { System.out.println("DBG start"); new Throwable().printStackTrace(System.out); }
            public void onAnimationEnd(android.animation.Animator an) { System.out.println("DBG end"); new Throwable().printStackTrace(System.out); }
            public void onAnimationCancel(android.animation.Animator an) { System.out.println("DBG cancel"); }
            public void onAnimationRepeat(android.animation.Animator an) { System.out.println("DBG repeat"); }
        });
        java.lang.reflect.Field w0 = VoiceAnimationView.class.getDeclaredField("waveAnimator1"); w0.setAccessible(true);
        ((ValueAnimator) w0.get(v)).addListener(new android.animation.AnimatorListenerAdapter() {
            public void onAnimationStart(android.animation.Animator an) { System.out.println("DBG wstart " + android.os.SystemClock.uptimeMillis()); }
            public void onAnimationEnd(android.animation.Animator an) { System.out.println("DBG wend " + android.os.SystemClock.uptimeMillis()); new Throwable().printStackTrace(System.out); }
            public void onAnimationCancel(android.animation.Animator an) { System.out.println("DBG wcancel"); }
        });
        v.startExpandAnimation();
        java.lang.reflect.Field f = VoiceAnimationView.class.getDeclaredField("expandAnimator"); f.setAccessible(true);
        java.lang.reflect.Field w = VoiceAnimationView.class.getDeclaredField("waveAnimator1"); w.setAccessible(true);
        java.lang.reflect.Field lw = VoiceAnimationView.class.getDeclaredField("lineWidth"); lw.setAccessible(true);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ValueAnimator e = (ValueAnimator) f.get(v);
            ValueAnimator w1 = (ValueAnimator) w.get(v);
            System.out.println("DBG t" + i + " expand " + (e == null ? null : e.isRunning() + "/" + e.isStarted()) + " wave " + (w1 == null ? null : w1.isRunning()) + " lw " + lw.get(v));
        }
    }
}
