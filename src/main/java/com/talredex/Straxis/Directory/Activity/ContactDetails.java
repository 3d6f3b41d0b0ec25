/*
 * Shows the details of a Contact passed in the launching intent under the key contact, and lets
 * the user copy it into the device address book. onCreate fills the header, address, phone, email
 * and note areas of the inflated layout in turn. Each list area gets one row per entry from
 * getRow, with a one-pixel separator between entries, and any area with no data is hidden. Tapping
 * the add-contact text inserts the contact through ContactAPI and reports the result in a toast.
 */
package com.talredex.Straxis.Directory.Activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talredex.Straxis.ApplicationController.ApplicationController;
import com.talredex.Straxis.Common.Activity.BaseFrameActivity;
import com.talredex.Straxis.Directory.ContactAdder.ContactAPI;
import com.talredex.Straxis.Directory.Model.Contact;
import com.talredex.Straxis.R;
import com.talredex.Straxis.Utils.ImageLoader;
import com.talredex.Straxis.Utils.Utils;

import java.util.ArrayList;

public class ContactDetails extends BaseFrameActivity {

	/**
	 * Full width and one pixel high: the size given to the separator lines between table rows.
	 */
	TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
			TableLayout.LayoutParams.MATCH_PARENT, 1);
	private static final String TAG = "ContactDetails";

	/**
	 * The forward button has no action on this screen.
	 */
	@Override
	protected void onForwardButtonPressed(View v) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentPane(R.layout.directory_contactdetails_main);
		setActivityTitle(R.string.detailsHeading);
		// Final so the click listener below can capture it; no null check is made, and the display
		// methods call its getters directly.
		final Contact contact;
		contact = getIntent().getParcelableExtra("contact");
		displayContactHeader(inflatedView, contact);
		displayAddressInformation(inflatedView, contact);
		displayPhoneInformation(inflatedView, contact);
		displayEmailInformation(inflatedView, contact);
		displayNoteInformation(inflatedView, contact);

		TextView tvAddToContacts = (TextView) findViewById(R.id.addcontact);
		tvAddToContacts.setClickable(true);
		tvAddToContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addToContact(contact);
			}
		});
		Utils.enableFocus(ContactDetails.this, tvAddToContacts);
		Utils.enableFocus(ContactDetails.this, titleTextView);
	}

	protected void addToContact(Contact contact) {
		ContactAPI api = ContactAPI.getAPI();
		// The toasts use the application context and only report whether insertContact returned
		// true.
		boolean isSuccess = api.insertContact(getContentResolver(), contact);
		if (isSuccess) {
			Toast.makeText(getApplicationContext(), "Contact Added!",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(),
					"Sorry! We are unable to add the contact",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void displayContactHeader(View inflatedView, Contact contact) {
		TextView tvContactName = (TextView) inflatedView
				.findViewById(R.id.tvContactName);
		tvContactName.setText(contact.getFullName());
		ArrayList<String> detailsList = new ArrayList<String>();
		// Only a non-empty job title, department and company are kept, then joined one per line;
		// for example, Engineer and Sales give two lines with no blank line for a missing
		// department.
		if (!contact.getJobTitle().equals("")) {
			detailsList.add(contact.getJobTitle());
		}
		if (!contact.getDepartment().equals("")) {
			detailsList.add(contact.getDepartment());
		}
		if (!contact.getCompany().equals("")) {
			detailsList.add(contact.getCompany());
		}
		
		TextView tvJob = (TextView) inflatedView.findViewById(R.id.tvContactJob);
		tvJob.setText(TextUtils.join("\n", detailsList));
		TextView tvCompany = (TextView) inflatedView.findViewById(R.id.tvCompany);
		// The company already appears in the joined job text, so its own view is hidden.
		tvCompany.setVisibility(View.GONE);
		
		Utils.enableFocus(ContactDetails.this, tvContactName);
		Utils.enableFocus(ContactDetails.this, tvJob);
		Utils.enableFocus(ContactDetails.this, tvCompany);
		
		ImageView imgContactPic = (ImageView) inflatedView.findViewById(R.id.imgContactPic);
		// A picture is fetched only for URLs longer than 10 characters; it is sized 90 on
		// high-resolution screens, 45 on low-resolution ones and 60 otherwise, without keeping the
		// aspect ratio.
		if (contact.getImageURL().length() > 10) {
			imgContactPic.setTag(contact.getImageURL());
			ImageLoader imageLoader = new ImageLoader(ContactDetails.this);
			imageLoader.displayImage(contact.getImageURL(), ContactDetails.this, imgContactPic, new ImageLoader.ImageConfig() {

                @Override
                public boolean isFixAspect() {
                    return false;
                }

                @Override
                public int getWidth() {
                    return ApplicationController.isHighResolution ? 90 : ApplicationController.isLowResolution ? 45 : 60;
                }

                @Override
                public int getHeight() {
                    return ApplicationController.isHighResolution ? 90 : ApplicationController.isLowResolution ? 45 : 60;
                }
            });
		}
	}

	private void displayNoteInformation(View inflatedView, Contact contact) {
		LinearLayout lyNote = (LinearLayout) findViewById(R.id.notelinear);
		// An empty note hides the whole note layout rather than showing a blank field.
		if (contact.getNote().length() > 0) {
			TextView tvNote = (TextView) inflatedView
					.findViewById(R.id.note_display);
			tvNote.setText(contact.getNote());
		} else {
			lyNote.setVisibility(View.GONE);
		}
	}

	private void displayEmailInformation(View inflatedView, Contact contact) {
		int insertCount = 0;
		TableLayout emailtable = (TableLayout) inflatedView
				.findViewById(R.id.emailtable);
		if (contact.getEmails().isEmpty()) {
			emailtable.setVisibility(View.GONE);
		} else {
			for (Contact.Email email : contact.getEmails()) {
				emailtable.addView(
						getRow(email.getType(), email.getEmailAddress(),
								Linkify.EMAIL_ADDRESSES));
				// Counting rows as they are added puts a separator after every entry but the last,
				// so three emails give three rows and two separators.
				insertCount++;
				if (contact.getEmails().size() > 1) {
					if (insertCount < contact.getEmails().size()) {
						emailtable.addView(getSeperator(), layoutParams);
					}
				}
			}
		}
	}

	private void displayPhoneInformation(View inflatedView, Contact contact) {
		int insertCount = 0;
		TableLayout phoneTable = (TableLayout) inflatedView
				.findViewById(R.id.phonetable);
		if (contact.getPhones().isEmpty()) {
			phoneTable.setVisibility(View.GONE);
		} else {
			for (Contact.Phone phone : contact.getPhones()) {
				// Phone rows show the formatted number and make it tappable through phone-number
				// linking.
				String phoneNumber = formatTeleNumber(phone.getNumber());
				phoneTable.addView(
						getRow(phone.getType(), phoneNumber, Linkify.PHONE_NUMBERS));
				insertCount++;
				if (contact.getPhones().size() > 1) {
					if (insertCount < contact.getPhones().size()) {
						phoneTable.addView(getSeperator(), layoutParams);
					}
				}
			}
		}
	}

	private void displayAddressInformation(View inflatedView, Contact contact) {
		int insertCount = 0;
		TableLayout addressTable = (TableLayout) inflatedView
				.findViewById(R.id.addresstable);
		if (contact.getAddress().isEmpty()) {
			addressTable.setVisibility(View.GONE);
		} else {
			for (Contact.Address address : contact.getAddress()) {
				StringBuilder sbAddress = new StringBuilder();
				// Empty street lines are skipped, but city, state and zip are always joined by
				// spaces; for example, 1 Main St, empty, Springfield, IL, 62701 gives 1 Main St, a
				// line break, then Springfield IL 62701.
				if(address.getStreet1().length() > 0){
					sbAddress.append(address.getStreet1()).append("\n");
				}
				if(address.getStreet2().length() > 0){					
					sbAddress.append(address.getStreet2()).append("\n");
				}
				sbAddress.append(address.getCity()).append(" ");
				sbAddress.append(address.getState()).append(" ");
				sbAddress.append(address.getZipCode());
				// A mask of 0 turns off automatic linking for address text.
				addressTable.addView(getRow(address.getType(), sbAddress.toString(),
						0));
				insertCount++;
				if (contact.getAddress().size() > 1) {
					if (insertCount < contact.getAddress().size()) {
						addressTable.addView(getSeperator(), layoutParams);
					}
				}
			}
		}
	}

	private View getRow(String type, String value, int mask) {
		LayoutInflater inflater = getLayoutInflater();
		View rowView;
		rowView = inflater.inflate(R.layout.directory_contactdetails_row, null);
		TextView tvFieldType = (TextView) rowView.findViewById(R.id.field_type);
		tvFieldType.setText(type);
		TextView tvFieldValue = (TextView) rowView
				.findViewById(R.id.field_value);
		// The mask is set before the text because TextView applies auto-linking when the text is
		// set.
		tvFieldValue.setAutoLinkMask(mask);
		tvFieldValue.setText(value);
		return rowView;
	}

	private View getSeperator() {
		View seperator = new View(this);
		seperator.setBackgroundResource(R.color.line_gray);
		return seperator;
	}

	/**
	 * Keeps only the digits of s and formats them when exactly ten remain; any other count returns
	 * s unchanged, so an 11-digit number with a country code keeps its original form.
	 */
	private String formatTeleNumber(String s) {
		StringBuffer number = new StringBuffer();

		for (int i = 0; i < s.length(); i++)
			if (Character.isDigit(s.charAt(i)))
				number.append(s.charAt(i));

		// Format ten-digit numbers as (XXX)XXX-XXXX
		if (number.length() == 10) {
			// Each insert shifts the later digits right, so 5551234567 becomes (5551234567, then
			// (555)1234567, then (555)123-4567.
			number.insert(0, '(');
			number.insert(4, ')');
			number.insert(8, '-');
			s = number.toString();
		}

		return s;
	}

	@Override
	protected void onBackButtonPressed(View v) {
		finish();
	}
}
