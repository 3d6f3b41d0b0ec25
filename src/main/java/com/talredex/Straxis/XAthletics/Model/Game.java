/*
 * Plain holder for one game of a schedule. Each field is set one by one through its setter after
 * the no-argument constructor, and toString builds a one-line summary for logs. Apart from
 * eventTime and result, which start as "", every field starts null until it is set.
 */
package com.talredex.Straxis.XAthletics.Model;

/**
 * One game of an athletics schedule. eventTime is "EEE MMM dd yyyy HH:mm:ss" as the feed sends it,
 * or "DontShow".
 */
public class Game {

	/**
	 * toString shows this beside eventTime only when it is non-null and non-empty.
	 */
	private String timeOverride;
	private Category category;
	private String opponent;
	private String opponentImage;
	private String title;
	private String location;
	// eventTime and result stay "" when the feed leaves them out: the schedule screens read them
	// without a null check.
	private String eventTime = "";
	private String homeScore;
	private String opponentScore;
	private String result = "";
	private String iservGuid;

	public Game() {
	}

	public void setTimeOverride(String timeOverride) {
		this.timeOverride = timeOverride;
	}

	public String getTimeOverride() {
		return timeOverride;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public Category getCategory() {
		return category;
	}

	public void setOpponent(String opponent) {
		this.opponent = opponent;
	}

	public String getOpponent() {
		return opponent;
	}

	public void setOpponentImage(String opponentImage) {
		this.opponentImage = opponentImage;
	}

	public String getOpponentImage() {
		return opponentImage;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getEventTime() {
		return eventTime;
	}

	public void setHomeScore(String homeScore) {
		this.homeScore = homeScore;
	}

	public String getHomeScore() {
		return homeScore;
	}

	public void setOpponentScore(String opponentScore) {
		this.opponentScore = opponentScore;
	}

	public String getOpponentScore() {
		return opponentScore;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	public void setIservGuid(String iservGuid) {
		this.iservGuid = iservGuid;
	}

	public String getIservGuid() {
		return iservGuid;
	}

	/**
	 * Null fields print as the word "null" instead of failing, so a game with no scores reads
	 * "Score:null-null". A timeOverride of "Noon" adds " (Noon)" after the time. A missing
	 * category gives "Sport:null", because only a category that is present is asked for its name.
	 */
	public String toString() {
		return "Game:" + title + " Opponent:" + opponent + " Location:" + location
				+ " Time:" + eventTime + (timeOverride != null && timeOverride.length() > 0 ? " (" + timeOverride + ")" : "")
				+ " Score:" + homeScore + "-" + opponentScore + " Result:" + result
				+ " Sport:" + (category != null ? category.getName() : null);
	}
}
