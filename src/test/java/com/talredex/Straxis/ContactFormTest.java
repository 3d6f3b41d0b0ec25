/*
 * Drives the contact form the way a user would: tap submit, then read the alert dialog it shows.
 * Each submit clears older dialogs, waits for a new one, reads its message and dismisses it. One
 * test walks through the form's checks in turn: missing first name, bad email, then a good send.
 * The other sends a valid form while no server is running.
 */
package com.talredex.Straxis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.talredex.Straxis.Contact.Activity.ContactForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ContactFormTest {

	private static String submit(ContactForm form) {
		// Clearing the dialogs Robolectric has recorded makes the wait below end only on the
		// dialog this click produces.
		ShadowAlertDialog.reset();
		form.findViewById(R.id.submitButton).performClick();
		TestFeeds.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Dismissed so the next submit starts with no dialog open.
		dialog.dismiss();
		return message;
	}

	@Test
	public void formAsksForTheNameRefusesABadEmailAndSendsAGoodOne() throws Exception {
		FeedServer server = TestFeeds.serve("stubs/feedserver/content");
		try {
			// pickActivity builds the intent that opens the form; the activity it opens is
			// expected to be a ContactForm.
			ContactForm form = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), 1008, 9999, null, null, null));
			assertEquals("Contact Us", ((android.widget.TextView) form.findViewById(R.id.Title)).getText().toString());
			// All fields are still empty, so the first-name check is the one that shows.
			assertEquals("First Name is required", submit(form));

			((EditText) form.findViewById(R.id.firstNameEdit)).setText("Ada");
			((EditText) form.findViewById(R.id.lastNameEdit)).setText("Lee");
			((EditText) form.findViewById(R.id.emailEdit)).setText("student.example.com");
			// The address has no "@", so the email check fails even though both names are filled.
			assertEquals("Improper format for email address. Please correct and resend.", submit(form));

			((EditText) form.findViewById(R.id.emailEdit)).setText("student@example.com");
			// Only this submit reaches the server that was started at the top of the test.
			assertEquals("Your request has been sent", submit(form));
		} finally {
			server.stop();
		}
	}

	@Test
	public void aPostThatCannotReachTheServerSaysSo() throws Exception {
		// No server is running: the post fails to connect.
		ContactForm form = TestFeeds.open(ActivityPicker.pickActivity(RuntimeEnvironment.getApplication(), 1008, 9999, null, null, null));
		((EditText) form.findViewById(R.id.firstNameEdit)).setText("Ada");
		((EditText) form.findViewById(R.id.lastNameEdit)).setText("Lee");
		((EditText) form.findViewById(R.id.emailEdit)).setText("student@example.com");
		// The same valid input as the sending case; here the failure comes from the missing
		// server.
		assertEquals("Error sending your request", submit(form));
	}
}
