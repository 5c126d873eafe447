package com.dravavio.commondialog.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public abstract class ProgressDialog<T extends ProgressDialog> extends MessageDialog<T> {
    /**
     * Fraction from 0 to 1; the bar shows progress times maxProgress.
     */
    public float progress;
    /**
     * Defaults to indeterminate; the stored value is applied in onCreate since the bar does not
     * exist before then.
     */
    private boolean indeterminate = true;
    public ProgressBar progressBar;

    public ProgressDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * 获取当前进度,即progressBar的进度对应的数值 0~1
     * @return 0~1
     */
    public float getProgress() {
        return progress;
    }

    /**
     * 设置进度,绑定了progressBar的进度的进度值的回调方法.<br>
     * @param progress 0~1
     */
    @Override
    public void setProgress(float progress) {
        // The superclass handles its own progress state first; then the value is mirrored onto the
        // bar.
        super.setProgress(progress);
        updateProgress(progress);
    }

    /**
     * Set  style and progressBar's state ({@link ProgressBar#setIndeterminate(boolean)}) for the progressBar.<br>
     * <br>
     *
     * @param style a showable style for the dialog which must contain a ProgressBar
     * @param indeterminate {@link ProgressBar#setIndeterminate(boolean)}
     * @return the dialog itself
     */
    public T setStyleAndIndeterminate(int style, boolean indeterminate) {
        setStyle(style);
        setIndeterminate(indeterminate);
        return (T) this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressBar = (ProgressBar) findView(getContext().getResources().getIdentifier("progressBar", "id", getContext().getPackageName()));
        if (progressBar != null) {
            // The maximum must be set before updateProgress, since the bar clamps values to its
            // current maximum.
            progressBar.setMax(maxProgress);
        }
        setIndeterminate(indeterminate);
        // Reapplies a value set before creation, once the bar is available.
        updateProgress(progress);
    }

    /**
     * {@link ProgressBar#setIndeterminate(boolean)}
     * @param indeterminate val
     * @return the dialog itself
     */
    public T setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
        return (T) this;
    }

    /**
     * update progressBar displayed progress.
     * @param progress 0~1
     * @return the dialog itself
     */
    public T updateProgress(float progress) {
        this.progress = progress;
        // Negative values are stored but not shown on the bar; for example 0.5 with maxProgress
        // 100 shows 50.
        if (progressBar != null && progress >= 0) {
            progressBar.setProgress((int) (progress * maxProgress));
        }
        return (T) this;
    }


}
