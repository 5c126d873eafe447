/*
 * Draws a voice-level animation whose phase is chosen by which animator is running. First a
 * gradient line grows from the centre to full width. Then pairs of sine waves scroll sideways and
 * swell toward the last level passed to setVoice, and after fadeOut the line shrinks to nothing.
 * The update listeners only change shared fields such as lineWidth, the amplitudes and the phases,
 * then request a redraw, and onDraw reads those fields. The animators and the gradient are built
 * in onSizeChanged, so startExpandAnimation, startWaves and onDraw all need the view to have been
 * sized.
 */
package com.dravavio.widget.voiceanimationview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Random;

public class VoiceAnimationView extends View {

    private double baseline;

    /**
     * Wave heights in pixels; the wave listeners step them toward voiceLevel and back, by 1 per
     * frame for the first wave and 1.2 for the second.
     */
    private double  amplitude1    = 0;                    // 振幅
    private double  amplitude2    = 0;                    // 振幅
    private double  voiceLevel    = 0;                    // 振幅
    /**
     * Set by setVoice and cleared by the first wave's listener once amplitude1 passes voiceLevel;
     * decaying does the same for the second wave.
     */
    private boolean speaking;
    private boolean decaying;
    private int     particleCount = 200;
    /**
     * Particle target, reset to half of particleCount by setVoice and moved by one on each frame
     * of the first wave.
     */
    private int     particleLimit = particleCount / 2; // 最大的例子个数

    private double  phase1          = 0.0;                    // 相位，用于控制波形向左移动
    private double  startPeriod1    = 0.0;                    // 初始相位偏移（乘以π）
    private double  smoothFactor1;                   // 加速度
    private double  phase2          = 0.0;                    // 相位，用于控制波形向左移动
    private double  startPeriod2    = 0.3;                    // 初始相位偏移（乘以π）
    private double  smoothFactor2;                   // 加速度
    /**
     * Radians per pixel, set to 4π over the width so two sine periods span the view: at a width of
     * 1080, the point 540 px in is 2π.
     */
    private double  waveFrequency;               // 周期，一个周期内正弦曲线的个数

    private Paint          linePaint         = new Paint();
    private int            lineWidth;            //中间线条长度
    private ValueAnimator  expandAnimator;
    private long           expandDuration    = 500;
    private Path           wavePath          = new Path();
    private Paint          wavePaint         = new Paint();
    private LinearGradient gradient;
    private ValueAnimator  waveAnimator1;
    private double         waveSpeed1        = 0.15F;
    private ValueAnimator  waveAnimator2;
    private double         waveSpeed2        = 0.2F;
    private int            waveCount         = 3;
    private ValueAnimator  fadeAnimator;
    private long           waveDuration      = 1000;
    private ArrayList<Particle> particles = new ArrayList<>();
    private float          particleMaxSize = 5.0f;
    private float          particleSpeed           = 3.0f;
    private float          particleFade            = 1.0f;
    private Paint          particlePaint           = new Paint();
    private int            particleColor           = Color.parseColor("#FF04EFEF");
    private Random         random                  = new Random();

    /**
     * Gradient stops whose alpha-0 ends make strokes fade out at the left and right edges. A new
     * array only applies at the next onSizeChanged, where the gradient is built.
     */
    private int[] colors         = new int[]{0x00, Color.parseColor("#0584CD"), Color.parseColor("#23A4EF"), Color.parseColor("#0584CD"), 0x00};
    private float[] colorPositions = new float[]{0, 0.1f, 0.5f, 0.9f, 1};

    public VoiceAnimationView(Context context) {
        this(context, null);
    }

