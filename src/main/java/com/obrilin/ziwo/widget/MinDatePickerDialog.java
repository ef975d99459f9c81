/*
 * Date dialog whose title spells out the chosen date in Chinese and whose picker refuses days
 * before today; the constructor sets the first title, and show() applies the lower bound and
 * attaches a listener that updates the title on every change.
 */
package com.obrilin.ziwo.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期对话框：标题随选中日期变化，不能选择今天之前的日期（预订、入住、离开）
 */
public class MinDatePickerDialog extends DatePickerDialog {

	public MinDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setDateTitle(year, monthOfYear, dayOfMonth);
	}

	@Override
	public void show() {
		super.show();
		DatePicker dp = getDatePicker();
		// 今天零点为下限，早于今天的日期选不到
		Calendar today = Calendar.getInstance();
		// The bound is recomputed on each show, so a dialog that stays alive past midnight gets
		// the new day as its limit.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		dp.setMinDate(today.getTimeInMillis());
		// The title is read back from the picker after setMinDate, which moves an earlier preset
		// date up to the minimum.
		setDateTitle(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
		// Re-initialising with the picker's current values keeps its date while installing this
		// listener in place of any earlier one, so the title follows every change.
		dp.init(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				setDateTitle(year, monthOfYear, dayOfMonth);
			}
		});
	}

	// 月份从 0 开始，显示时加 1
	private void setDateTitle(int year, int monthOfYear, int dayOfMonth) {
		setTitle(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
	}
}
