/*
 * Three ListItemSubBean lists, each null until assigned; no behaviour.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class ListItemBean {
	public List<ListItemSubBean> inforbeans;
	public List<ListItemSubBean> itembeans;
	public List<ListItemSubBean> artbeans;
}
