/*
 * Shows a date picker dialog whose title tracks the chosen date and that keeps the user from
 * picking a day after today. show() opens the dialog, caps the picker at the current time, then
 * re-inits the picker with the constructor's date and a listener. The listener retitles the dialog
 * on each change and snaps any future date back to today.
 */
package com.obrilin.ziwo.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

public class CustomDatePickerDialog extends DatePickerDialog  {

	private DatePicker dp;
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private Context context;
	
	public CustomDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);

		this.year = year;
		this.monthOfYear = monthOfYear;
		this.dayOfMonth = dayOfMonth;
		
		// monthOfYear is zero-based as in Calendar, so 0 shows as month 1.
		this.setTitle(new StringBuilder().append(year).append("年")   
		            .append(monthOfYear + 1).append("月").append(dayOfMonth).append("日").toString());   
		
		this.context = context;
	}
	@Override
	public void show() {   
	    super.show();   
	    // 得到dialog创建的datepick   
	    dp = getDatePicker();   
		 // The cap is taken from the clock when the dialog opens, not when it was built.
		 dp.setMaxDate(System.currentTimeMillis());
		 setMaxDate(dp);
	}
	
	// 使用递归寻找DatePicker内部的结构
	private DatePicker findDatePicker(ViewGroup group) {   
	    // Depth-first search that returns the first DatePicker under group, or null when group is
	    // null or holds none.
	    if (group != null) {   
	        for (int i = 0, j = group.getChildCount(); i < j; i++) {   
	            View child = group.getChildAt(i);   
	            if (child instanceof DatePicker) {   
	                return (DatePicker) child;   
	            } else if (child instanceof ViewGroup) {   
	                DatePicker result = findDatePicker((ViewGroup) child);   
	                if (result != null)   
	                    return result;   
	            }   
	        }   
	    }   
	    return null;   
	}   
	
	/**  
     * 限制时间:不能选择今天之后的日期
     */  
    private void setMaxDate(DatePicker dp) {   
            // Resets the picker to the date given at construction and installs the listener below.
            dp.init(year, monthOfYear, dayOfMonth , new DatePicker.OnDateChangedListener()  
                {   
                    @Override  
                    public void onDateChanged(DatePicker view, int year,  
                            int monthOfYear, int dayOfMonth) {   
                    	    CustomDatePickerDialog.this.setTitle(new StringBuilder().append(year).append("年")   
						            .append(monthOfYear + 1).append("月").append(dayOfMonth).append("日").toString());
                    	    if (isDateAfter(view) ){  
                                // Passing this keeps the same listener on the picker, so later
                                // changes are still checked.
                                Calendar mCalendar = Calendar.getInstance();   
                                view.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),   
                                        mCalendar.get(Calendar.DAY_OF_MONTH),this);  
                            }     
                    }   
                    private boolean isDateAfter(DatePicker tempView) {   
                            Calendar mCalendar = Calendar.getInstance();   
                            Calendar tempCalendar = Calendar.getInstance();   
                            // The picked day is compared at 00:00:00 against now, so today is
                            // never after now and only a later day is snapped back; picking
                            // tomorrow gives a midnight still after now.
                            tempCalendar.set(tempView.getYear(), tempView.getMonth(),  
                                            tempView.getDayOfMonth(), 0, 0, 0);   
                            return tempCalendar.after(mCalendar);   
                    }   
            });   
      
    }  

}
