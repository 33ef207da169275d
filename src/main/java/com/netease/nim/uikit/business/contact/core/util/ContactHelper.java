/*
 * Adapts SDK user records to the contact-list model, and reads the device phone book into simple
 * string maps. The two methods share no state and can be called in any order.
 */
package com.netease.nim.uikit.business.contact.core.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.netease.nim.uikit.business.contact.core.model.IContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactHelper {

    /**
     * Shown by the user's name, or by the account while the name is empty.
     */
    public static IContact makeContactFromUserInfo(final UserInfo user) {
        // The returned contact keeps a reference to the user and reads its account and name on
        // every call, not once at creation.
        return new IContact() {
            @Override
            public String getContactId() {
                return user.getAccount();
            }

            @Override
            public String getDisplayName() {
                String name = user.getName();
                // A null name counts as empty too, so an account "a1" with a null or "" name
                // displays as "a1".
                return name == null || name.isEmpty() ? user.getAccount() : name;
            }
        };
    }

    /**
     * The device's phone book (needs READ_CONTACTS): one map with "name" and "phone" per number.
     */
    public static List<Map<String, String>> ReadAllContacts(Context context) {
        List<Map<String, String>> contacts = new ArrayList<>();
        // Only the two columns read below are requested, with no selection or sort order, so a
        // contact with two numbers yields two separate maps.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        // A null cursor gives an empty list instead of an exception.
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            Map<String, String> contact = new HashMap<>();
            contact.put("name", cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME)));
            contact.put("phone", cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
            contacts.add(contact);
        }
        // Closed once every row has been copied into the maps, so nothing returned depends on the
        // cursor.
        cursor.close();
        return contacts;
    }
}
