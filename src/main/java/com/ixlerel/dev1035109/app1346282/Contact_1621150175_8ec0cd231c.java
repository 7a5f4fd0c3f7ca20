/*
 * Builds a contact screen whose content comes from string resources, where an empty string means
 * the field is absent. onCreate reads a title, up to four phones, an email, a website, an address
 * and a description, shows each filled row in the contact_us_main layout, and wires taps to dial,
 * email, browse or open a map. Separators appear only between filled sections. The add-contact
 * menu item builds an insert intent for the contacts app from the same resources, using
 * nextPhoneKey, nextPhoneTypeKey and phoneTypeCode to fill phone slots in order.
 * onToolbarSwatchReady tints the row icons with the toolbar's primary color.
 */
package com.ixlerel.dev1035109.app1346282;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Contact_1621150175_8ec0cd231c extends AndromoActivity {

	/**
	 * Static, so it is shared by every instance of this screen; here it is used only by
	 * isParentReachable.
	 */
	private static ActivityHelper helper = new ActivityHelper();

	private MenuItem addContactItem;

	/**
	 * -1 means the theme is not resolved yet; onCreate asks ThemeUtils only in that case, so a
	 * value set earlier is kept.
	 */
	int themeId = -1;

	private int lastPhoneIndex = -1;

	/**
	 * Steps through the three Insert phone keys: "" gives PHONE, PHONE gives SECONDARY_PHONE, and
	 * from there every input gives TERTIARY_PHONE. A fourth call would therefore reuse the third
	 * slot, and its putExtra would overwrite the third number. A null argument throws because
	 * equals is called on it.
	 */
	private static String nextPhoneKey(String phoneKey) {
        if(phoneKey.equals(""))
			return ContactsContract.Intents.Insert.PHONE;
		else if(phoneKey.equals(ContactsContract.Intents.Insert.PHONE))
			return ContactsContract.Intents.Insert.SECONDARY_PHONE;
		else if(phoneKey.equals(ContactsContract.Intents.Insert.SECONDARY_PHONE))
			return ContactsContract.Intents.Insert.TERTIARY_PHONE;
		else if(phoneKey.equals(ContactsContract.Intents.Insert.TERTIARY_PHONE))
			return ContactsContract.Intents.Insert.TERTIARY_PHONE;
		else 
			return ContactsContract.Intents.Insert.TERTIARY_PHONE;
	}

	/**
	 * Mirrors nextPhoneKey for the type keys, so that when both are advanced together each number
	 * and its type share a slot: "" gives PHONE_TYPE, then SECONDARY_PHONE_TYPE, then
	 * TERTIARY_PHONE_TYPE from there on.
	 */
	private static String nextPhoneTypeKey(String typeKey) {
        if(typeKey.equals(""))
			return ContactsContract.Intents.Insert.PHONE_TYPE;
		else if(typeKey.equals(ContactsContract.Intents.Insert.PHONE_TYPE))
			return ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE;
		else if(typeKey.equals(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE))
			return ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
		else if(typeKey.equals(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE))
			return ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
		else 
			return ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE;
	}

    /**
     * Compares the label with the localized work, home, mobile and fax strings and returns the
     * matching Phone type constant, with fax mapped to TYPE_FAX_WORK. An empty label counts as
     * work. Any other label returns 0, which equals TYPE_CUSTOM; callers then put the label text
     * itself under the type key. For example, a label of "Office" that matches none of the strings
     * gives 0.
     */
    private int phoneTypeCode(String phoneType) {
        if(phoneType.equals(getString(R.string.contact_us_phone_label_work))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        } else if(phoneType.equals(getString(R.string.contact_us_phone_label_home))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if(phoneType.equals(getString(R.string.contact_us_phone_label_mobile))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if(phoneType.equals(getString(R.string.contact_us_phone_label_fax))) {
            return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
        }

        return phoneType.equals("") ? ContactsContract.CommonDataKinds.Phone.TYPE_WORK : 0;
    }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Contact";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Contact_1621150175_8ec0cd231c_activity_title);
	}

	@Override
	protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (themeId == -1) {
			themeId = ThemeUtils.getThemeId(this);
		}

		setToolbarTitle(R.string.Contact_1621150175_8ec0cd231c_activity_title);

		// TITLE

		String title = getString(R.string.Contact_1621150175_8ec0cd231c_title);

		// The title view is touched only when the title is non-empty, and the same title string
		// later serves as the map label.
		if (!title.equals("")) {
			TextView titleView = findViewById(R.id.title);

			if (titleView != null) {
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			}
		}

		// CONTENT

		final String phone1 = getString(R.string.Contact_1621150175_8ec0cd231c_phone1);
		// Each has* flag is true for a non-empty resource, and these flags decide which rows and
		// separators are shown.
		boolean hasPhone1 = !phone1.equals("");
		final String phone2 = getString(R.string.Contact_1621150175_8ec0cd231c_phone2);
		boolean hasPhone2 = !phone2.equals("");
		final String phone3 = getString(R.string.Contact_1621150175_8ec0cd231c_phone3);
		boolean hasPhone3 = !phone3.equals("");
		final String phone4 = getString(R.string.Contact_1621150175_8ec0cd231c_phone4);
		boolean hasPhone4 = !phone4.equals("");
		final String email = getString(R.string.Contact_1621150175_8ec0cd231c_email);
		boolean hasEmail = !email.equals("");
		final String website = getString(R.string.Contact_1621150175_8ec0cd231c_website_url);
		boolean hasWebsite = !website.equals("");
		final String address = getString(R.string.Contact_1621150175_8ec0cd231c_address_text);
		boolean hasAddress = !address.equals("");
		final String description = getString(R.string.Contact_1621150175_8ec0cd231c_description);
		boolean hasDescription = !description.equals("");

		if (hasPhone1) {
			RelativeLayout phoneLayout = findViewById(R.id.phone1Layout);
			TextView phoneText = findViewById(R.id.phone1);
			TextView phoneLabel = findViewById(R.id.phone1Label);
			ImageView phoneIcon = findViewById(R.id.phone1Icon);

			// Each row is set up only if the layout has it, and the inner null checks let a layout
			// leave out the text or label view.
			if (phoneLayout != null) {
				phoneLayout.setVisibility(View.VISIBLE);

				if (phoneText != null) {
					phoneText.setText(phone1);
				}

				String label = getString(R.string.Contact_1621150175_8ec0cd231c_phone1_label);

				if (phoneLabel != null) {
					phoneLabel.setText(label);
				}

				phoneLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// phone1 is final so that the anonymous listener can capture it; the tap
						// dials that exact string.
						IntentLauncher.dialPhone(Contact_1621150175_8ec0cd231c.this, phone1);
					}
				});
			}
		}

		if (hasPhone2) {
			RelativeLayout phoneLayout = findViewById(R.id.phone2Layout);
			TextView phoneText = findViewById(R.id.phone2);
			TextView phoneLabel = findViewById(R.id.phone2Label);
			ImageView phoneIcon = findViewById(R.id.phone2Icon);

			if (phoneLayout != null) {
				phoneLayout.setVisibility(View.VISIBLE);

				if (phoneText != null) {
					phoneText.setText(phone2);
				}

				String label = getString(R.string.Contact_1621150175_8ec0cd231c_phone2_label);

				if (phoneLabel != null) {
					phoneLabel.setText(label);
				}

				// Rows 2 to 4 show their icon only when every earlier phone is empty, so the icon
				// sits on the topmost filled row. For example, with only phones 2 and 3 set, row 2
				// gets the icon and row 3 does not.
				if (phoneIcon != null && !hasPhone1) {
					phoneIcon.setVisibility(View.VISIBLE);
				}

				phoneLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentLauncher.dialPhone(Contact_1621150175_8ec0cd231c.this, phone2);
					}
				});
			}
		}

		if (hasPhone3) {
			RelativeLayout phoneLayout = findViewById(R.id.phone3Layout);
			TextView phoneText = findViewById(R.id.phone3);
			TextView phoneLabel = findViewById(R.id.phone3Label);
			ImageView phoneIcon = findViewById(R.id.phone3Icon);

			if (phoneLayout != null) {
				phoneLayout.setVisibility(View.VISIBLE);

				if (phoneText != null) {
					phoneText.setText(phone3);
				}

				String label = getString(R.string.Contact_1621150175_8ec0cd231c_phone3_label);

				if (phoneLabel != null) {
					phoneLabel.setText(label);
				}

				// Row 3 shows its icon only when phones 1 and 2 are both empty.
				if (phoneIcon != null && !hasPhone1 && !hasPhone2) {
					phoneIcon.setVisibility(View.VISIBLE);
				}

				phoneLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentLauncher.dialPhone(Contact_1621150175_8ec0cd231c.this, phone3);
					}
				});
			}
		}

		if (hasPhone4) {
			RelativeLayout phoneLayout = findViewById(R.id.phone4Layout);
			TextView phoneText = findViewById(R.id.phone4);
			TextView phoneLabel = findViewById(R.id.phone4Label);
			ImageView phoneIcon = findViewById(R.id.phone4Icon);

			if (phoneLayout != null) {
				phoneLayout.setVisibility(View.VISIBLE);

				if (phoneText != null) {
					phoneText.setText(phone4);
				}

				String label = getString(R.string.Contact_1621150175_8ec0cd231c_phone4_label);

				if (phoneLabel != null) {
					phoneLabel.setText(label);
				}

				// Row 4 shows its icon only when no earlier phone is set.
				if (phoneIcon != null && !hasPhone1 && !hasPhone2 && !hasPhone3) {
					phoneIcon.setVisibility(View.VISIBLE);
				}

				phoneLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						IntentLauncher.dialPhone(Contact_1621150175_8ec0cd231c.this, phone4);
					}
				});
			}
		}

		// The phone separator appears only when a phone row is followed by an email, website or
		// address row; the description has its own separator.
		if ((hasPhone1 || hasPhone2 || hasPhone3 || hasPhone4) && (hasEmail || hasWebsite || hasAddress)) {
			View separator = findViewById(R.id.phoneSeparator);

			if (separator != null) {
				separator.setVisibility(View.VISIBLE);
			}
		}

		if (hasEmail) {
			RelativeLayout emailLayout = findViewById(R.id.emailLayout);
			TextView emailText = findViewById(R.id.email);
			ImageView emailIcon = findViewById(R.id.emailIcon);

			if (emailLayout != null) {
				emailLayout.setVisibility(View.VISIBLE);

				if (emailText != null) {
					emailText.setText(email);
				}

				emailLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the email action with this address and empty subject and body
						// strings.
						IntentLauncher.sendEmail(Contact_1621150175_8ec0cd231c.this, email, "", "");
					}
				});

				// The email separator is shown only when a website or address row follows, so no
				// line trails the last row.
				if (hasWebsite || hasAddress) {
					View separator = findViewById(R.id.emailSeparator);

					if (separator != null) {
						separator.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		if (hasWebsite) {
			RelativeLayout websiteLayout = findViewById(R.id.websiteLayout);
			TextView websiteText = findViewById(R.id.website);
			ImageView websiteIcon = findViewById(R.id.websiteIcon);

			if (websiteLayout != null) {
				websiteLayout.setVisibility(View.VISIBLE);

				if (websiteText != null) {
					websiteText.setText(website);
				}

				websiteLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// openUrl can throw ActivityNotFoundException when no app handles the URL;
						// the catch shows a short toast instead of letting the tap crash the
						// screen.
						try {
							IntentLauncher.openUrl(Contact_1621150175_8ec0cd231c.this, website);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(Contact_1621150175_8ec0cd231c.this, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
					}
				});

				if (hasAddress) {
					View separator = findViewById(R.id.websiteSeparator);

					if (separator != null) {
						separator.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		if (hasAddress) {
			RelativeLayout addressLayout = findViewById(R.id.addressLayout);
			TextView addressText = findViewById(R.id.addressText);
			ImageView addressIcon = findViewById(R.id.addressIcon);

			if (addressLayout != null) {
				addressLayout.setVisibility(View.VISIBLE);

				if (addressText != null) {
					// The address resource holds HTML, so it is rendered with Html.fromHtml; its
					// plain-text form is used for the map and the contact's postal field.
					addressText.setText(Html.fromHtml(address));
				}

				// Non-empty coordinates take precedence over the address text when the map is
				// opened.
				final String coordinates = getString(R.string.Contact_1621150175_8ec0cd231c_address_coordinates);

				addressLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The map label is the screen title, falling back to the plain-text
						// address when the title is empty.
						String label = title;

						if (label.equals("")) {
							label = Html.fromHtml(address).toString();
						}

						if (!coordinates.equals("")) {
							IntentLauncher.showMapCoordinates(Contact_1621150175_8ec0cd231c.this, coordinates, label);
						} else {
							IntentLauncher.showMapAddress(Contact_1621150175_8ec0cd231c.this, Html.fromHtml(address).toString(), label);
						}
					}
				});
			}
		}

		if (hasDescription) {
			TextView descriptionText = findViewById(R.id.description);
			View separator = findViewById(R.id.descriptionSeparator);

			// The description separator appears only if at least one row above it is shown.
			if (hasPhone1 || hasPhone2 || hasPhone3 || hasPhone4 || hasEmail || hasWebsite || hasAddress) {
				if (separator != null) {
					separator.setVisibility(View.VISIBLE);
				}
			}

			if (descriptionText != null) {
				descriptionText.setVisibility(View.VISIBLE);
				// The description is also HTML, rendered through Html.fromHtml.
				descriptionText.setText(Html.fromHtml(description));
			}
		}

		// AD

		ViewGroup adContentLayout = findViewById(R.id.contentAdLayout);

		// Requests a content ad; onDelayedAdLoad repeats this same request later.
		AdManager.loadContentAd();
	}

	@Override
	protected void setContentView() {
		// Supplies the layout that every findViewById lookup in this class relies on.
		setContentView(R.layout.contact_us_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// This menu resource provides the add_contact item that onOptionsItemSelected handles.
		menuInflater.inflate(R.menu.contact_us_options_menu, menu);
		addContactItem = menu.findItem(R.id.add_contact);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent addContactIntent = null;

		switch (item.getItemId()) {

		case R.id.add_contact:
			addContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			// When the activity title is non-empty, it fills both the contact's name and its
			// company.
			final String contactName = getString(R.string.Contact_1621150175_8ec0cd231c_activity_title);

			if (!contactName.equals("")) {
				addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, contactName);
				addContactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, contactName);
			}

			// The keys start empty so the first nextPhoneKey call yields PHONE. Only numbers that
			// are added advance the keys, so empty phones leave no gaps. For example, with phone1
			// empty and phones 2 and 3 set, phone2 goes into PHONE and phone3 into
			// SECONDARY_PHONE.
			int phoneCount = 0;
			String phoneKey = "";
			String typeKey = "";

			final String phone1 = getString(R.string.Contact_1621150175_8ec0cd231c_phone1);

			if (!phone1.equals("")) {
				final String phone1Label = getString(R.string.Contact_1621150175_8ec0cd231c_phone1_label);
				phoneKey = nextPhoneKey("");
				typeKey = nextPhoneTypeKey("");
				addContactIntent.putExtra(phoneKey, phone1);
				// A known label is stored as its int type constant, and an unknown label is stored
				// as the label text.
				int phoneType = phoneTypeCode(phone1Label);
				if (phoneType != 0)
					addContactIntent.putExtra(typeKey, phoneType);
				else
					addContactIntent.putExtra(typeKey, phone1Label);
				phoneCount++;
			}

			final String phone2 = getString(R.string.Contact_1621150175_8ec0cd231c_phone2);

			if (!phone2.equals("")) {
				final String phone2Label = getString(R.string.Contact_1621150175_8ec0cd231c_phone2_label);
				phoneKey = nextPhoneKey(phoneKey);
				typeKey = nextPhoneTypeKey(typeKey);
				addContactIntent.putExtra(phoneKey, phone2);
                int phoneType = phoneTypeCode(phone2Label);
				if (phoneType != 0)
					addContactIntent.putExtra(typeKey, phoneType);
				else
					addContactIntent.putExtra(typeKey, phone2Label);
				phoneCount++;
			}

			final String phone3 = getString(R.string.Contact_1621150175_8ec0cd231c_phone3);

			if (!phone3.equals("")) {
				final String phone3Label = getString(R.string.Contact_1621150175_8ec0cd231c_phone3_label);
				phoneKey = nextPhoneKey(phoneKey);
				typeKey = nextPhoneTypeKey(typeKey);
				addContactIntent.putExtra(phoneKey, phone3);
                int phoneType = phoneTypeCode(phone3Label);
				if (phoneType != 0)
					addContactIntent.putExtra(typeKey, phoneType);
				else
					addContactIntent.putExtra(typeKey, phone3Label);
				phoneCount++;
			}

			// Insert has only three phone slots, and phone4 is added only when phones 1 to 3 left
			// one free. Otherwise nextPhoneKey would return TERTIARY_PHONE again and overwrite
			// phone 3. For example, with phones 1, 2 and 4 set, phoneCount is 2, so phone4 goes
			// into TERTIARY_PHONE.
			if (phoneCount < 3) {
				final String phone4 = getString(R.string.Contact_1621150175_8ec0cd231c_phone4);

				if (!phone4.equals("")) {
					final String phone4Label = getString(R.string.Contact_1621150175_8ec0cd231c_phone4_label);
					phoneKey = nextPhoneKey(phoneKey);
					typeKey = nextPhoneTypeKey(typeKey);
					addContactIntent.putExtra(phoneKey, phone4);
                    int phoneType = phoneTypeCode(phone4Label);
					if (phoneType != 0)
						addContactIntent.putExtra(typeKey, phoneType);
					else
						addContactIntent.putExtra(typeKey, phone4Label);
				}
			}

			final String email = getString(R.string.Contact_1621150175_8ec0cd231c_email);

			if (!email.equals("")) {
				addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
				// The email is always typed as a work address.
				addContactIntent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
			}

			final String address = getString(R.string.Contact_1621150175_8ec0cd231c_address_text);

			if (!address.equals("")) {
				// The postal field gets the HTML address's plain text, typed as work.
				addContactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, Html.fromHtml(address).toString());
				addContactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
			}

			// With no contacts app to take the intent, a toast is shown instead of crashing.
			try {
				startActivity(addContactIntent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(Contact_1621150175_8ec0cd231c.this, R.string.contacts_app_not_available, Toast.LENGTH_SHORT).show();
			}

			// Returning true marks the item handled; other items go to the base class.
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onToolbarSwatchReady(int primaryColor, int titleColor) {
		// A primaryColor of 0 is treated as no swatch, and the icons then keep their own colors.
		if (primaryColor != 0) {
			ImageView phoneIcon = findViewById(R.id.phone1Icon);

			if (phoneIcon != null) {
				// SRC_IN paints the icon's opaque pixels with the color, so its shape is kept.
				phoneIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
			}

			phoneIcon = findViewById(R.id.phone2Icon);

			if (phoneIcon != null) {
				phoneIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
			}

			phoneIcon = findViewById(R.id.phone3Icon);

			if (phoneIcon != null) {
				phoneIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
			}

			phoneIcon = findViewById(R.id.phone4Icon);

			if (phoneIcon != null) {
				phoneIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
			}

			ImageView emailIcon = findViewById(R.id.emailIcon);

			if (emailIcon != null) {
				emailIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
			}

			ImageView websiteIcon = findViewById(R.id.websiteIcon);

			if (websiteIcon != null) {
				websiteIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
			}

			ImageView addressIcon = findViewById(R.id.addressIcon);

			if (addressIcon != null) {
				addressIcon.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDelayedAdLoad() {
		// After the base handling, the same content ad request as in onCreate is made again.
		super.onDelayedAdLoad();

		ViewGroup adContentLayout = findViewById(R.id.contentAdLayout);

		AdManager.loadContentAd();
	}
}
