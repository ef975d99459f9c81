/*
 * Sends an optional JSON string as the request body and turns the UTF-8 response into an object of
 * the given Type with Gson, handing it to the listener on success. The static parse method is also
 * called by MultiPartRequest and PostJsonRequest, so a change to it alters all three.
 */
package com.obrilin.ziwo.net;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

/**
 * 返回的JSON用Gson解析成type；req为请求体，空则不发送
 */
public class GetJsonRequest<T> extends Request<T> {
	private final Gson mGson = new Gson();
	private final Type mType;
	private final String mReq;
	private final Listener<T> mListener;

	public GetJsonRequest(int method, String url, Type type, String req, Listener<T> listener,
			ErrorListener errorListener) {
		super(method, url, errorListener);
		mType = type;
		mReq = req;
		mListener = listener;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		// Returning null tells Volley to send no body, and null and empty strings both count as
		// absent.
		if (mReq == null || mReq.length() == 0) {
			return null;
		}
		try {
			return mReq.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		return parse(mGson, mType, response);
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}

	/** 三种请求共用的解析 */
	static <T> Response<T> parse(Gson gson, Type type, NetworkResponse response) {
		try {
			String json = new String(response.data, "UTF-8");
			T result = gson.fromJson(json, type);
			// Gson yields null for an empty body, which becomes a ParseError instead of a null
			// delivered to the listener.
			if (result == null) {
				return Response.error(new ParseError(response));
			}
			return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}
}
