/*
 * Collects a team's games in the order addGame is called, with the home team's name and image set
 * separately.
 */
package com.talredex.Straxis.XAthletics.Model;

import java.util.ArrayList;

/**
 * The games of one team, in feed order, with the home team's name and image.
 */
public class Schedule {

	private String homeTeam;
	private String homeImage;
	private ArrayList<Game> games = new ArrayList<Game>();

	public Schedule() {
	}

	public void setHomeTeam(String homeTeam) {
		this.homeTeam = homeTeam;
	}

	public String getHomeTeam() {
		return homeTeam;
	}

	public void setHomeImage(String homeImage) {
		this.homeImage = homeImage;
	}

	public String getHomeImage() {
		return homeImage;
	}

	public void addGame(Game game) {
		games.add(game);
	}

	/**
	 * Returns the live list, not a copy, so changes made through it show up in getGameCount and
	 * toString.
	 */
	public ArrayList<Game> getGames() {
		return games;
	}

	public int getGameCount() {
		return games.size();
	}

	/**
	 * A header line with the game count, then one Game.toString per line.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Schedule:" + homeTeam + " (" + games.size() + " games)\n");
		for (Game game : games) {
			sb.append(game).append("\n");
		}
		return sb.toString();
	}
}
