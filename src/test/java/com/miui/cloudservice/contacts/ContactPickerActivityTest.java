/*
 * Checks that the contact picker returns the picked contact's name and number as JSON to its
 * caller. The test fills the local ContactsProvider with two contacts and starts the activity with
 * extra_count 2. It waits for the list to load, taps the second row, and confirms through the
 * options menu. It then reads the activity's result code and result intent.
 */
package com.miui.cloudservice.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;

import localprovider.ContactsProvider;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts a raw contact with no values, takes its id from the last segment of the returned
     * URI, and adds a name row and a phone row, each holding its value in data1.
     */
    private void addContact(ContentResolver resolver, String name, String phone) {
        long id = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()).getLastPathSegment());
        for (String[] row : new String[][] {{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone}}) {
            ContentValues data = new ContentValues();
            data.put("raw_contact_id", id);
            data.put("mimetype", row[0]);
            data.put("data1", row[1]);
            resolver.insert(ContactsContract.Data.CONTENT_URI, data);
        }
    }

    @Test
    public void thePickedNumbersGoBackToTheWebPage() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        addContact(app.getContentResolver(), "Ann", "13800000001");
        addContact(app.getContentResolver(), "Bob", "13900000002");

        // Passes 2 under extra_count. The activity is set up through create, start, and resume by
        // setup().
        Intent intent = new Intent(app, ContactPickerActivity.class).putExtra("extra_count", 2);
        ActivityController<ContactPickerActivity> controller = Robolectric.buildActivity(ContactPickerActivity.class, intent).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        // The list may still be empty right after setup, so the loop idles the main looper until
        // both contacts appear or 10 seconds pass. The assert that follows then reports a
        // shortfall.
        long deadline = System.currentTimeMillis() + 10000;
        while ((list.getAdapter() == null || list.getAdapter().getCount() < 2) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is Bob, the second contact added, as the result checks below confirm.
        list.getAdapter().getView(1, null, list).performClick();
        // Selecting the menu item with id android.R.id.button1 is what makes the activity set its
        // result.
        controller.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.button1));

        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        // The result JSON must hold only the clicked row, with the name and number taken from the
        // provider.
        JSONArray picked = new JSONArray(shadowOf(controller.get()).getResultIntent().getStringExtra("contacts_intent"));
        assertEquals(1, picked.length());
        assertEquals("Bob", picked.getJSONObject(0).getString("name"));
        assertEquals("13900000002", picked.getJSONObject(0).getString("number"));
    }
}
