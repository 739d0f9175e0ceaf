// Stand-in for the ShapeLoadingView widget library (not served): a small view that draws one
// solid shape, a circle (orange), a square (blue) or an upward triangle (green), filling its
// bounds (24 dp square when wrap_content). It starts as a circle; changeShape() moves on
// circle -> rectangle -> triangle -> circle and redraws. view.LoadingView bounces it.
package com.mingle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The current shape lives in mShape; changeShape advances it and invalidates, so onDraw repaints
 * inside the padding in that shape's colour.
 */
public class ShapeLoadingView extends View {

    public enum Shape {
        SHAPE_CIRCLE, SHAPE_RECT, SHAPE_TRIANGLE
    }

    private static final int COLOR_CIRCLE = 0xFFFF8A00;
    private static final int COLOR_RECT = 0xFF2F7CF6;
    private static final int COLOR_TRIANGLE = 0xFF2DB84D;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private Shape mShape = Shape.SHAPE_CIRCLE;

    public ShapeLoadingView(Context context) {
        super(context);
    }

    public ShapeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Shape getShape() {
        return mShape;
    }

    public void changeShape() {
        switch (mShape) {
            case SHAPE_CIRCLE:
                mShape = Shape.SHAPE_RECT;
                break;
            case SHAPE_RECT:
                mShape = Shape.SHAPE_TRIANGLE;
                break;
            default:
                mShape = Shape.SHAPE_CIRCLE;
                break;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24 dp rounded to whole pixels, e.g. density 1.3125 gives 31.5 + 0.5, so 32 px;
        // resolveSize lets an exact spec, or a smaller at-most spec, win over it.
        int size = (int) (24 * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        switch (mShape) {
            case SHAPE_CIRCLE:
                mPaint.setColor(COLOR_CIRCLE);
                canvas.drawCircle((left + right) / 2, (top + bottom) / 2,
                        Math.min(right - left, bottom - top) / 2, mPaint);
                break;
            case SHAPE_RECT:
                mPaint.setColor(COLOR_RECT);
                canvas.drawRect(left, top, right, bottom, mPaint);
                break;
            case SHAPE_TRIANGLE:
                mPaint.setColor(COLOR_TRIANGLE);
                mPath.reset();
                mPath.moveTo((left + right) / 2, top);
                mPath.lineTo(right, bottom);
                mPath.lineTo(left, bottom);
                mPath.close();
                canvas.drawPath(mPath, mPaint);
                break;
        }
    }
}
