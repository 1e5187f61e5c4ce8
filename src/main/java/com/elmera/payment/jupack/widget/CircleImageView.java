/*
 * Draws the image as a circle filling the shorter side of the padded content area, scaled
 * center-crop style through a BitmapShader instead of ImageView's normal drawing. onDraw gets a
 * bitmap from getBitmap, which returns a BitmapDrawable's own bitmap or renders any other drawable
 * once into a cached bitmap. It then builds the shader matrix and draws a single circle.
 */
package com.elmera.payment.jupack.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按居中裁剪的方式画在一个圆内
 */
public class CircleImageView extends ImageView {
    /**
     * Anti-aliasing smooths the circle's edge; the paint and the matrix are reused across draws.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    /** 非BitmapDrawable时转换出的位图，按drawable缓存 */
    private Drawable mCachedDrawable;
    private Bitmap mCachedBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = getBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        // The diameter is the shorter content side, and the centre sits at the middle of the
        // content area, offset by the left and top padding.
        float diameter = Math.min(width, height);
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;

        // 居中裁剪：短边铺满圆的直径
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // The larger ratio makes the bitmap's shorter side equal the diameter. A 200x100 bitmap in
        // a 50 circle gets max(0.25, 0.5) = 0.5 and becomes 100x50; it is then shifted by cx-50
        // and cy-25 so its middle lies under the circle.
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(cx, cy, diameter / 2f, mPaint);
    }

    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache is keyed on drawable identity, so a newly set drawable is rendered again while
        // the same one reuses its bitmap.
        if (drawable == mCachedDrawable && mCachedBitmap != null) {
            return mCachedBitmap;
        }
        // A drawable without an intrinsic size, such as a plain color, is rendered at the content
        // size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and restored around the render so the drawable keeps the bounds
        // ImageView gave it.
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        mCachedDrawable = drawable;
        mCachedBitmap = bitmap;
        return bitmap;
    }
}
