/*
 * SAX handler that builds a list of Contact objects from directory XML. startElement creates a
 * contact, phone, address or email object, attaches it at once to its owner and sets a flag when a
 * PHONES, ADDRESSES or EMAILS section opens. characters collects text into one buffer. endElement
 * trims that text and routes it into the current phone, address or email while its section flag is
 * set, or into name and company fields, and then empties the buffer. The DIRECTORY element
 * supplies search-only, background and display values, and the display value is also pushed into
 * Contact's static sort order. An exception in a callback is logged and only that event is
 * skipped.
 */
package com.talredex.Straxis.Directory.Parser;

import android.util.Log;

import com.talredex.Straxis.Directory.Model.Contact;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is the implementation of parser for generating Contact objects from xml
 */
public class DirectoryFeedParser extends DefaultHandler {

	/** StringBuffer to receive node data through characters method callback */
	private StringBuffer nodeData = new StringBuffer();

	/**
	 * list containing all contacts
	 */
	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	/**
	 * Most recently opened object of each kind; endElement writes child text into these, so text
	 * for a phone arriving before any PHONE start would fail on null and be logged.
	 */
	private Contact contact;
	private Contact.Phone phone;
	private Contact.Address address;
	private Contact.Email email;

	/**
	 * True between a section's start and end tags; they decide which object a shared child name
	 * such as TYPE belongs to.
	 */
	private boolean isInPhones;
	private boolean isInAddresses;
	private boolean isInEmails;
	/**
	 * These three values come only from the DIRECTORY element's attributes.
	 */
	private boolean isSearchOnly;
	private String backgroundText;
	private String sortOrder;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			if (localName.equalsIgnoreCase("DIRECTORY")) {
				// SAX getValue returns null for an absent attribute, so without searchonly the
				// equals call throws and background and display are not read for that element.
				setSearchOnly(attributes.getValue("searchonly").equals("true") ? true
						: false);
				setBackgroundText(attributes.getValue("background"));
				setSortOrder(attributes.getValue("display"));
				// Contact keeps the sort order statically, so it applies to all contacts, not only
				// the ones from this parse.
				Contact.setSortOrder(getSortOrder());
			} else if (localName.equalsIgnoreCase("CONTACT")) {

				contact = new Contact();
				// The contact is listed before its children arrive; later callbacks fill the same
				// object through the contact field.
				contacts.add(contact);

			} else if (localName.equalsIgnoreCase("PHONES")) {
				isInPhones = true;

			} else if (localName.equalsIgnoreCase("PHONE")) {
				phone = new Contact.Phone();
				phone.setId(attributes.getValue("id"));
				// The phone is attached now and filled afterwards when its NUMBER and TYPE
				// elements end.
				contact.addPhone(phone);
			} else if (localName.equalsIgnoreCase("ADDRESSES")) {

				isInAddresses = true;
			} else if (localName.equalsIgnoreCase("ADDRESS")) {

				address = new Contact.Address();
				address.setId(attributes.getValue("id"));
				contact.addAddress(address);

			} else if (localName.equalsIgnoreCase("EMAILS")) {
				isInEmails = true;

			} else if (localName.equalsIgnoreCase("EMAIL")) {

				email = new Contact.Email();
				email.setId(attributes.getValue("id"));
				contact.addEmail(email);
			}
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), " :rasied in startElement()..."
					+ e.toString());
		}

	}

	/**
	 * @param sortOrder
	 *            the sortOrder to set
	 */
	private void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * @return the sortOrder
	 */
	public String getSortOrder() {
		return sortOrder;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		try {
			// The buffer holds all text since the previous end tag, including whitespace between
			// tags, which trim removes.
			String localData = nodeData.toString().trim();

			// Section routing runs first and only one section is checked, in phone, address, email
			// order; a TYPE inside PHONES sets the phone's type.
			if (isInPhones) {
				parsePhones(localName, localData);
			} else if (isInAddresses) {
				parseAddress(localName, localData);
			} else if (isInEmails) {
				parseEmail(localName, localData);
			}

			// Name and job fields are matched wherever they appear and always go to the current
			// contact.
			if (localName.equalsIgnoreCase("FIRSTNAME")) {
				contact.setFirstName(localData);
			} else if (localName.equalsIgnoreCase("LASTNAME")) {
				contact.setLastName(localData);
			} else if (localName.equalsIgnoreCase("MIDDLENAME")) {
				contact.setMiddleName(localData);
			} else if (localName.equalsIgnoreCase("IMAGE")) {
				contact.setImageURL(localData);
			} else if (localName.equalsIgnoreCase("COMPANY")) {
				contact.setCompany(localData);
			} else if (localName.equalsIgnoreCase("DEPARTMENT")) {
				contact.setDepartment(localData);
			} else if (localName.equalsIgnoreCase("JOBTITLE")) {
				contact.setJobTitle(localData);
			} else if (localName.equalsIgnoreCase("NOTE")) {
				contact.setNote(localData);
			} else if (localName.equalsIgnoreCase("PHONES")) {
				// Clearing the flag stops later TYPE or similar elements from being routed to the
				// last phone.
				isInPhones = false;
			} else if (localName.equalsIgnoreCase("ADDRESSES")) {
				isInAddresses = false;

			} else if (localName.equalsIgnoreCase("EMAILS")) {
				isInEmails = false;
			}
			// Emptied after every end tag so the next element's text starts fresh; if an exception
			// is thrown above, this line is skipped and the old text stays in the buffer.
			nodeData.setLength(0);
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "" +" :rasied in endElement()..."
					+ e.toString());
		}
	}

	private void parsePhones(String localName, String localData) {
		if (localName.equalsIgnoreCase("NUMBER")) {
			phone.setNumber(localData);
		} else if (localName.equalsIgnoreCase("TYPE")) {
			phone.setType(localData);
		}

	}

	private void parseAddress(String localName, String localData) {
		if (localName.equalsIgnoreCase("STREET1")) {
			address.setStreet1(localData);
		} else if (localName.equalsIgnoreCase("STREET2")) {
			address.setStreet2(localData);
		} else if (localName.equalsIgnoreCase("CITY")) {
			address.setCity(localData);
		} else if (localName.equalsIgnoreCase("STATE")) {
			address.setState(localData);
		} else if (localName.equalsIgnoreCase("ZIP")) {
			address.setZipCode(localData);
		} else if (localName.equalsIgnoreCase("TYPE")) {
			address.setType(localData);
		}

	}

	private void parseEmail(String localName, String localData) {

		if (localName.equalsIgnoreCase("EMAILADDRESS")) {

			email.setEmailAddress(localData);
		} else if (localName.equalsIgnoreCase("TYPE")) {
			email.setType(localData);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		try {

			// A parser may deliver one text node over several calls, so the pieces are appended
			// rather than replaced.
			nodeData.append(ch, start, length);
		} catch (Exception e) {
		  Log.e(this.getClass().getSimpleName(), "" +" :raised in characters()..."
				+ e.toString());
		}
	}

	/**
	 * 
	 * @return objects of type Contact from the parsed xml
	 */
	public List<Contact> getData() {
		// Returns the same list the parser keeps filling, not a copy.
		return contacts;
	}

	/**
	 * @param isSearchOnly
	 *            the isSearchOnly to set
	 */
	public void setSearchOnly(boolean isSearchOnly) {
		this.isSearchOnly = isSearchOnly;
	}

	/**
	 * @return the isSearchOnly
	 */
	public boolean isSearchOnly() {
		return isSearchOnly;
	}

	/**
	 * @param backgroundText
	 *            the backgroundText to set
	 */
	public void setBackgroundText(String backgroundText) {
		this.backgroundText = backgroundText;
	}

	/**
	 * @return the backgroundText
	 */
	public String getBackgroundText() {
		return backgroundText;
	}

}
