/*
 * Collects the file paths of images in the device's external media store into a shared static
 * list, which each call replaces and also returns.
 */
package com.obrilin.ziwo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * 获取系统图片路径
 */
public class MediaHelper {
	
	
	//获得系统图片
	@SuppressWarnings("deprecation")
	public static ArrayList<String> getImagesCursor(Context context){
		// Each call makes a new list, so a list taken from an earlier call keeps its old contents.
		pathList = new ArrayList<String>();
		ContentResolver resolver=context.getContentResolver();
		//获得_ID和图片存放的路径
	    String[] projection={
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media._ID
				};
	    //对其进行排序
	    Cursor cur=resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_ID desc");
	    // Rows come in descending _ID order, so the newest entries come first, and only the DATA
	    // column is read from each.
	    cur.moveToFirst();
        while (!cur.isAfterLast()){
        	int image_column_index = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            String image_path = cur.getString(image_column_index);
            pathList.add(image_path);
            cur.moveToNext();
        }
        cur.close();
		return pathList;
	}
	//系统图片路径的集合
   public static ArrayList<String> pathList;

}
