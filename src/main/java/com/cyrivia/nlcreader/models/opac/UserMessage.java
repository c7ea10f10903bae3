/*
 * Local record used to remember, per user, which books were already scored.
 */
package com.cyrivia.nlcreader.models.opac;

/**
 * 本地记录：某用户已为某书（commendScoreName 为书名）评过分。
 */
public class UserMessage {
	/**
	 * Row id in the local table.
	 */
	public int id;
	public String commendScoreName;
	public String username;

	public String getCommendScoreName() {
		return commendScoreName;
	}

	public void setCommendScoreName(String commendScoreName) {
		this.commendScoreName = commendScoreName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
