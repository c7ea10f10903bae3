/*
 * Holds a user's login name, password, login state, auto-login choice and account type.
 */
package com.bratevel.phone.bean;

public class UserInfo {
	public String	username;
	public String  password;
	public boolean logined;
	public boolean	autologin;
	public String accountType;
}
