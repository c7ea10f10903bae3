/*
 * Public String fields plus one nested Media holder; no behaviour.
 */
package com.bratevel.phone.bean;

public class Enterprise {
	public String id;
	public String logo;
	public String hasbook;
	public String name;
	public String type;
	public Media media;
}
