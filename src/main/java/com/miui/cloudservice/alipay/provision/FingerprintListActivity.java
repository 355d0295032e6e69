/*
 * Activity that fills its content area with one of two fragments, chosen by the intent's "name"
 * extra.
 */
package com.miui.cloudservice.alipay.provision;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FingerprintListActivity extends miuix.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Fragment fragment;
        String stringExtra = getIntent().getStringExtra("name");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // With a name, the title comes from the matching provider's name resource, and the detail
        // fragment gets the same name as its "name" argument. Without one, the full list is shown.
        if (stringExtra != null) {
            setTitle(KeyRecordStore.getInstance(getApplicationContext()).findProvider(stringExtra).getNameResId());
            fragment = supportFragmentManager.getFragmentFactory().instantiate(getClassLoader(), KeyDetailFragment.class.getName());
            Bundle bundle2 = new Bundle();
            bundle2.putString("name", stringExtra);
            fragment.setArguments(bundle2);
        } else {
            fragment = supportFragmentManager.getFragmentFactory().instantiate(getClassLoader(), FingerprintListFragment.class.getName());
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // android.R.id.content
        transaction.replace(16908290, fragment);
        transaction.commit();
    }
}
