/*
 * Seven constants; reordering them changes each one's ordinal().
 */
package com.bratevel.phone.bean;

/** 列表条目的显示样式 */
public enum ListItemEnumType {
	ItemTypeOnlyTitle, ItemTypeNoImg, ItemTypeImgRight, ItemTypeImgBottom, ItemTypeImgMulti, ItemTypeDuZi, ItemTypeMeitu
}
