package com.miui.cloudservice.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import miuix.appcompat.app.AppCompatActivity;

/**
 * Hosts the contact picker with the caller's extras (extra_data: the JSON of the numbers already
 * chosen, extra_count: how many may be chosen); "OK" returns the chosen numbers as JSON in
 * contacts_intent.
 */
public class ContactPickerActivity extends AppCompatActivity {
    private ContactPickerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = (ContactPickerFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            fragment = ContactPickerFragment.newInstance(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, android.R.id.button1, Menu.NONE, android.R.string.ok)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.button1) {
            setResult(RESULT_OK, new Intent().putExtra("contacts_intent", fragment.getSelectedJson()));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
