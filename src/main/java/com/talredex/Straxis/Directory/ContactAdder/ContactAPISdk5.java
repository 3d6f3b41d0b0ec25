/*
 * Writes one directory Contact into the device contacts provider as a single applyBatch call. The
 * batch first inserts a raw contact, then adds data rows for the name, each phone, email and
 * address, and an organization and a note when they have text. Every data row back-references
 * operation 0, so it attaches to the raw contact created in the same batch. The method returns
 * true when the batch applies and false on any exception. The private helpers map the feed's type
 * strings onto the provider's type constants.
 */
package com.talredex.Straxis.Directory.ContactAdder;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.talredex.Straxis.Directory.Model.Contact;

import java.util.ArrayList;

/*
 * This is the android API for SDK 5 and above: the person is written as one raw contact with its
 * data rows, in a single batch.
 */
public class ContactAPISdk5 extends ContactAPI {

    /**
     * The raw contact insert must stay first in ops, because newData back-references index 0.
     * Putting another operation first would link the data rows to that operation's result instead.
     */
    public boolean insertContact(ContentResolver cr, Contact contact) {
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            // The raw contact goes first, with no account (a local contact), starred as in SDK 3.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .withValue(RawContacts.STARRED, 1)
                    .build());

            // Every data row refers back to the raw contact inserted at index 0.
            ContentProviderOperation.Builder name = newData(CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(CommonDataKinds.StructuredName.GIVEN_NAME, contact.getFirstName())
                    .withValue(CommonDataKinds.StructuredName.MIDDLE_NAME, contact.getMiddleName())
                    .withValue(CommonDataKinds.StructuredName.FAMILY_NAME, contact.getLastName());
            // A display name is set only when both given and family names are blank, for example
            // an entry that has only a company. In that case getFullName gives the company, or a
            // single space when the company is blank too.
            if (isEmpty(contact.getFirstName()) && isEmpty(contact.getLastName())) {
                name.withValue(CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getFullName());
            }
            ops.add(name.build());

            // Each phone becomes its own data row; an empty list adds none.
            for (Contact.Phone phone : contact.getPhones()) {
                ops.add(newData(CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Phone.NUMBER, phone.getNumber())
                        .withValue(CommonDataKinds.Phone.TYPE, getPhoneType(phone.getType()))
                        .build());
            }

            for (Contact.Email email : contact.getEmails()) {
                ops.add(newData(CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Email.DATA, email.getEmailAddress())
                        .withValue(CommonDataKinds.Email.TYPE, getEmailType(email.getType()))
                        .build());
            }

            for (Contact.Address address : contact.getAddress()) {
                // The second street line goes on a line of its own when there is one.
                String street = address.getStreet1();
                // For example, street1 "1 Main St" and street2 "Apt 4" give "1 Main St\nApt 4". A
                // blank street2 leaves street1 unchanged.
                if (!isEmpty(address.getStreet2())) {
                    street = street + "\n" + address.getStreet2();
                }
                ops.add(newData(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.StructuredPostal.STREET, street)
                        .withValue(CommonDataKinds.StructuredPostal.CITY, address.getCity())
                        .withValue(CommonDataKinds.StructuredPostal.REGION, address.getState())
                        .withValue(CommonDataKinds.StructuredPostal.POSTCODE, address.getZipCode())
                        .withValue(CommonDataKinds.StructuredPostal.TYPE, getPostalType(address.getType()))
                        .build());
            }

            // The organization row is added when any one of the three values has text. Its type is
            // always TYPE_WORK.
            if (!isEmpty(contact.getCompany()) || !isEmpty(contact.getJobTitle())
                    || !isEmpty(contact.getDepartment())) {
                ops.add(newData(CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Organization.COMPANY, contact.getCompany())
                        .withValue(CommonDataKinds.Organization.TITLE, contact.getJobTitle())
                        .withValue(CommonDataKinds.Organization.DEPARTMENT, contact.getDepartment())
                        .withValue(CommonDataKinds.Organization.TYPE, CommonDataKinds.Organization.TYPE_WORK)
                        .build());
            }

            if (!isEmpty(contact.getNote())) {
                ops.add(newData(CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                        .withValue(CommonDataKinds.Note.NOTE, contact.getNote())
                        .build());
            }

            // The operations run in list order. A failure throws, is caught below, and the method
            // returns false.
            cr.applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            // Includes a SecurityException when the contacts permission is not granted.
        }
        return false;
    }

    /**
     * Starts an insert into the Data table that takes its RAW_CONTACT_ID from the result of
     * operation 0 and sets the MIME type naming the kind of row. Callers add their columns and
     * call build().
     */
    private static ContentProviderOperation.Builder newData(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }

    /**
     * Null, "" and whitespace-only text all count as empty; for example "  " is empty.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * work and campus numbers are work numbers, work_fax and home_fax faxes; others are "other".
     */
    private static int getPhoneType(String type) {
        // Matching ignores case, so "Campus" gives TYPE_WORK. Null or an unlisted type falls
        // through to TYPE_OTHER, because equalsIgnoreCase on a literal returns false for null.
        if ("work".equalsIgnoreCase(type) || "campus".equalsIgnoreCase(type))
            return CommonDataKinds.Phone.TYPE_WORK;
        if ("work_fax".equalsIgnoreCase(type))
            return CommonDataKinds.Phone.TYPE_FAX_WORK;
        if ("home".equalsIgnoreCase(type))
            return CommonDataKinds.Phone.TYPE_HOME;
        if ("home_fax".equalsIgnoreCase(type))
            return CommonDataKinds.Phone.TYPE_FAX_HOME;
        return CommonDataKinds.Phone.TYPE_OTHER;
    }

    /**
     * Same grouping as SDK 3: work, work_fax and campus are work; home and home_fax are home.
     */
    private static int getEmailType(String type) {
        // A null or unlisted type falls through to TYPE_OTHER.
        if ("work".equalsIgnoreCase(type) || "work_fax".equalsIgnoreCase(type)
                || "campus".equalsIgnoreCase(type))
            return CommonDataKinds.Email.TYPE_WORK;
        if ("home".equalsIgnoreCase(type) || "home_fax".equalsIgnoreCase(type))
            return CommonDataKinds.Email.TYPE_HOME;
        return CommonDataKinds.Email.TYPE_OTHER;
    }

    /**
     * Uses the same grouping as emails: for example "home_fax" gives TYPE_HOME, and anything
     * unlisted, null included, gives TYPE_OTHER.
     */
    private static int getPostalType(String type) {
        if ("work".equalsIgnoreCase(type) || "work_fax".equalsIgnoreCase(type)
                || "campus".equalsIgnoreCase(type))
            return CommonDataKinds.StructuredPostal.TYPE_WORK;
        if ("home".equalsIgnoreCase(type) || "home_fax".equalsIgnoreCase(type))
            return CommonDataKinds.StructuredPostal.TYPE_HOME;
        return CommonDataKinds.StructuredPostal.TYPE_OTHER;
    }
}
