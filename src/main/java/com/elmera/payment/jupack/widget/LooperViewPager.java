/*
 * Pages automatically: a Handler message moves to the next page, wrapping to the first, and posts
 * itself again. The loop therefore runs while the view is attached and has an adapter.
 */
package com.elmera.payment.jupack.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.elmera.payment.jupack.AppConfig;

public class LooperViewPager extends ViewPager{
    public LooperViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public LooperViewPager(Context context) {
        super(context);
    }

    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            PagerAdapter adapter = LooperViewPager.this.getAdapter();
            // With no adapter the message is not posted again, so the loop stops until an attach
            // or setAdapter posts a new one.
            if (adapter != null) {
                int currentPager = LooperViewPager.this.getCurrentItem();
                currentPager ++;
                if(currentPager >= adapter.getCount()){
                    currentPager = 0;
                }
                LooperViewPager.this.setCurrentItem(currentPager);
                handler.sendEmptyMessageDelayed(1, AppConfig.LOOPVIEWPAGERTIMER);
            }

        }
    };

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped when a message is already pending, for example from setAdapter, so attaching
        // does not start a second loop.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending message stops page changes once the view is detached; attaching it
        // again restarts them.
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }
}
