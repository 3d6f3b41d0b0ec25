/*
 * Picks one contact-insertion implementation by the device SDK level and keeps it in a static
 * field, so later getAPI calls return the same instance. Callers then hand a ContentResolver and a
 * Contact to insertContact.
 */
package com.talredex.Straxis.Directory.ContactAdder;

import android.content.ContentResolver;
import android.os.Build;

import com.talredex.Straxis.Directory.Model.Contact;

public abstract class ContactAPI {
    private static ContactAPI api = null;

    public static ContactAPI getAPI() {
        if (api == null) {
            // ECLAIR and above get ContactAPISdk5; anything lower falls back to ContactAPISdk3.
            Class<? extends ContactAPI> clazz = Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR ?
                    ContactAPISdk5.class : ContactAPISdk3.class;
            try {
                // newInstance needs a public no-argument constructor; any reflection failure is
                // rethrown unchecked rather than returning null.
                api = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return api;
    }

    public abstract boolean insertContact(ContentResolver cr, Contact contact);

}
