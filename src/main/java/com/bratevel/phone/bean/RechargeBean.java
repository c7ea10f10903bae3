/*
 * Holder pairing a status, error text and next URL with RechargeBeanSubBean items.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class RechargeBean {
	public int status;
	public String error;
	public String nexturl;
	public List<RechargeBeanSubBean> rbLists;
}
