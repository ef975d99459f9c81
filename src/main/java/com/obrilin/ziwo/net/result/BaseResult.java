/*
 * Generic envelope; Gson fills d as D only when the request is given the full parameterized Type.
 */
package com.obrilin.ziwo.net.result;

/**
 * 接口返回：result为"1"表示成功，msg为提示，d为数据
 */
public class BaseResult<D> {
	private String result;
	private String msg;
	private D d;

	public String getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public D getD() {
		return d;
	}
}
