/*
 * Here status is a String and sum a double.
 */
package com.bratevel.phone.bean;

public class RechargeBeanSubBean {
	public String id;
	public String status;
	public String date;
	public double sum;
}
