/*
 * Order record with private fields behind unchecked getters and setters; price is a double, so
 * fractional amounts are kept as binary floating point.
 */
package com.bratevel.phone.bean;

import java.util.ArrayList;

public class OrderSubBean {
	private ArrayList<InfoEntrySubBean> mOrderDtLs;
	private String date;
	private String id;
	/**
	 * status and orderType are bare ints, and no mapping to meanings is defined here.
	 */
	private int status;
	private int orderType;
	private double price;

	/**
	 * Returns the stored ArrayList itself, so edits through it change this bean.
	 */
	public ArrayList<InfoEntrySubBean> getmOrderDtLs() {
		return mOrderDtLs;
	}

	public void setmOrderDtLs(ArrayList<InfoEntrySubBean> mOrderDtLs) {
		this.mOrderDtLs = mOrderDtLs;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