    public VoiceAnimationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        initPaints();
    }

    private void drawCenterLine(Canvas canvas) {
        // Centred line of length lineWidth at half height; with a 1000 px width and a 400 px line
        // it spans x 300 to 700.
        canvas.drawLine((getWidth() - lineWidth) >> 1, getHeight() >> 1, (getWidth() + lineWidth) >> 1, getHeight() >> 1, linePaint);

    }

    private void drawParticle(Particle particle, Canvas canvas) {
        // alpha runs from 1 down to 0 and is scaled to the paint's 0 to 255 range; size is a
        // diameter, so half of it is the radius.
        int save = canvas.save();
        // 颜色透明度
        particlePaint.setAlpha((int) (particle.alpha * 255));
        // 绘制圆点
        canvas.drawCircle(particle.centerX, particle.centerY, particle.size / 2f, particlePaint);
        // 还原画布
        canvas.restoreToCount(save);
    }

    private void drawWave(double a2, double k, double s, Canvas canvas) {
        // Samples every 10 px from x 0 to the width, so a width that is not a multiple of 10 ends
        // short of the edge, e.g. 1085 stops at 1080.
        wavePath.reset();
        for (float x = 0; x <= getWidth(); x += 10) {
            // y is built from the bottom and flipped by subtracting from the height, so with
            // baseline at half height a positive sine lifts the point above centre; s shifts the
            // phase in multiples of π.
            float y = (float) (a2 * Math.sin(waveFrequency * x + k + Math.PI * s) + baseline);
            if (x == 0) {
                wavePath.moveTo(0, getHeight() - y);
            } else {
                wavePath.lineTo(x, getHeight() - y);
            }
        }
        canvas.drawPath(wavePath, wavePaint);
        wavePath.close();
    }

    /**
     * 创建粒子
     *
     * @return 粒子
     */
    private Particle createParticle() {
        // Sizes a dot below particleMaxSize and places it across the width, within width/20 of the
        // vertical centre, a band that scales with width rather than height: at 1000 px wide the
        // offset runs from -50 to 49. random.nextInt rejects a bound below 1, so the width must be
        // at least 10 px and more than twice the dot size.
        Particle particle = new Particle();
        // 随机大小
        particle.size = random.nextFloat() * particleMaxSize;
        // 绘制区域
        particle.centerX = random.nextInt((int) (getWidth() - particle.size * 2F)) + particle.size;
        // 在中线附近
        particle.centerY = (getHeight() >> 1) + random.nextInt(getWidth() / 10) - getWidth() / 20F;
        // 向上动画速度
        particle.speed = particleSpeed;
        // 初始透明度
        particle.alpha = particleFade;
        return particle;
    }

    private static int pxToDp(final float px) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    private static int dpToPx(final float dp) {
        // Rounds by adding 0.5 before truncating, using the system density: at density 3, 3 dp
        // gives 9 + 0.5, which truncates to 9 px.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    private void initPaints() {
        // 软件绘制
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // 抗锯齿
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND); //圆头
        linePaint.setStrokeWidth(dpToPx(3)); // 线宽
        // 抗抖动
        linePaint.setDither(true);
        // 抗锯齿
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(dpToPx(2));
        // 抗抖动
        wavePaint.setDither(true);
        // 设置抗锯齿算法
        wavePaint.setFilterBitmap(true);
        // 抗锯齿
        particlePaint.setAntiAlias(true);
        // 仅填充
        particlePaint.setStyle(Paint.Style.FILL);
        // 抗抖动
        particlePaint.setDither(true);
        // 设置抗锯齿算法
        particlePaint.setFilterBitmap(true);
        // 颜色
        particlePaint.setColor(particleColor);
    }

    private void initAnimators() {
        // Records whether the waves were running before the old animators are cancelled and
        // replaced, so a size change during the wave phase restarts the new pair at the end.
        // Cancelling matters because the old listeners would otherwise keep moving the shared
        // fields.
        boolean wavesRunning = (waveAnimator1 != null && waveAnimator1.isRunning())
                || (waveAnimator2 != null && waveAnimator2.isRunning());
        if (waveAnimator1 != null) {
            waveAnimator1.cancel();
        }
        if (waveAnimator2 != null) {
            waveAnimator2.cancel();
        }
        // 扩展动画
        expandAnimator = ValueAnimator.ofFloat(0, 1);
        expandAnimator.setDuration(expandDuration);
        expandAnimator.setInterpolator(new AccelerateInterpolator());
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Only the final value 1 gives the full width; any smaller fraction truncates
                // below it and the line keeps growing.
                lineWidth = (int) (getWidth() * value);
                if (lineWidth == getWidth()) {
                    // Once cancelled, isRunning is false, which is what makes onDraw switch from
                    // the line to these waves.
                    expandAnimator.cancel();
                    waveAnimator1.start();
                    waveAnimator2.start();
                } else {
                    postInvalidate();
                }
            }
        });
        // Runs once: its last frame reaches 1 (full width) and hands over to the waves. Repeating
        // would wrap to the next cycle's start instead, and the waves would never begin.
        // wave动画
        waveAnimator1 = ValueAnimator.ofFloat(0, 5);
        waveAnimator1.setDuration(waveDuration);
        waveAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        waveAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Climbs by 1 per frame until the amplitude first exceeds voiceLevel, then falls
                // by 1 per frame while not negative, coming to rest at -1. Example: setVoice(50)
                // from rest lifts amplitude1 from -1 to 51 in 52 frames, after which it sinks
                // back.
                if (speaking && amplitude1 <= voiceLevel) {
                    amplitude1 += 1;
                    particleLimit += 1;
                } else {
                    speaking = false;
                    if (amplitude1 >= 0) {
                        amplitude1 -= 1;
                    }
                    particleLimit -= 1;
                }
                // tanh of the 0 to 5 value eases the scroll speed up from zero: a value of 1 gives
                // about 0.76, a step of about 0.114. Once a stored factor exceeds 0.9999 (tanh 5
                // is about 0.99991), it is no longer updated and each frame moves the full
                // waveSpeed1, even after repeats restart the value at 0.
                if (smoothFactor1 <= 0.9999) {
                    smoothFactor1 = Math.tanh(value);
                    phase1 -= waveSpeed1 * smoothFactor1;
                } else {
                    phase1 -= waveSpeed1;
                }
                postInvalidate();
            }
        });
        waveAnimator2 = ValueAnimator.ofFloat(-5, 0);
        waveAnimator2.setDuration(waveDuration);
        waveAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator2.setInterpolator(new DecelerateInterpolator());
        waveAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Same climb and fall with steps of 1.2, so at rest the amplitude sits between
                // -1.2 and 0.
                if (decaying && amplitude2 <= voiceLevel) {
                    amplitude2 += 1.2;
                } else {
                    decaying = false;
                    if (amplitude2 >= 0) {
                        amplitude2 -= 1.2;
                    }
                }
                // The value runs from -5 to 0, so -tanh starts near 0.99991 and falls; if the
                // first frame lands on -5, the factor already exceeds 0.9999 and full waveSpeed2
                // applies from the next frame.
                if (smoothFactor2 <= 0.9999) {
                    smoothFactor2 = -Math.tanh(value);
                    phase2 -= waveSpeed2 * smoothFactor2;
                } else {
                    phase2 -= waveSpeed2;
                }
                postInvalidate();
            }
        });
        if (wavesRunning) {
            waveAnimator1.start();
            waveAnimator2.start();
        }
    }

    private void initFadeAnimator() {
        // 淡出动画
        fadeAnimator = ValueAnimator.ofFloat(1, 0);
        fadeAnimator.setDuration(1000);
        fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fadeAnimator.setInterpolator(new DecelerateInterpolator());
        // Each frame of this repeating one-second animator ages every particle by one fixed step
        // and tops the list up.
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float position = (float) animation.getAnimatedValue();
                updateParticles(position);
                postInvalidate();
            }
        });
    }


    private void initParticles() {
        for (int i = 0; i < particleLimit; i++) {
            // 获取一个新的例子
            Particle particle = createParticle();
            particles.add(particle);
        }
    }

    /**
     * 更新颗粒绘制
     *
     * @param position 数值
     */
    private void updateParticles(float position) {
        for (int i = particles.size() - 1; i >= 0; i--) {
            // 获取每一个点
            Particle particle = particles.get(i);
            // 每一个粒子缩小、上移并变淡
            particle.size -= particleSpeed / 100f;
            // Per step a dot shrinks by particleSpeed/100, rises by particleSpeed px and fades by
            // particleFade/100. With the defaults it fades out after about 100 steps, before even
            // a 5 px dot shrinks away at about 167, unless it reaches 20 px from the top first.
            particle.centerY -= particleSpeed;
            particle.alpha -= particleFade / 100f;
            if (particle.centerY <= 20 || particle.size <= 0 || particle.alpha <= 0) {
                particles.remove(i);
            }
        }
        // 粒子数量没达到最大，就更新新的质点
        if (particles.size() < particleLimit) {
            // The bound is recomputed after every add, so a call closes about half the gap: with a
            // limit of 100 and 40 dots left, 30 are added. A limit at or below the current size
            // adds none.
            for (int i = 0; i < particleLimit - particles.size(); i++) {
                // 获取一个新的例子
                Particle particle = createParticle();
                particles.add(particle);
            }
        }
    }

    /**
     * Strips the listeners as well, so these objects change nothing even if started again; fresh
     * ones come from initAnimators, initFadeAnimator or fadeOut.
     */
    public void cancelAnimators() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator.removeAllListeners();
            expandAnimator.removeAllUpdateListeners();
        }
        if (waveAnimator1 != null) {
            waveAnimator1.cancel();
            waveAnimator1.removeAllListeners();
            waveAnimator1.removeAllUpdateListeners();
        }
        if (waveAnimator2 != null) {
            waveAnimator2.cancel();
            waveAnimator2.removeAllListeners();
            waveAnimator2.removeAllUpdateListeners();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
            fadeAnimator.removeAllListeners();
            fadeAnimator.removeAllUpdateListeners();
        }
    }

    public void fadeOut(final Animator.AnimatorListener animatorListener) {
        // Everything else is stopped first, so onDraw, which paints the line while expandAnimator
        // runs, shows only the line shrinking from full width.
        cancelAnimators();
        expandAnimator = ValueAnimator.ofFloat(1, 0);
        expandAnimator.setDuration(expandDuration);
        expandAnimator.setInterpolator(new DecelerateInterpolator());
        expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                lineWidth = (int) (getWidth() * value);
                postInvalidate();
            }
        });
        // A cancel, for example through stopAnimators, also ends the animator and so reaches the
        // caller's listener too.
        expandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animation);
                }
            }
        });
        expandAnimator.start();
    }

    public int[] getColors() {
        return colors;
    }

    public int getParticleColor() {
        return particleColor;
    }

    public int getParticleCount() {
        return particleCount;
    }

    public float getParticleSpeed() {
        return particleSpeed;
    }

    public double getStartPeriod1() {
        return startPeriod1;
    }

    public double getStartPeriod2() {
        return startPeriod2;
    }

    public int getWaveCount() {
        return waveCount;
    }

    public double getWaveSpeed1() {
        return waveSpeed1;
    }

    public double getWaveSpeed2() {
        return waveSpeed2;
    }

    public void startExpandAnimation() {
        // Posted to run after pending layout; expandAnimator is null until onSizeChanged builds
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                expandAnimator.start();
            }
        });
    }

    public void startWaves() {
        if (waveAnimator1.isRunning() || waveAnimator2.isRunning()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                waveAnimator1.start();
                waveAnimator2.start();
            }
        });
    }

    /**
     * Keeps the listeners, unlike cancelAnimators, so startExpandAnimation or startWaves can
     * resume these same animators.
     */
    public void stopAnimators() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
        }
        if (waveAnimator1 != null) {
            waveAnimator1.cancel();
        }
        if (waveAnimator2 != null) {
            waveAnimator2.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line has priority; when neither it nor the first wave animator runs, nothing is
        // drawn.
        if (expandAnimator.isRunning()) {
            drawCenterLine(canvas);
        } else if (waveAnimator1.isRunning()) {
            // Both waves keep their own phase and offset in every pass, so the scaled copies share
            // zero crossings and nest; each frame strokes 2 × waveCount paths.
            for (int i = 0; i < waveCount; i++) {
                // Pass i draws the wave at 1/(i+1) of its amplitude: full size first, then smaller
                // copies.
                double a1 = amplitude1 / (i + 1);
                drawWave(a1, phase1, startPeriod1, canvas);
                // The second wave is 6% taller than its amplitude value before the same division.
                double a2 = amplitude2 * 1.06;
                drawWave(a2 / (i + 1), phase2, startPeriod2, canvas);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        baseline = getHeight() / 2.0;
        waveFrequency = (4 * Math.PI) / getWidth();
        gradient = new LinearGradient(0, 0, w, 2, colors, colorPositions, Shader.TileMode.CLAMP);
        linePaint.setShader(gradient);
        wavePaint.setShader(gradient);
        initAnimators();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setParticleColor(int particleColor) {
        this.particleColor = particleColor;
    }

    /**
     * Reaches particleLimit only at the next setVoice, which resets it to half of this value.
     */
    public void setParticleCount(int particleCount) {
        this.particleCount = particleCount;
    }

    public void setParticleSpeed(float particleSpeed) {
        this.particleSpeed = particleSpeed;
    }

    public void setStartPeriod1(double startPeriod1) {
        this.startPeriod1 = startPeriod1;
    }

    public void setStartPeriod2(double startPeriod2) {
        this.startPeriod2 = startPeriod2;
    }

    /**
     * Restarts both climbs toward the new level from the current amplitudes and restores the
     * particle target to half of particleCount.
     */
    public void setVoice(double voiceLevel) {
        this.voiceLevel = voiceLevel;
        this.speaking = true;
        this.decaying = true;
        this.particleLimit = particleCount / 2;
    }

    public void setWaveCount(int waveCount) {
        this.waveCount = waveCount;
    }

    public void setWaveSpeed1(double waveSpeed1) {
        this.waveSpeed1 = waveSpeed1;
    }

    public void setWaveSpeed2(double waveSpeed2) {
        this.waveSpeed2 = waveSpeed2;
    }

    /**
     * clone copies the five floats through Object.clone; the catch cannot run because the class
     * implements Cloneable.
     */
    public static class Particle implements Cloneable {

        // 颗粒的大小
        public float size;

        // 中心点
        public float centerX;

        // 中心点
        public float centerY;

        // 速度
        public float speed;

        // 透明度
        public float alpha;

        @Override
        public Particle clone() {
            Particle clone = null;
            try {
                clone = (Particle) super.clone();
            } catch (CloneNotSupportedException exception) {
                exception.printStackTrace();
            }
            return clone;
        }

        @Override
        public String toString() {
            return "Particle{" +
                    "mSize=" + size +
                    ", mCenterX=" + centerX +
                    ", mCenterY=" + centerY +
                    ", mSpeed=" + speed +
                    ", mAlpha=" + alpha +
                    '}';
        }
    }

}
