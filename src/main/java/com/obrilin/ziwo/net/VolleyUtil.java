/*
 * Creates one Volley queue lazily on first use and reuses it after that. Synchronization keeps two
 * threads from each building and starting a queue.
 */
package com.obrilin.ziwo.net;

import java.io.File;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * 全局唯一的请求队列，第一次使用时创建并启动
 */
public class VolleyUtil {
	private static RequestQueue mRequestQueue;

	public static synchronized RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// 调用方不传Context，缓存放在临时目录
			File cacheDir = new File(System.getProperty("java.io.tmpdir"), "volley");
			mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
			// The dispatchers start here, so requests added afterwards run without any further
			// call.
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	/** 加入队列，tag由调用方设置 */
	public static void addRequest(Request<?> request) {
		getRequestQueue().add(request);
	}
}
