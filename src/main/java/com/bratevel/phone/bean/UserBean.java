/*
 * User account holder: id strings, status ints, a double balance and a nested Enterprise.
 */
package com.bratevel.phone.bean;

public class UserBean {
	public String id;
	public String username;
	public String vipDes;
	public String error;
	public double accountBalance;
	public int approved;
	public int vipStatus;
	public int status;
	public Enterprise enterprise;
}
