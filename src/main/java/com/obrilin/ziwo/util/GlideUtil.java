/*
 * Loads images into views with Glide; relative paths get the server base below, while local paths
 * are loaded as given, and each call sets its own placeholder and error drawables.
 */
package com.obrilin.ziwo.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obrilin.ziwo.R;
import com.obrilin.ziwo.widget.CircleImageView;

public class GlideUtil {
	/**
	 * Prefixed to every url passed to getImage and getCircleImage.
	 */
	public final static String URLIMG = "http://app-host.example/";
	
	//加载配图
	public static void getImage(Context context,String url,ImageView image){
		Glide.with(context)
			.load(URLIMG+url)
			.placeholder(R.drawable.ic_image_lode)//加载中显示
			.error(R.drawable.ic_iamge_lodefail)
			.crossFade()
			.into(image);
	}
	//加载圆形图片
	public static void getCircleImage(Context context,String url,CircleImageView image){
		// The circular view loads without animation, and the user logo stands in both while
		// loading and on error.
		Glide.with(context)
			.load(URLIMG+url)
			.dontAnimate()
			.placeholder(R.drawable.ic_ueser_logo)//加载中显示
			.error(R.drawable.ic_ueser_logo)
			.into(image);
	}
	//加载本地图片
	public static void getPhoto(Context context,String url,ImageView image){
		Glide.with(context)
			.load(url)
			.placeholder(R.drawable.ic_image_lode)//加载中显示
			.error(R.drawable.ic_iamge_lodefail)
			.into(image);
	}

}
