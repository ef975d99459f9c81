package com.obrilin.ziwo.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单：按添加顺序从左到右排列的菜单项
 */
public class SwipeMenu {

	List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
