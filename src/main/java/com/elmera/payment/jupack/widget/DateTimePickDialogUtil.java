/*
 * Shows a dialog with a date picker and a 24-hour time picker, both set to the current time. It
 * writes the chosen value as "yyyy-MM-dd HH:mm" into a given EditText when the set button is
 * pressed, or empties the EditText on cancel. The five int fields hold the picked values; both
 * picker listeners update them and call onDateChange, which rebuilds the text and puts it in the
 * dialog title. onDateChange uses the dialog, so it runs only after dateTimePicKDialog has built
 * and shown it.
 */
package com.elmera.payment.jupack.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.elmera.payment.jupack.R;
import com.elmera.payment.jupack.common.net.child.ACLogOut;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间选择控件 使用方法： 在点击事件中使用：
 * new DateTimePickDialogUtil(activity).dateTimePicKDialog(inputDate);
 */
public class DateTimePickDialogUtil implements TimePicker.OnTimeChangedListener {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Activity activity;
    public DateTimePickDialogUtil(Activity activity) {
        this.activity = activity;
    }
    /**
     * Picked year, zero-based month, day, hour and minute; init sets them from the clock and the
     * picker listeners then replace them.
     */
    int year_=0;
    int month_=0;
    int day_=0;
    int hours_=0;
    int minute_=0;
    /**
     * Last formatted value, which the positive button copies into the EditText; it stays null
     * until onDateChange has run.
     */
    private String dateTime; 
    private AlertDialog ad;  
    /**
     * 将日期时间选择器初始化为当前时间
     */
    public void init(DatePicker datePicker, TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
         year_ = calendar.get(Calendar.YEAR);
         month_ = calendar.get(Calendar.MONTH);
         day_ = calendar.get(Calendar.DAY_OF_MONTH);
         hours_=calendar.get(Calendar.HOUR_OF_DAY);
         minute_=calendar.get(Calendar.MINUTE);
         // The listener passed here stores the picked date in the fields and reformats the title.
         datePicker.init(year_, month_, day_, new DatePicker.OnDateChangedListener()
        {
            public void onDateChanged(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth)
            {
                year_=year;
                month_= monthOfYear;
                day_=dayOfMonth;
                onDateChange();
                ACLogOut.LogE("--->date","rilllll");
        
              }
        });
        timePicker.setCurrentHour(hours_);
        timePicker.setCurrentMinute(minute_);
       
     
    }
    /**
     * 弹出日期时间选择框方法
     * 
     * @param inputDate
     *            :为需要设置的日期时间文本编辑框
     */
    public AlertDialog dateTimePicKDialog(final EditText inputDate) {
        LinearLayout dateTimeLayout = (LinearLayout) activity
                .getLayoutInflater().inflate(R.layout.date_select, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datapicker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timePicker);
        init(datePicker, timePicker);
   
          timePicker.setIs24HourView(true);
          timePicker.setOnTimeChangedListener(this);
       
        ad = new AlertDialog.Builder(activity).setTitle(getDate())
                .setView(dateTimeLayout)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputDate.setText(dateTime);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        inputDate.setText("");
                    }
                }).show();
        // Called after show() assigns ad, because onDateChange sets the title on it; this also
        // replaces the initial title from getDate, which has seconds, with the formatted picked
        // value.
        onDateChange();
        
        return ad;
    }
    public void onDateChange(){
        Calendar calendar = Calendar.getInstance();
        // Month is zero-based here as in the pickers, while the pattern's MM prints it one-based,
        // so month_ 0 gives "01".
        calendar.set(year_, month_, day_, hours_,minute_);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateTime = sdf.format(calendar.getTime());
        ad.setTitle(dateTime);
    }
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        hours_=hourOfDay;
        minute_=minute;
        onDateChange();
        ACLogOut.LogE("--->time","rilllll");
    }
    public String getDate(){
        Date mydate = new Date();   
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
        return f.format(mydate); 
    }

}
