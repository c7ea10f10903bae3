/*
 * Title, media list and two int fields; public, no behaviour.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class ImageListBean {
	public String title;
	public List<ListItemSubMediaBean> itemmedias;
	public int index;
	public int type;
}
