/*
 * Models a directory person as name and organization strings plus lists of nested Phone, Address
 * and Email objects. All of them are Parcelable, so a contact and its lists cross screens in one
 * parcel. getFullName builds the shown name from the name parts according to the class-wide
 * sortOrder, and compareTo sorts by that name. setSortOrder therefore has to be called before
 * names are shown or sorted for the lastname form to apply. Each nested type writes its strings in
 * a fixed order that its Parcel constructor reads back.
 */
package com.talredex.Straxis.Directory.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A person of the directory feed with their phones, addresses and emails. It is passed to
 * ContactDetails as a Parcelable and sorted by the name the list shows, whose first letter gives
 * the A-Z headers. Every text field starts as "", since the screens test length() without null
 * checks.
 */
public class Contact implements Parcelable, Comparable<Contact> {

	/**
	 * The directory's display attribute: "lastname" shows "Last, First Middle", anything else
	 * "First Middle Last". Shared by every contact.
	 */
	private static String sortOrder;

	private String firstName = "";
	private String middleName = "";
	private String lastName = "";
	private String imageURL = "";
	private String company = "";
	private String department = "";
	private String jobTitle = "";
	private String note = "";

	/**
	 * The lists start empty and are filled in place by add calls and by the Parcel constructor, so
	 * the getters return a list even before anything is added.
	 */
	private ArrayList<Phone> phones = new ArrayList<Phone>();
	private ArrayList<Address> addresses = new ArrayList<Address>();
	private ArrayList<Email> emails = new ArrayList<Email>();

	public Contact() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	public Contact(Parcel source) {
		firstName = source.readString();
		middleName = source.readString();
		lastName = source.readString();
		imageURL = source.readString();
		company = source.readString();
		department = source.readString();
		jobTitle = source.readString();
		note = source.readString();
		// readTypedList fills the existing empty lists in place. The order phones, addresses,
		// emails must match writeToParcel.
		source.readTypedList(phones, Phone.CREATOR);
		source.readTypedList(addresses, Address.CREATOR);
		source.readTypedList(emails, Email.CREATOR);
	}

	/**
	 * The field is static, so this changes the shown name and the sort key of every contact at
	 * once. A list that was already sorted under the old order is not sorted again.
	 */
	public static void setSortOrder(String order) {
		sortOrder = order;
	}

	/**
	 * @return the name as the list shows it, e.g. "Doe, Jane Q" for the lastname order and
	 *         "Jane Q Doe" otherwise; the company when there is no name, and never empty
	 */
	public String getFullName() {
		// Take first "Jane", middle "Q" and last "Doe": given becomes "Jane Q". The lastname order
		// then gives "Doe, Jane Q" and any other order gives "Jane Q Doe".
		String given = join(firstName, middleName, " ");
		String name;
		// A null sortOrder, or any value other than "lastname", picks the first-name-first form.
		if ("lastname".equalsIgnoreCase(sortOrder))
			name = join(lastName, given, ", ");
		else
			name = join(given, lastName, " ");
		// Reached only when all three name parts are blank; for example a company " Library "
		// becomes "Library".
		if (name.length() == 0)
			name = company.trim();
		// Returns " " rather than "", so taking the first character of the result never fails.
		return name.length() > 0 ? name : " ";
	}

