/*
 * Holds an ordered list of Poll objects and lets it be passed between Android components as a
 * Parcelable. writeToParcel writes the list as a typed list, and the Parcel constructor, reached
 * through CREATOR, reads it back using Poll.CREATOR.
 */
package com.talredex.Straxis.Polls.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Polls implements Parcelable{

	private ArrayList<Poll> questions = new ArrayList<Poll>();

	public Polls(){
		
	}
	
	public void setQuestions(ArrayList<Poll> question)
	{
		this.questions = question;
	}
	
	public void insertQuestions(Poll question)
	{
		this.questions.add(question);
	}
	
	public static final Parcelable.Creator<Polls> CREATOR = new Parcelable.Creator<Polls>()
	{
		public Polls createFromParcel(Parcel source)
		{
			return new Polls(source);
		}

		public Polls[] newArray(int size)
		{
			return new Polls[size];
		}
	};
	
	public ArrayList<Poll> getQuestions()
	{
		return questions;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public Polls(Parcel in)
	{
		// Fills the list created by the field initializer, which runs before this body, so the
		// read order must match writeToParcel.
		in.readTypedList(questions, Poll.CREATOR);
	}

	public void writeToParcel(Parcel out, int flag) {
		out.writeTypedList(getQuestions());
	}	
}
