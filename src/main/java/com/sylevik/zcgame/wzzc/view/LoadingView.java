/*
 * Hosts an inflated shape view, an indicator image and an optional prompt text, and runs an
 * endless fall-and-rise animation on them. Attaching to a window posts freeFall after 900 ms. Each
 * phase's end starts the other, and freeFall changes the shape before upThrow runs. mAnimatorSet
 * holds the running phase and also marks the loop as live: cancelling a phase sets it to null, and
 * end callbacks continue only while it is non-null. The text and text appearance come from the
 * LoadingView styleable attributes and are applied once the layout finishes inflating.
 */
package com.sylevik.zcgame.wzzc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylevik.zcgame.wzzc.R;
import com.mingle.widget.ShapeLoadingView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Bouncing shape loader: the shape falls, changes shape at the bottom, rises, and repeats for as
 * long as the view is attached.
 */
public class LoadingView extends FrameLayout {
    private static final int ANIMATION_DURATION = 500;
    private ShapeLoadingView mShapeLoadingView;
    private ImageView mIndicationIm;
    private AnimatorSet mAnimatorSet = null;
    /**
     * Static, so every instance shares one fall distance, which each onFinishInflate resets to 54
     * dp in pixels.
     */
    private static float mDistance = 200;
    private String mLoadText;
    private int mTextAppearance;
    private TextView mLoadTextView;
    /**
     * Skips init, so the load text stays null and the appearance id stays 0.
     */
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.LoadingView);
        // index 0: loading text, index 1: text appearance
        mLoadText = ta.getString(0);
        mTextAppearance = ta.getResourceId(1, -1);
        ta.recycle();
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    /**
     * Rounds to the nearest pixel. At density 2.0, 54 dp gives 54 * 2 + 0.5 = 108.5, truncated to
     * 108.
     */
    public int dip2px(float dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated with no parent, so its root layout params are ignored; the centred wrap-content
        // params below apply when it is added.
        View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.load_view,null);

        mDistance = dip2px(54);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mShapeLoadingView = loadingView.findViewById(R.id.shapeLoadingView);
        mIndicationIm = loadingView.findViewById(R.id.indication);

        mLoadTextView = loadingView.findViewById(R.id.promptTV);


        // -1 is the default when the attribute is absent, so only an appearance that was actually
        // given is applied.
        if(mTextAppearance!=-1){
            mLoadTextView.setTextAppearance(getContext(), mTextAppearance);
        }

        // mLoadTextView must be found before this call, because setLoadingText dereferences it.
        setLoadingText(mLoadText);

        addView(loadingView, lp);
    }

    private void startLoading(long delayMillis) {
        // A running phase already drives the loop, so a repeated attach does not start a second
        // one.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            return;
        }
        // Dropping any pending start first keeps at most one freeFall queued.
        removeCallbacks(mFreeFallRunnable);
        if (delayMillis > 0) {
            postDelayed(mFreeFallRunnable, delayMillis);
        } else {
            post(mFreeFallRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoading(900);
    }

    /**
     * A detached loader stops its loop, so it no longer holds its activity; attaching starts it
     * again.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }

    private void stopLoading() {
        // cancel also fires onAnimationCancel, which sets the field to null as well; setting it to
        // null here also covers a set that had already ended.
        if (mAnimatorSet != null) {
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            mAnimatorSet = null;
        }
        // Removes a start still queued by onAttachedToWindow's 900 ms delay.
        removeCallbacks(mFreeFallRunnable);
    }

    private final Runnable mFreeFallRunnable = new Runnable() {
        @Override
        public void run() {
            freeFall();
        }
    };

    /**
     * Null or empty text hides the prompt view. This works only after onFinishInflate has found
     * that view.
     */
    public void setLoadingText(CharSequence text){
        if(TextUtils.isEmpty(text)){
            mLoadTextView.setVisibility(View.GONE);
        }else{
            mLoadTextView.setVisibility(View.VISIBLE);
        }
        mLoadTextView.setText(text);
    }

    /**
     * Rise phase: translationY goes from mDistance back to 0, decelerating, and the indicator
     * widens from 0.2 to 1. A rect turns -120 degrees, a circle or triangle 180. Its end starts
     * freeFall, closing the loop, unless it was cancelled.
     */
    public void upThrow() {
        ObjectAnimator objectAnimatorUp = ObjectAnimator.ofFloat(mShapeLoadingView, "translationY", mDistance, 0);
        ObjectAnimator scaleIndication = ObjectAnimator.ofFloat(mIndicationIm, "scaleX", 0.2f, 1f);

        ObjectAnimator rotationObj = null;
        switch (mShapeLoadingView.getShape()) {
            case SHAPE_RECT:
                rotationObj = ObjectAnimator.ofFloat(mShapeLoadingView, "rotation", 0, -120);
                break;
            case SHAPE_CIRCLE:
            case SHAPE_TRIANGLE:
                rotationObj = ObjectAnimator.ofFloat(mShapeLoadingView, "rotation", 0, 180);
                break;
        }

        objectAnimatorUp.setDuration(ANIMATION_DURATION);
        rotationObj.setDuration(ANIMATION_DURATION);
        objectAnimatorUp.setInterpolator(new DecelerateInterpolator(factor));
        rotationObj.setInterpolator(new DecelerateInterpolator(factor));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.playTogether(objectAnimatorUp, rotationObj, scaleIndication);
        mAnimatorSet = animatorSet;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet.cancel reports onAnimationCancel before onAnimationEnd, so this null
                // check ends a cancelled loop.
                if (mAnimatorSet != null) {
                    freeFall();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimatorSet = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Shared by the accelerate and decelerate interpolators and read each time a phase is built,
     * so a change takes effect from the next phase.
     */
    public float factor = 1.2f;

    public void freeFall() {
        // Fall phase: translationY runs from 0 to mDistance, accelerating, while the indicator's
        // scaleX narrows from 1 to 0.2, over 500 ms.
        ObjectAnimator objectAnimatorDown = ObjectAnimator.ofFloat(mShapeLoadingView, "translationY", 0, mDistance);
        ObjectAnimator scaleIndication = ObjectAnimator.ofFloat(mIndicationIm, "scaleX", 1f, 0.2f);
        objectAnimatorDown.setDuration(ANIMATION_DURATION);
        objectAnimatorDown.setInterpolator(new AccelerateInterpolator(factor));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.playTogether(objectAnimatorDown, scaleIndication);
        mAnimatorSet = animatorSet;
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The shape changes at the bottom, between phases, so it is never swapped during
                // motion.
                if (mAnimatorSet != null) {
                    mShapeLoadingView.changeShape();
                    upThrow();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimatorSet = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }
}
