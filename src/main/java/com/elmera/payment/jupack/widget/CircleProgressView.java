/*
 * Draws a circular timer face: a grey disc, a smaller white disc on top of it, a bold number
 * followed by 秒 in the middle, and an arc that grows counter-clockwise from the top. setProgress
 * stores a checked value and requests a redraw. onDraw derives every size from the view's width.
 */
package com.elmera.payment.jupack.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private Paint paint;

    private int baseCircleColor = Color.parseColor("#E6E6E6");

    private int centerCircleColor = Color.parseColor("#FFFFFF");

    private int circleProgressColor = Color.parseColor("#22AAFF");

    private int baseCircleWidth = 300;

    private int centerCircleWidth = 280;

    private int circleProgressWidth = 10;

    int textSize = 0;

    int max = 100;
    int progress = 0;

    public CircleProgressView(Context context) {
        super(context);
        // 28sp in pixels, computed once with the font scale in effect at construction.
        textSize = sp2px(context, 28);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = sp2px(context, 28);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = sp2px(context, 28);
    }

    public synchronized void setProgress(int progress) {
        // Negative values throw and values above max are cut to max. postInvalidate lets this be
        // called off the UI thread, with the redraw happening later on the UI thread.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            this.postInvalidate();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both coordinates come from the width, so the drawing is centred vertically only in a
        // square view. For a width of 400, the centre is 200, the outer radius 100 and the white
        // radius 60.
        int centre = getWidth() / 2;
        int radius = centre / 2;

        Paint paint = new Paint();
        paint.setColor(baseCircleColor);//设置颜色
        paint.setStyle(Paint.Style.FILL); // 设置样式 空心或者实心
        paint.setAntiAlias(true); // 平滑
        canvas.drawCircle(centre, centre, radius, paint); // 大圆圈

        paint.setColor(centerCircleColor);//设置颜色
        canvas.drawCircle(centre, centre, radius - 40, paint); // 小圆圈

        // 写字
        // 设置画笔的颜色 --> 字的颜色
        paint.setColor(circleProgressColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 字的样子：粗体
        // 进度   100%     进度一直增长   ---> 转化成百分比
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "秒"); // 测量字的长度
        // 写字
        canvas.drawText(progress + "秒", centre - textWidth / 2, textSize / 2 + centre, paint);

        // 圆弧
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(circleProgressWidth);
        paint.setColor(circleProgressColor);
        RectF oval = new RectF(centre - radius + 30, centre - radius + 30,
                centre + radius - 30, centre + radius - 30); // 圆弧的形状范围
        // Angle 270 is the top of the circle, and the sweep of minus 6 degrees per unit runs
        // counter-clockwise, so 15 draws a quarter and 60 or more the whole ring.
        canvas.drawArc(oval, 270, progress * -6, false, paint); // 画圆弧
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before truncating rounds to the nearest pixel: 28sp at a scale of 2.0 gives
        // 56.
        return (int) (spValue * fontScale + 0.5f);
    }
}
