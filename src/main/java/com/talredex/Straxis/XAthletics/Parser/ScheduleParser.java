/*
 * Builds a Schedule from XML through SAX callbacks. The SCHEDULE element's attributes set the home
 * team and image. Each game is built in the game field as its child elements close, and it is
 * added to the schedule only when the game element ends. A category element starts a Category
 * carrying the sport id, and its name is filled in and the category attached to the game when it
 * closes. getSchedule returns the schedule this parser filled.
 */
package com.talredex.Straxis.XAthletics.Parser;

import android.util.Log;

import com.talredex.Straxis.XAthletics.Model.Category;
import com.talredex.Straxis.XAthletics.Model.Game;
import com.talredex.Straxis.XAthletics.Model.Schedule;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScheduleParser extends DefaultHandler {
	
	private static final String TAG = "AthleticsScheduleParser";
			
	/**
	 * True between a game start and its end, so child text outside a game is ignored.
	 */
	private boolean inGame;
	private StringBuffer nodeData;
	private Schedule schedule;
	private Game game;
	private Category category;
	
	public ScheduleParser(){					
		this.nodeData 	= new StringBuffer();
		this.schedule	= new Schedule();
		this.game		= null;
		this.category	= null;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		try {
			if(localName.equalsIgnoreCase("SCHEDULE")){
				this.schedule.setHomeTeam(attributes.getValue("HOMETEAM"));
				this.schedule.setHomeImage(attributes.getValue("HOMEIMAGE"));
			}else if (localName.equalsIgnoreCase("game")) {
				this.inGame = true;
				// The game is not yet added to the schedule, so a game whose end tag never comes
				// is left out.
				this.game = new Game();
			}else if(localName.equalsIgnoreCase("category")){
				this.category = new Category();
				this.category.setSportID(attributes.getValue("sportid"));
			}else if(localName.equalsIgnoreCase("eventtime")){
				// The timeoverride attribute is read when eventtime opens, and the element text is
				// stored as the event time when it closes.
				game.setTimeOverride(attributes.getValue("timeoverride"));
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..." + e.toString());
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		try {
			String value = nodeData.toString().trim();
			// The schedule and game checks come before the inGame branch, so the closing game tag
			// is not treated as a child field.
			if(localName.equalsIgnoreCase("schedule")){
				Log.d(TAG, "Full Schedule: " + this.schedule.toString());
			}else if (localName.equalsIgnoreCase("game")) {
				Log.d(TAG, this.game.toString());
				this.schedule.addGame(this.game);
				// Cleared so that a later eventtime outside any game throws on null and is logged
				// rather than changing the game already added.
				this.game = null;
				this.inGame = false;
			}else if(this.inGame == true){
				if (localName.equalsIgnoreCase("category")) {
					this.category.setName(value);
					game.setCategory(this.category);
				}else if (localName.equalsIgnoreCase("opponent")) {
					game.setOpponent(value);
				}else if(localName.equalsIgnoreCase("opponentimage")){
					game.setOpponentImage(value);
				}else if(localName.equalsIgnoreCase("title")){
					game.setTitle(value);
				}else if (localName.equalsIgnoreCase("location")) {
					game.setLocation(value);
				}else if(localName.equalsIgnoreCase("eventtime")){
					game.setEventTime(value);
				}else if (localName.equalsIgnoreCase("homescore")) {
					game.setHomeScore(value);
				}else if (localName.equalsIgnoreCase("opponentscore")) {
					game.setOpponentScore(value);
				}else if(localName.equalsIgnoreCase("result")){
					game.setResult(value);
				}else if (localName.equalsIgnoreCase("iservguid")) {
					game.setIservGuid(value);
				}
			}
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in endElement()..." + e.toString());
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		try {
			nodeData.append(ch, start, length);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :raised in characters()..." + e.toString());
		}
	}
	
	public Schedule getSchedule() {
		return this.schedule;
	}

}
