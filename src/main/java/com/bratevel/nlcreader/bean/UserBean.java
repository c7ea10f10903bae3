/*
 * Plain data holder for a user name and card number, which ConfigManager stores and rebuilds.
 */
package com.bratevel.nlcreader.bean;

/**
 * 用户信息
 * 
 * 
 */
public class UserBean {
	public String userName;
	public String cardNum;
}
