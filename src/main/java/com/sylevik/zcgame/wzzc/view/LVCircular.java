/*
 * Draws a loading spinner: onDraw paints a faint full ring plus a white 90-degree arc that starts
 * at angle, and startAnim drives angle from 0 to 360 once a second, calling invalidate on every
 * animator frame. stopAnim cancels and drops the animator. startAnim calls stopAnim first, so only
 * one animator ever writes angle. Detaching from the window stops it as well.
 */
package com.sylevik.zcgame.wzzc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Small loading indicator: a faint ring with a bright arc that turns while startAnim runs.
 */
public class LVCircular extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    /**
     * Start of the arc in degrees, 0 to 360, written only by the animator's update listener.
     */
    private float angle;

    public LVCircular(Context context) {
        this(context, null);
    }

    public LVCircular(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LVCircular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Three density-independent pixels, e.g. 9 px at density 3; both paints use this width.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.argb(80, 255, 255, 255));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting the oval by half the width keeps the whole
        // stroke inside the padded area instead of clipping it at the view edges.
        float half = arcPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(bounds, ringPaint);
        // Angles run clockwise from three o'clock, so the arc covers a quarter turn from angle;
        // useCenter false draws only the curve, not a wedge.
        canvas.drawArc(bounds, angle, 90, false, arcPaint);
    }

    /**
     * Turns the arc once a second until stopAnim.
     */
    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            // With the field null, a second stopAnim does nothing and the next startAnim builds a
            // fresh animator.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The repeat count is infinite, so without this the animator would keep calling invalidate
        // on a view that is no longer shown.
        stopAnim();
        super.onDetachedFromWindow();
    }
}
