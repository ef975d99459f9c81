/*
 * Date dialog that adds nothing of its own; the constructor passes straight through, so the lower
 * date bound and title updates all come from MinDatePickerDialog.
 */
package com.obrilin.ziwo.widget;

import android.content.Context;

/**
 * 优惠券开始/结束日期：有效期不能早于今天，规则同 MinDatePickerDialog
 */
public class DataDatePickerDialog extends MinDatePickerDialog {

	public DataDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
