package com.obrilin.ziwo.util;

/**
 * 字符串校验与脱敏
 */
public class StringUtil {

	// 11 位大陆手机号：1 开头，第二位 3-9
	public static boolean isMobileNumber(String mobile) {
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	// 隐藏手机号/支付宝账号中间部分：138****5678，邮箱为 abc****@qq.com
	public static String hiddenPhoneNum(String num) {
		if (num == null) {
			return "";
		}
		int at = num.indexOf('@');
		if (at >= 0) {
			return num.substring(0, Math.min(3, at)) + "****" + num.substring(at);
		}
		if (num.length() < 8) {
			return num.length() <= 1 ? num : num.charAt(0) + "****";
		}
		return num.substring(0, 3) + "****" + num.substring(num.length() - 4);
	}

	// 隐藏银行卡号，只留后 4 位：**** **** **** 1234
	public static String hiddenSevralNum(String num) {
		if (num == null) {
			return "";
		}
		String s = num.replace(" ", "");
		if (s.length() <= 4) {
			return s;
		}
		return "**** **** **** " + s.substring(s.length() - 4);
	}
}
