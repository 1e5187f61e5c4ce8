/*
 * Draws a small 3x3 preview of a gesture code. A point is a filled circle in the selected colour
 * when its digit 1-9 appears anywhere in path; the other points are grey outlines. The grid is
 * recomputed in onDraw from the current size minus padding, and setPath triggers a redraw. Digit
 * order and characters outside 1-9 do not change the picture.
 */
package com.elmera.payment.jupack.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的小预览图：3x3的小圆点，path中出现的数字(1-9)对应的点实心显示
 */
public class LockIndicator extends View {
    private static final int COLOR_NORMAL = 0xFFB0B0B0;
    private static final int COLOR_SELECTED = 0xFF3FA9F5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context) {
        super(context);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 设置要显示的手势码，空串清空 */
    public void setPath(String path) {
        // Null is stored as an empty string so onDraw can call indexOf without a check; an empty
        // path shows every point unfilled.
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 36 dp per side; resolveSize gives that unless the parent imposes an exact size
        // or a smaller bound.
        int defaultSize = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec),
                resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Same grid as the large pad, inside the padding: a 72 px square with no padding gives
        // cell 24, radius 7.2 and stroke 1.8.
        float cell = Math.min(w, h) / 3f;
        float left = getPaddingLeft() + (w - cell * 3) / 2f;
        float top = getPaddingTop() + (h - cell * 3) / 2f;
        float radius = cell * 0.3f;
        paint.setStrokeWidth(Math.max(1f, radius / 4f));
        for (int i = 0; i < 9; i++) {
            float cx = left + cell * (i % 3 + 0.5f);
            float cy = top + cell * (i / 3 + 0.5f);
            // Index i stands for the character '1' + i, the digits GestureDrawline writes into its
            // codes.
            if (path.indexOf((char) ('1' + i)) >= 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(COLOR_SELECTED);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(COLOR_NORMAL);
            }
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
