/*
 * Holds one search response: error text, status, magazine and book result lists, and the url of
 * the next page.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class SearchResultBean {
	public String	error;
	public int	    status;
	public List<InfoEntrySubBean>	magList;
	public List<InfoEntrySubBean>	bookList;
	public String nexturl;

}
