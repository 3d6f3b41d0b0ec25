/*
 * Holds a campus tour feed as a single lazily created instance: start image name, welcome block
 * and tour list, each stored and returned through accessors. Unlike the feed class the parser
 * fills, it offers no way to reset the instance, so the first object created is the only one for
 * as long as the class stays loaded. Its tour list holds the tour type from this same package.
 */
package com.talredex.Straxis.CampusTour.Models;

import java.util.ArrayList;
import java.util.Iterator;

public class CampusTour {
	/**
	 * Created on the first getInstance call and then returned for every later call.
	 */
	private static CampusTour instance = null;
	private  String startImage;
	private  WelcomeDescription welcomeDescription;
	private  ArrayList<Tour> tours;
	
	private CampusTour(){
		
	}
   
	public static CampusTour getInstance() {
		if (instance == null) {
			instance = new CampusTour();
		}
		return instance;
	}

	public  void setStartImage(String startImage) {
		this.startImage = startImage;
	}

	public String getStartImage() {
		return startImage;
	}

	public  void setWelcomeDescription(WelcomeDescription welcomeDescription) {
		this.welcomeDescription = welcomeDescription;
	}

	public  WelcomeDescription getWelcomeDescription() {
		return welcomeDescription;
	}

	public void setTours(ArrayList<Tour> tours) {
		this.tours = tours;
	}

	 public ArrayList<Tour> getTours() {
		return tours;
	}

	/**
	 * Throws if welcomeDescription or tours has not been set, since both are dereferenced; the
	 * text is the start image and a newline, the welcome title and image name, then each tour
	 * prefixed with "Tour :".
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("StartImage: " + startImage + "\n");
		sb.append("WelcomeDescription :" + welcomeDescription.toString());
		Iterator<Tour> tourIterator = tours.iterator();
		while(tourIterator.hasNext()){
			sb.append("Tour :" + (tourIterator.next()).toString());
		}
		return sb.toString();
	}

	/**
	 * Title, subtitle, text and image fields of the welcome block; toString reports only the title
	 * and image name separated by a space.
	 */
	static public class WelcomeDescription {
		private String title;
		private String subTitle;
		private String text;
		private String imageLink;
		private String imageName;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setSubTitle(String subTitle) {
			this.subTitle = subTitle;
		}

		public String getSubTitle() {
			return subTitle;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setImageLink(String imageLink) {
			this.imageLink = imageLink;
		}

		public String getImageLink() {
			return imageLink;
		}

		public void setImageName(String imageName) {
			this.imageName = imageName;
		}

		public String getImageName() {
			return imageName;
		}

		public String toString() {
			return title + " " + imageName;
		}

	}
}
