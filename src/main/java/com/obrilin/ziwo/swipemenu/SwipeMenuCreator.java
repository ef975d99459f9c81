package com.obrilin.ziwo.swipemenu;

/**
 * 滑动菜单的创建器
 */
public interface SwipeMenuCreator {

	// 创建
	void create(SwipeMenu menu);
}