	/**
	 * Treats null as "" and trims both parts. The separator is added only when both parts remain
	 * non-empty, so join(" Jane ", null, " ") returns "Jane" and join("", "Doe", ", ") returns
	 * "Doe".
	 */
	private static String join(String first, String second, String separator) {
		first = first == null ? "" : first.trim();
		second = second == null ? "" : second.trim();
		if (first.length() == 0)
			return second;
		if (second.length() == 0)
			return first;
		return first + separator + second;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMiddleName() {
		return middleName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompany() {
		return company;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartment() {
		return department;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void addPhone(Phone phone) {
		phones.add(phone);
	}

	/**
	 * Returns the live list; anything added through it is part of this contact and is written to
	 * the parcel.
	 */
	public List<Phone> getPhones() {
		return phones;
	}

	public void addAddress(Address address) {
		addresses.add(address);
	}

	public List<Address> getAddress() {
		return addresses;
	}

	public void addEmail(Email email) {
		emails.add(email);
	}

	public List<Email> getEmails() {
		return emails;
	}

	/**
	 * Orders by the shown name, ignoring case.
	 */
	public int compareTo(Contact another) {
		// Both names are rebuilt on every call and depend on the shared sortOrder, so sortOrder
		// must not change while a sort runs. Case is ignored, so "doe, jane" and "Doe, Jane"
		// compare as equal.
		return getFullName().compareToIgnoreCase(another.getFullName());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(firstName);
		dest.writeString(middleName);
		dest.writeString(lastName);
		dest.writeString(imageURL);
		dest.writeString(company);
		dest.writeString(department);
		dest.writeString(jobTitle);
		dest.writeString(note);
		// Each typed list is written as a count followed by each element's own writeToParcel,
		// which is the layout readTypedList expects with that type's CREATOR.
		dest.writeTypedList(phones);
		dest.writeTypedList(addresses);
		dest.writeTypedList(emails);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

		public Contact createFromParcel(Parcel source) {
			return new Contact(source);
		}

		public Contact[] newArray(int size) {
			return new Contact[size];
		}
	};

	/**
	 * A phone number; type is one of work, work_fax, campus, home, home_fax.
	 */
	public static class Phone implements Parcelable {

		private String id = "";
		private String number = "";
		private String type = "";

		public Phone() {
		}

		/**
		 * Reads id, number and type in the order writeToParcel writes them.
		 */
		public Phone(Parcel source) {
			id = source.readString();
			number = source.readString();
			type = source.readString();
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getNumber() {
			return number;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(number);
			dest.writeString(type);
		}

		public static final Parcelable.Creator<Phone> CREATOR = new Parcelable.Creator<Phone>() {

			public Phone createFromParcel(Parcel source) {
				return new Phone(source);
			}

			public Phone[] newArray(int size) {
				return new Phone[size];
			}
		};
	}

	/**
	 * A postal address.
	 */
	public static class Address implements Parcelable {

		private String id = "";
		private String street1 = "";
		private String street2 = "";
		private String city = "";
		private String state = "";
		private String zipCode = "";
		private String type = "";

		public Address() {
		}

		/**
		 * Reads seven strings in writeToParcel's order: id, street1, street2, city, state,
		 * zipCode, type.
		 */
		public Address(Parcel source) {
			id = source.readString();
			street1 = source.readString();
			street2 = source.readString();
			city = source.readString();
			state = source.readString();
			zipCode = source.readString();
			type = source.readString();
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setStreet1(String street1) {
			this.street1 = street1;
		}

		public String getStreet1() {
			return street1;
		}

		public void setStreet2(String street2) {
			this.street2 = street2;
		}

		public String getStreet2() {
			return street2;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getCity() {
			return city;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getState() {
			return state;
		}

		public void setZipCode(String zipCode) {
			this.zipCode = zipCode;
		}

		public String getZipCode() {
			return zipCode;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(street1);
			dest.writeString(street2);
			dest.writeString(city);
			dest.writeString(state);
			dest.writeString(zipCode);
			dest.writeString(type);
		}

		public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {

			public Address createFromParcel(Parcel source) {
				return new Address(source);
			}

			public Address[] newArray(int size) {
				return new Address[size];
			}
		};
	}

	/**
	 * An email address.
	 */
	public static class Email implements Parcelable {

		private String id = "";
		private String emailAddress = "";
		private String type = "";

		public Email() {
		}

		/**
		 * Reads id, emailAddress and type in the order writeToParcel writes them.
		 */
		public Email(Parcel source) {
			id = source.readString();
			emailAddress = source.readString();
			type = source.readString();
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setEmailAddress(String emailAddress) {
			this.emailAddress = emailAddress;
		}

		public String getEmailAddress() {
			return emailAddress;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getType() {
			return type;
		}

		public int describeContents() {
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(emailAddress);
			dest.writeString(type);
		}

		public static final Parcelable.Creator<Email> CREATOR = new Parcelable.Creator<Email>() {

			public Email createFromParcel(Parcel source) {
				return new Email(source);
			}

			public Email[] newArray(int size) {
				return new Email[size];
			}
		};
	}
}
