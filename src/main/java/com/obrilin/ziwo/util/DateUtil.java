package com.obrilin.ziwo.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	//判断时间是否合法
	public static boolean vaildDate(String time) {
		Calendar dayc1 = Calendar.getInstance();
		Calendar dayc2 = Calendar.getInstance();
		DateFormat df = new SimpleDateFormat("yyyy年MM月dd");
		try {
			Date daystart = df.parse(time);
			dayc1.setTime(daystart);
			// Moves to the next midnight, so any time today still counts: today or later returns
			// true, and unparseable input returns false.
			dayc1.add(Calendar.DATE, 1);
			if(dayc2.before(dayc1)){
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
