/*
 * Holds one school from the school feed, filled through its setters. Only the name is read back
 * out, through toString.
 */
package com.talredex.Straxis.Admissions.Counselor.Model;

/**
 * A school from the school feed. Its text (toString) is both what the spinner shows and the
 * "highschool" value posted with a counselor search, so a blank school gives "".
 */
public class School {

	private String name = "";
	private String city = "";
	private String state = "";
	private String zipcode = "";
	private String country = "";
	private String iservGuid = "";

	public School() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setIservGuid(String iservGuid) {
		this.iservGuid = iservGuid;
	}

	@Override
	public String toString() {
		// A null name, e.g. after setName(null), still gives "", so neither the spinner nor the
		// posted value ever shows "null".
		return name == null ? "" : name;
	}
}
