/*
 * Draws one horizontal bar split into a blue payout part and a yellow income part, each as wide as
 * its percentage of the view width, with a label in or beside each part. setScale stores the two
 * percentages and requests a redraw. onMeasure keeps the size that onDraw lays everything out
 * against.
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

public class HorizontalScaleView extends View {
	private int payoutScaleColor = Color.parseColor("#65A7FB");
	private int incomeScaleColor = Color.parseColor("#FED130");
	int payoutScale;
	int incomeScale;
    int viewWidth;
	int viewHeight ;
	private Paint paint;
	int marginTop = 40;
	int marginBottom=40;
	int textSize = 0;
	int sTextSize = 0;

	public HorizontalScaleView(Context context) {
		super(context);
		textSize = sp2px(context, 12);
		sTextSize = sp2px(context, 8);
	}
	public HorizontalScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = sp2px(context, 12);
		sTextSize = sp2px(context, 8);
	}
	public HorizontalScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textSize = sp2px(context, 12);
		sTextSize = sp2px(context, 8);
	}
	/**
	 * Lowers payout by one only, so 51 and 50 become 50 and 50, but 60 and 60 stay over 100; when
	 * both are zero or below they are shown as 50 each. postInvalidate lets this be called off the
	 * UI thread.
	 */
	public synchronized void setScale(int payoutScale, int incomeScale) {
		if (payoutScale + incomeScale > 100) {
			payoutScale = payoutScale - 1;
		}
		if(payoutScale<=0 && incomeScale <=0)
		{
			payoutScale=50;
			incomeScale=50;
		}
		this.payoutScale = payoutScale;
		this.incomeScale = incomeScale;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division runs before the float conversion: a width of 1080 at 33 percent gives
		// 35640 / 100 = 356.
		float payoutWidth = (viewWidth) * payoutScale/ 100;
		float incomeWidth  = (viewWidth) * incomeScale/ 100;
		String textPayout =  "支出：" + payoutScale + "%";
		String textIncome =  "收入：" + incomeScale + "%";


		Paint paint = new Paint();
		paint.setColor(payoutScaleColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		canvas.drawRect(new RectF(0, marginTop, payoutWidth, viewHeight - marginBottom), paint);

		paint.setColor(incomeScaleColor);
		canvas.drawRect(new RectF(payoutWidth, marginTop, payoutWidth + incomeWidth, viewHeight - marginBottom), paint);


		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

        float textWidth = paint.measureText(textPayout);
		boolean isPayoutTextOverWidth = textWidth > payoutWidth;
		// A label wider than its part is drawn at the smaller size in light gray above the bar,
		// payout at the left edge and income against the right edge; otherwise it is centered in
		// its part in white.
		if(isPayoutTextOverWidth){
			paint.setColor(Color.LTGRAY);
			paint.setTextSize(sTextSize);
			canvas.drawText(textPayout, 0, marginTop/2+textSize/2-1, paint);
		} else {
			paint.setColor(Color.WHITE);
			paint.setTextSize(textSize);
			canvas.drawText(textPayout,payoutWidth / 2 - textWidth / 2, (viewHeight+textSize)/2, paint);
		}
		textWidth = paint.measureText(textIncome);
		boolean isIncomeTextOverWidth = textWidth > incomeWidth;
		if(isIncomeTextOverWidth){
			paint.setTextSize(sTextSize);
			paint.setColor(Color.LTGRAY);
			canvas.drawText(textIncome, viewWidth - textWidth, marginTop/2+textSize/2-1, paint);
		} else {
			paint.setTextSize(textSize);
			paint.setColor(Color.WHITE);
			canvas.drawText(textIncome,incomeWidth / 2 + payoutWidth - textWidth / 2, (viewHeight+textSize)/2, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The spec sizes are kept as given, whatever size super.onMeasure settled on.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
	}
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 rounds to the nearest pixel: 12 sp at a scaled density of 2.625 gives 31.5 +
        // 0.5 = 32 px.
        return (int) (spValue * fontScale + 0.5f);
    }
}
