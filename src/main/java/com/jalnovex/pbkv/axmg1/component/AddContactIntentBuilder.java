package com.jalnovex.pbkv.axmg1.component;

import android.content.Intent;
import android.provider.ContactsContract;

/**
 * Builds the system's insert-contact intent.
 */
public class AddContactIntentBuilder {
	private final Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);

	public AddContactIntentBuilder(String name) {
		intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
	}

	public AddContactIntentBuilder addPhone(String phone, int type) {
		intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, type);
		return this;
	}

	public Intent build() {
		return intent;
	}
}
