/*
 * Tells whether a year-month-day string names today or a later day; text that fails to parse
 * yields false.
 */
package com.obrilin.ziwo.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	//判断时间是否合法
	public static boolean vaildDate(String time) {
		Calendar day = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		DateFormat df = new SimpleDateFormat("yyyy年MM月dd");
		try {
			Date daystart = df.parse(time);
			day.setTime(daystart);
			// Moving the parsed midnight forward one day lets any moment of the given day pass the
			// check.
			day.add(Calendar.DATE, 1);
			if(now.before(day)){
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
