package com.bratevel.special.swipemenulistview;

/** 为 position 行建立滑出菜单。 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu, int position);
}
