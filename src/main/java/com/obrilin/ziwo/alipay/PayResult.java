/*
 * Splits the raw payment string into key={value} pairs with one regex and keeps the resultStatus,
 * memo and result values. Unknown keys are ignored and missing keys stay null, as do all three
 * fields when the input is null.
 */
package com.obrilin.ziwo.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析 PayTask.pay() 返回的结果串：resultStatus={9000};memo={...};result={...}
 * 9000 为支付成功，8000 为结果确认中，其余为失败或取消。
 */
public class PayResult {

	// 值里可以带 ; 或 {}，只在 "};下一个键={" 或串尾处结束
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	public String resultStatus;
	public String memo;
	public String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		// Trimmed first so trailing whitespace does not stop the last value from matching at end
		// of input.
		Matcher m = ITEM.matcher(rawResult.trim());
		while (m.find()) {
			String key = m.group(1);
			if (key.equals("resultStatus")) {
				resultStatus = m.group(2);
			} else if (key.equals("memo")) {
				memo = m.group(2);
			} else if (key.equals("result")) {
				result = m.group(2);
			}
		}
	}
}
