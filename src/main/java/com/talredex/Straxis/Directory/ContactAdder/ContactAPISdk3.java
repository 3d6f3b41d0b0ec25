/*
 * Writes one Contact into the older Contacts provider. It first creates a starred person named by
 * the full name in the My Contacts group. It then inserts one child row under that person's URI
 * for each phone, email and postal address. A type string of work, work_fax or campus maps to the
 * work code, and home or home_fax maps to the home code; any other string leaves TYPE unset. Any
 * exception ends the method with false, and rows inserted before the failure are kept.
 */
package com.talredex.Straxis.Directory.ContactAdder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.Contacts;

import com.talredex.Straxis.Directory.Model.Contact;

/*
 * This is the android API for SDK 3
 */
public class ContactAPISdk3 extends ContactAPI {
    /**
     * Returns true only when the person and every child row were inserted without an exception.
     */
    @SuppressWarnings("deprecation")
    public boolean insertContact(ContentResolver cr, Contact contact) {
        try {
            // add contact first
            ContentValues values = new ContentValues();
            values.put(Contacts.People.NAME, contact.getFullName());
            // A value of 1 marks the new person as starred.
            values.put(Contacts.People.STARRED, 1);
            // The returned person URI is the parent for every phone, email and address row
            // inserted below.
            Uri personUri = Contacts.People.createPersonInMyContactsGroup(cr,
                    values);

            // A null list would throw here, after the person row already exists, and the method
            // would then return false.
            if (!contact.getPhones().isEmpty()) {
                for (Contact.Phone phone : contact.getPhones()) {
                    ContentValues contactPhone = new ContentValues();

                    // Matching ignores case, so "WORK_FAX" also maps to TYPE_WORK; a value such as
                    // "mobile" matches neither branch, so no TYPE is put for that row.
                    if (phone.getType().equalsIgnoreCase("work")
                            || phone.getType().equalsIgnoreCase("work_fax")
                            || phone.getType().equalsIgnoreCase("campus")) {
                        // Work, fax and campus numbers all share the same work type code.
                        contactPhone.put(Contacts.Phones.TYPE,
                                Contacts.Phones.TYPE_WORK);

                    } else if (phone.getType().equalsIgnoreCase("home")
                            || phone.getType().equalsIgnoreCase("home_fax")) {
                        contactPhone.put(Contacts.Phones.TYPE,
                                Contacts.Phones.TYPE_HOME);
                    }
                    // Now insert the number
                    Uri phoneUri = Uri.withAppendedPath(personUri,
                            Contacts.People.Phones.CONTENT_DIRECTORY);

                    // The number is stored exactly as the Contact holds it, with no formatting.
                    contactPhone.put(Contacts.Phones.NUMBER, phone.getNumber());
                    cr.insert(phoneUri, contactPhone);
                }
            }

            if (!contact.getEmails().isEmpty()) {
                for (Contact.Email email : contact.getEmails()) {
                    ContentValues contactEmail = new ContentValues();
                    // Emails use the same type mapping as phones, but with the ContactMethods type
                    // codes.
                    if (email.getType().equalsIgnoreCase("work")
                            || email.getType().equalsIgnoreCase("work_fax")
                            || email.getType().equalsIgnoreCase("campus")) {
                        contactEmail.put(Contacts.ContactMethods.TYPE,
                                Contacts.ContactMethods.TYPE_WORK);

                    } else if (email.getType().equalsIgnoreCase("home")
                            || email.getType().equalsIgnoreCase("home_fax")) {
                        contactEmail.put(Contacts.ContactMethods.TYPE,
                                Contacts.ContactMethods.TYPE_HOME);
                    }
                    // Emails and postal addresses share the ContactMethods directory and are told
                    // apart only by the KIND value.
                    Uri phoneUri = Uri.withAppendedPath(personUri,
                            Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                    contactEmail.put(Contacts.ContactMethods.KIND,
                            Contacts.KIND_EMAIL);
                    contactEmail.put(Contacts.ContactMethods.DATA,
                            email.getEmailAddress());

                    cr.insert(phoneUri, contactEmail);
                }

            }

            if (!contact.getAddress().isEmpty()) {
                for (Contact.Address address : contact.getAddress()) {
                    ContentValues contactAddress = new ContentValues();
                    if (address.getType().equalsIgnoreCase("work")
                            || address.getType().equalsIgnoreCase("work_fax")
                            || address.getType().equalsIgnoreCase("campus")) {
                        contactAddress.put(Contacts.ContactMethods.TYPE,
                                Contacts.ContactMethods.TYPE_WORK);

                    } else if (address.getType().equalsIgnoreCase("home")
                            || address.getType().equalsIgnoreCase("home_fax")) {
                        contactAddress.put(Contacts.ContactMethods.TYPE,
                                Contacts.ContactMethods.TYPE_HOME);
                    }
                    Uri phoneUri = Uri.withAppendedPath(personUri,
                            Contacts.People.ContactMethods.CONTENT_DIRECTORY);
                    contactAddress.put(Contacts.ContactMethods.KIND,
                            Contacts.KIND_POSTAL);
                    // Street lines go on one line and the city, state and zip on the next; for
                    // example "1 Main", "Apt 2", "Springfield", "IL", "62701" gives "1 Main Apt
                    // 2\nSpringfield IL 62701".
                    contactAddress.put(
                            Contacts.ContactMethods.DATA,
                            address.getStreet1() + " " + address.getStreet2()
                                    + "\n" + address.getCity() + " "
                                    + address.getState() + " "
                                    + address.getZipCode());

                    cr.insert(phoneUri, contactAddress);
                }
            }
            return true;
        } catch (Exception e) {

        }
        // Reached only after an exception was swallowed above.
        return false;
    }
}
