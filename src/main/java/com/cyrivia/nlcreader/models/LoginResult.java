/*
 * Adds credentials and account type to Result; autologin starts true.
 */
package com.cyrivia.nlcreader.models;

/**
 * 登录返回的结果对象
 */
public class LoginResult extends Result{
	public String username;
	public String password;
	public boolean autologin =true;
	public String accountType;
}
