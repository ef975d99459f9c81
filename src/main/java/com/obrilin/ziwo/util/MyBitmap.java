/*
 * Keeps picked images and their paths for a picker grid in static lists shared by every instance;
 * constructing one resets them. The bitmap list starts with a plus icon, new items go to the
 * front, and every add trims the list back to count entries, so the trailing placeholder drops off
 * once the grid is full. After a removal, removeBitmap and removePath put the placeholder back at
 * the end, and the count getters leave it out.
 */
package com.obrilin.ziwo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obrilin.ziwo.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * example:
 * 	MyBitmap mbitmap = new MyBitmap(context, 1);
 *	mbitmap.addBitmap(bitmap);
 *	adapter.notifyDataSetChanged();
 */
public class MyBitmap implements Serializable{
	//image自定义的集合
	public static LinkedList<Bitmap> bitmapList;
	//拍摄照片时更新的图片
	public static File file;
	//识别图片时候用的加号的位图
	public static Bitmap bitmap;
	//查看本地图片的路径(存储Uri)
	public static LinkedList<String> path;
	//查看本地图片的路径(存储String)
	public static LinkedList<String> path1;
	//路径集合中加号的占位字符串
	public static String add = "add";
	/**
	 * Largest size of each list, placeholder included.
	 */
	private int count;//长度
	@SuppressWarnings("static-access")
	public MyBitmap(Context context, int count) {
		super();
		bitmapList = new LinkedList<Bitmap>();
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_add_sfid);
		//添加+号图标
		bitmapList.add(bitmap);
		this.count = count;
		path = new LinkedList<String>();
		path1 = new LinkedList<String>();
	}
	
	//上传图片后的集合处理
	public void addBitmap(ArrayList<Bitmap> bitmaps){
		for (Bitmap bitmap : bitmaps) {
			bitmapList.addFirst(bitmap);
		}
		// Items are added to the front one by one, so the last element of bitmaps ends up at index
		// 0; the trim then removes from the tail.
		while (bitmapList.size()>count) {
			bitmapList.remove(count);
		}
	}
	//识别图片后的集合处理
	public void addBitmap(Bitmap bitmap){
		bitmapList.addFirst(bitmap);
		// With count 3 and [b2, b1, plus], adding b3 gives four entries, and removing index 3
		// drops the plus, leaving a full grid.
		if (bitmapList.size()>count) {
			bitmapList.remove(count);
		}
	}
	//移除位图并保证加号图标存在
	public void removeBitmap(int position){
		bitmapList.remove(position);
		if (!bitmapList.contains(bitmap)) {
			bitmapList.add(bitmap);
		}
	}
	//bitmapList的长度(不含加号图标)
	public int getCount(){
		int size = bitmapList.size();
		if (bitmapList.contains(bitmap)) {
			size--;
		}
		return size;
	}
	
	//路径的集合
	public void addPath(ArrayList<String> paths){
		for (String string : paths) {
			path1.addFirst(string);
		}
		while (path1.size() > count) {
			path1.remove(count);
		}
	}
	
	//路径的集合
	public void addPath(String path){
		this.path.addFirst(path);
		if (this.path.size() > count) {
			this.path.remove(count);
		}
	}
	public void removePath(int position){
		path.remove(position);
		if (!path.contains(add)) {
			path.add(add);
		}
	}
	
	//path的长度(不含加号占位)
	public int getPathCount(){
		int size = path.size();
		if (path.contains(add)) {
			size--;
		}
		return size;
	}

}
