/*
 * Sends a form-encoded POST that Volley builds from the parameter map, and parses the JSON reply
 * through GetJsonRequest.parse. Caching is turned off, so each call goes to the server.
 */
package com.obrilin.ziwo.net;

import java.lang.reflect.Type;
import java.util.Map;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;

/**
 * POST表单参数，返回的JSON用Gson解析成type
 */
public class PostJsonRequest<T> extends Request<T> {
	private final Gson mGson = new Gson();
	private final Type mType;
	private final Map<String, String> mParams;
	private final Listener<T> mListener;

	public PostJsonRequest(String url, Type type, Map<String, String> params, Listener<T> listener,
			ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mType = type;
		mParams = params;
		mListener = listener;
		setShouldCache(false);
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		return GetJsonRequest.parse(mGson, mType, response);
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
