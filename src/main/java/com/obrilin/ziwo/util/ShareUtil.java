/*
 * Shares the app's download page to WeChat and QQ through their SDKs. initShare must run first,
 * because it stores the Context and creates the WeChat API and the Tencent instance in static
 * fields that the share methods read. The QQ methods cast that Context to Activity, so it must be
 * an Activity or the cast throws. Each QQ share reports its result through BaseUiListener toasts.
 */
package com.obrilin.ziwo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.obrilin.ziwo.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class ShareUtil {
	
	private static IWXAPI api;
	private static Context context;
	private static Tencent mTencent;
	//初始化第三方SDK
	public static void initShare(Context contex){
		context = contex;
		initWXAPI(context);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}

	//初始化微信API
	public static void initWXAPI(Context context) {
		  api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);    
          api.registerApp("YOUR_WECHAT_APP_ID");    
	}
	
	/**
	 * Builds a request ID from the type followed by the current millis, so "webpage" at 1000 ms
	 * gives "webpage1000"; a null type gives the millis alone.
	 */
	public static String buildTransaction(final String type) {  
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	  }


/**
 * 分享朋友圈或好友
 * @param flag 0：分享朋友圈，其他：分享好友
 */
public static void shareWebToWeChat(int flag) {
	// When WeChat is not installed, only a toast is shown and no request is sent.
	boolean isInstalledWeChat = api.isWXAppInstalled();
	if (!isInstalledWeChat) {
		Toast.makeText(context, "未安装微信客户端", Toast.LENGTH_SHORT).show();
	}else {
		WXWebpageObject webpage = new WXWebpageObject();
	    webpage.webpageUrl = "http://app-host.example/json/download.html";
	    WXMediaMessage msg = new WXMediaMessage(webpage);
	    msg.title = "自我游";
	    msg.description = "自我游-下载页";
	    // The launcher icon is decoded on each call to serve as the thumbnail.
	    Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
	    msg.setThumbImage(thumb);
	  
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = buildTransaction("webpage");
	    req.message = msg;
	    // A flag of 0 posts to the timeline; any other value, such as 1, sends to a chat session.
	    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	    api.sendReq(req);
	}
	
}

	//QQ分享
	public static void shareToQQ() {
	    final Bundle params = new Bundle();
	    // Parameters are passed by key name to Tencent.shareToQQ; the title, target link, image
	    // link and app name fill the share card.
	    params.putInt("req_type", 1);
	    params.putString("title", "自我游-下载页");
	    params.putString("summary", "");
	    params.putString("targetUrl", "http://app-host.example/json/download.html");
	    params.putString("imageUrl", "http://www.app-host.example/images/100x100.png");
	    params.putString("appName", "自我游");
	    params.putString("cflag", "其他");
	    mTencent.shareToQQ((Activity) context, params, new BaseUiListener(context));
	}
	
		  
		  
	public static void shareToQzone() {
	    final Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    params.putString("title", "自我游-下载页");//标题
	    params.putString("summary", "");//摘要
	    params.putString("targetUrl", "http://app-host.example/json/download.html");//内容地址
	    params.putInt("cflag", 1);
	    // Unlike shareToQQ, this creates a fresh Tencent instance from the stored Context instead
	    // of using the static field.
	    Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", (Activity)context);
	    mTencent.shareToQQ((Activity) context, params, new BaseUiListener(context));
	}

}
