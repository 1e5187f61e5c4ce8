/*
 * Draws a 3x3 pad of points and turns one finger stroke into a code made of the touched points'
 * digits 1-9, in touch order. onSizeChanged places the nine centres and the hit radius.
 * onTouchEvent feeds each finger position to checkPoint, which adds the first untouched point
 * within the radius, plus any point jumped over. On ACTION_UP the code goes to onInputFinished,
 * which either hands it on or compares it with passWord. clearDrawlineState either wipes at once
 * or freezes the line in the error colour until a posted clearTask wipes it; while it is frozen,
 * new strokes are ignored.
 */
package com.elmera.payment.jupack.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势连线：画出3x3的点，手指划过的点依次连线，划过的点按顺序组成手势码(数字1-9)。
 * 设置模式下把手势码交给onGestureCodeInput；验证模式下与passWord比较，回调checkedSuccess或checkedFail。
 */
public class GestureDrawline extends View {
    private static final int COLOR_NORMAL = 0xFFB0B0B0;
    private static final int COLOR_SELECTED = 0xFF3FA9F5;
    private static final int COLOR_ERROR = 0xFFC70C1E;

    private final boolean isVerify;
    private final String passWord;
    private final GestureCallBack callBack;

    /** 9个点的圆心，下标0-8对应数字1-9 */
    private final float[][] centers = new float[9][2];
    /**
     * Serves as both the hit radius and the drawn radius, 0.3 of a cell, and is set only in
     * onSizeChanged.
     */
    private float radius;
    /** 依次经过的点 */
    private final List<Integer> selected = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX;
    private float touchY;
    /**
     * True from an accepted ACTION_DOWN until the stroke ends; only then do moves add points and
     * does onDraw draw the line to the finger.
     */
    private boolean drawing;
    /** 显示错误颜色并等待清除，此时不接受新的绘制 */
    private boolean showError;

    /**
     * Posted by clearDrawlineState and removed before each repost and on detach, so at most one
     * delayed clear is pending.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearNow();
        }
    };

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cells come from the shorter side so the grid stays square and centred; e.g. 900x1200
        // gives cell 300, top 150, first centre (150, 300) and radius 90.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2f;
        float top = (h - cell * 3) / 2f;
        for (int i = 0; i < 9; i++) {
            // Index i maps to column i % 3 and row i / 3, so index 4 (digit 5) is the middle
            // point.
            centers[i][0] = left + cell * (i % 3 + 0.5f);
            centers[i][1] = top + cell * (i / 3 + 0.5f);
        }
        radius = cell * 0.3f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // While the error state shows, a press starts no stroke, so the moves and the release
            // that follow are ignored too.
            if (showError) {
                return true;
            }
            selected.clear();
            drawing = true;
            checkPoint();
            break;
        case MotionEvent.ACTION_MOVE:
            if (drawing) {
                checkPoint();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!drawing) {
                return true;
            }
            drawing = false;
            // A cancelled stroke, or one that touched no point, ends without a callback; the
            // points stay drawn until the next press or a clear.
            if (!selected.isEmpty() && event.getAction() == MotionEvent.ACTION_UP) {
                onInputFinished(getCode());
            }
            break;
        default:
            break;
        }
        // Every handled event redraws so the line follows the finger, and returning true keeps the
        // rest of the gesture coming here.
        invalidate();
        return true;
    }

    private void onInputFinished(String code) {
        if (callBack == null) {
            return;
        }
        if (isVerify) {
            // Verification is an exact string match, so order matters: "123" does not match "321".
            if (code.equals(passWord)) {
                callBack.checkedSuccess();
            } else {
                callBack.checkedFail();
            }
        } else {
            callBack.onGestureCodeInput(code);
        }
    }

    /** 手指落在某个未选的点上时加入该点 */
    private void checkPoint() {
        for (int i = 0; i < 9; i++) {
            float dx = touchX - centers[i][0];
            float dy = touchY - centers[i][1];
            // Squared distances avoid a square root; points already in the code are skipped, and
            // at most one point is taken per event.
            if (dx * dx + dy * dy <= radius * radius && !selected.contains(i)) {
                // The jumped-over point is added before the target so the code keeps the order
                // along the path.
                addMiddlePoint(i);
                selected.add(i);
                return;
            }
        }
    }

    /** 跨过中间的点(如1到3经过2)时，把中间点一并加入 */
    private void addMiddlePoint(int index) {
        if (selected.isEmpty()) {
            return;
        }
        int last = selected.get(selected.size() - 1);
        // A point lies midway only when both the row sum and the column sum are even; e.g. index 0
        // to 8 gives sums 2 and 2, so middle 1*3+1 = 4 (digits 1 to 9 add 5), while 0 to 5 gives
        // row sum 1 and adds nothing.
        int rowSum = last / 3 + index / 3;
        int colSum = last % 3 + index % 3;
        if (rowSum % 2 == 0 && colSum % 2 == 0) {
            int middle = rowSum / 2 * 3 + colSum / 2;
            // A middle point already in the code is not added again.
            if (middle != last && middle != index && !selected.contains(middle)) {
                selected.add(middle);
            }
        }
    }

    private String getCode() {
        StringBuilder sb = new StringBuilder();
        for (int i : selected) {
            // Index i is written as digit i + 1, so codes use 1-9 and no digit repeats.
            sb.append(i + 1);
        }
        return sb.toString();
    }

    /**
     * 清除连线。delayTime大于0时先用错误颜色保留连线，到时再清除。
     */
    public void clearDrawlineState(long delayTime) {
        // Any pending delayed clear is cancelled first, so this call, immediate or delayed,
        // replaces it.
        removeCallbacks(clearTask);
        if (delayTime > 0) {
            showError = true;
            // Dropping drawing hides the line to the finger and makes the current stroke's release
            // return early without a callback.
            drawing = false;
            invalidate();
            postDelayed(clearTask, delayTime);
        } else {
            clearNow();
        }
    }

    private void clearNow() {
        selected.clear();
        showError = false;
        drawing = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int activeColor = showError ? COLOR_ERROR : COLOR_SELECTED;
        // 连线
        paint.setStyle(Paint.Style.STROKE);
        // Line width follows the radius, e.g. radius 90 gives 15 px.
        paint.setStrokeWidth(radius / 6f);
        paint.setColor(activeColor);
        for (int i = 1; i < selected.size(); i++) {
            float[] from = centers[selected.get(i - 1)];
            float[] to = centers[selected.get(i)];
            canvas.drawLine(from[0], from[1], to[0], to[1], paint);
        }
        // During a stroke an extra line runs from the last point to the finger.
        if (drawing && !selected.isEmpty()) {
            float[] last = centers[selected.get(selected.size() - 1)];
            canvas.drawLine(last[0], last[1], touchX, touchY, paint);
        }
        // 9个点：未选为灰色圆圈，已选为彩色圆圈加实心圆点
        paint.setStrokeWidth(Math.max(2f, radius / 12f));
        for (int i = 0; i < 9; i++) {
            boolean isSelected = selected.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(isSelected ? activeColor : COLOR_NORMAL);
            canvas.drawCircle(centers[i][0], centers[i][1], radius, paint);
            if (isSelected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centers[i][0], centers[i][1], radius / 3f, paint);
            }
        }
    }

    /**
     * 手势输入的回调
     */
    public interface GestureCallBack {
        /** 设置模式下输入完成，inputCode为经过的点(1-9) */
        void onGestureCodeInput(String inputCode);

        /** 验证模式下手势正确 */
        void checkedSuccess();

        /** 验证模式下手势错误 */
        void checkedFail();
    }
}
