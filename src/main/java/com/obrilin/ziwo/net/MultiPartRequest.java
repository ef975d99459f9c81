/*
 * Builds a multipart/form-data POST body by hand, in memory, and parses the JSON reply through
 * GetJsonRequest.parse. The three public constructors funnel into one private one, which decides
 * whether file parts are numbered. getBody then writes the text parameters, the peizhi and
 * old_photo lists, each file and the closing boundary, in that order. The boundary is fixed at
 * construction, so the Content-Type header and the delimiters in the body agree.
 */
package com.obrilin.ziwo.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.google.gson.Gson;

/**
 * multipart/form-data上传：文件和表单参数一起发送，返回的JSON用Gson解析成type。
 * 单个文件的字段名为fileField；多个文件为fileField(为空时用"file")加序号：file0、file1…；
 * peizhi和old_photo各以逗号连接成一个字段。
 */
public class MultiPartRequest<T> extends Request<T> {
	private static final String LINE = "\r\n";
	/**
	 * Time-based, so two requests made in the same millisecond share a boundary; only agreement
	 * within one request matters here.
	 */
	private final String mBoundary = "----ZiwoBoundary" + System.currentTimeMillis();
	private final Gson mGson = new Gson();
	private final Type mType;
	private final Listener<T> mListener;
	private final String mFileField;
	private final List<File> mFiles;
	/**
	 * True only through the single-File constructor, where the part is named fileField with no
	 * index; otherwise parts get an index, e.g. photo0, photo1.
	 */
	private final boolean mSingle;
	private final Map<String, String> mParams;
	private final String[] mPeizhi;
	private final List<String> mOldPhoto;

	public MultiPartRequest(String url, String fileField, List<File> files, Map<String, String> params, Type type,
			Listener<T> listener, ErrorListener errorListener) {
		this(url, fileField, files, false, params, null, type, null, listener, errorListener);
	}

	/**
	 * Takes the error listener before the listener, unlike the other constructors. A null file
	 * gives an empty list and a body with text parts only.
	 */
	public MultiPartRequest(String url, String fileField, File file, Map<String, String> params, Type type,
			ErrorListener errorListener, Listener<T> listener) {
		this(url, fileField, single(file), true, params, null, type, null, listener, errorListener);
	}

	public MultiPartRequest(String url, String fileField, List<File> files, Map<String, String> params,
			String[] peizhi, Type type, List<String> oldPhoto, Listener<T> listener, ErrorListener errorListener) {
		this(url, fileField, files, false, params, peizhi, type, oldPhoto, listener, errorListener);
	}

	private MultiPartRequest(String url, String fileField, List<File> files, boolean single, Map<String, String> params,
			String[] peizhi, Type type, List<String> oldPhoto, Listener<T> listener, ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		// Null or empty falls back to file, which gives parts named file0, file1 for a list
		// upload.
		mFileField = (fileField == null || fileField.length() == 0) ? "file" : fileField;
		mFiles = files;
		mSingle = single;
		mParams = params;
		mPeizhi = peizhi;
		mType = type;
		mOldPhoto = oldPhoto;
		mListener = listener;
		setShouldCache(false);
	}

	private static List<File> single(File file) {
		List<File> list = new ArrayList<File>();
		if (file != null) {
			list.add(file);
		}
		return list;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (mParams != null) {
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					writeText(bos, entry.getKey(), entry.getValue());
				}
			}
			if (mPeizhi != null) {
				// A non-null but empty array still sends peizhi with an empty value, whereas
				// old_photo is left out when its list is empty.
				writeText(bos, "peizhi", join(mPeizhi));
			}
			if (mOldPhoto != null && mOldPhoto.size() > 0) {
				writeText(bos, "old_photo", join(mOldPhoto.toArray(new String[0])));
			}
			if (mFiles != null) {
				for (int i = 0; i < mFiles.size(); i++) {
					writeFile(bos, mSingle ? mFileField : mFileField + i, mFiles.get(i));
				}
			}
			bos.write(("--" + mBoundary + "--" + LINE).getBytes("UTF-8"));
		} catch (IOException e) {
			// getBody may only throw AuthFailureError, so a failure to read a file is wrapped in
			// that type.
			throw new AuthFailureError("读取上传文件失败", e);
		}
		return bos.toByteArray();
	}

	private void writeText(ByteArrayOutputStream bos, String name, String value) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(mBoundary).append(LINE);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE);
		sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE).append(LINE);
		sb.append(value == null ? "" : value).append(LINE);
		bos.write(sb.toString().getBytes("UTF-8"));
	}

	private void writeFile(ByteArrayOutputStream bos, String name, File file) throws IOException {
		// Guessed from the file extension; an unknown extension falls back to
		// application/octet-stream.
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(mBoundary).append(LINE);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"; filename=\"")
				.append(file.getName()).append("\"").append(LINE);
		sb.append("Content-Type: ").append(mime == null ? "application/octet-stream" : mime).append(LINE).append(LINE);
		bos.write(sb.toString().getBytes("UTF-8"));
		InputStream in = new FileInputStream(file);
		try {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
		} finally {
			// Closed in finally, so a read error does not leave the file open.
			in.close();
		}
		bos.write(LINE.getBytes("UTF-8"));
	}

	/**
	 * Joins with commas and writes null entries as empty, e.g. {a, null, b} gives a,,b, and an
	 * empty array gives an empty string.
	 */
	private static String join(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(parts[i] == null ? "" : parts[i]);
		}
		return sb.toString();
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
