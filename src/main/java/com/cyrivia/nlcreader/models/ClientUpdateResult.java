/*
 * Update-check reply: an int level numbered 0 to 2 as below, a description, a download link, the
 * server date and session credentials.
 */
package com.cyrivia.nlcreader.models;

public class ClientUpdateResult {
	public final static int NOT_NEED_UPDATE = 0;
	public final static int RECOMMEND_UPDATE = 1;
	public final static int MUST_UPDATE = 2;
	public int updateCode;
	public String updateDescription;
	public String appdownloadUrl;
	public String serverDate;
    public String accessSecret;
    public String sessionId;

}
