/*
 * Hosts one GestureDrawline child, built from the constructor's mode, code and callback, and keeps
 * it square and centred inside whatever space this group receives. onMeasure picks the square's
 * side from the two measure specs and measures the child exactly at that side. onLayout then
 * centres the child using its measured width. setParentView adds this group to a parent so that it
 * fills the parent, and clearDrawlineState is passed straight to the child.
 */
package com.elmera.payment.jupack.widget.gesturelock;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 手势密码的容器：把3x3的手势连线区放在正方形区域内居中
 */
public class GestureContentView extends ViewGroup {
    private final GestureDrawline gestureDrawline;

    /**
     * @param isVerify 是否为验证模式
     * @param passWord 验证模式下要比较的手势码
     * @param callBack 输入完成的回调
     */
    public GestureContentView(Context context, boolean isVerify, String passWord,
            GestureDrawline.GestureCallBack callBack) {
        super(context);
        gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(gestureDrawline);
    }

    /** 放入容器，铺满容器 */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** 清除连线，delayTime毫秒后清除(0为立即) */
    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Fallback side of 300 density-independent pixels, used only when neither dimension is
        // constrained; at density 2 this is 600 px.
        int defaultSide = (int) (300 * getResources().getDisplayMetrics().density);
        int side;
        // An unconstrained dimension defers to the other one, and when both are bounded the
        // smaller wins, e.g. AT_MOST 1080 wide and EXACTLY 1500 high gives side 1080.
        if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
            side = defaultSide;
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            side = heightSize;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            side = widthSize;
        } else {
            side = Math.min(widthSize, heightSize);
        }
        // An EXACTLY dimension keeps its given size, so this group can be larger than the square;
        // other modes shrink to the side.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : side;
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize : side;
        setMeasuredDimension(width, height);
        // The child is forced square at the smallest of side, width and height, so it never
        // exceeds this group's measured box.
        int childSpec = MeasureSpec.makeMeasureSpec(Math.min(side, Math.min(width, height)),
                MeasureSpec.EXACTLY);
        gestureDrawline.measure(childSpec, childSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int side = gestureDrawline.getMeasuredWidth();
        // Centring uses this group's own size (r - l, b - t); with a 1080x1500 box and side 1080,
        // the child sits at left 0, top 210.
        int left = (r - l - side) / 2;
        int top = (b - t - side) / 2;
        gestureDrawline.layout(left, top, left + side, top + side);
    }
}
