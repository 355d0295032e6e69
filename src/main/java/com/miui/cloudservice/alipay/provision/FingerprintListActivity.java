/*
 * Shows one of two fragments as the whole content view, chosen by the optional "name" extra. With
 * a name, the title comes from the matching provider's name resource and a KeyDetailFragment gets
 * the same name in its arguments. Without one, a FingerprintListFragment is shown.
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
        String name = getIntent().getStringExtra("name");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (name != null) {
            setTitle(KeyRecordStore.getInstance(getApplicationContext()).findProvider(name).getNameResId());
            fragment = supportFragmentManager.getFragmentFactory().instantiate(getClassLoader(), KeyDetailFragment.class.getName());
            Bundle args = new Bundle();
            args.putString("name", name);
            fragment.setArguments(args);
        } else {
            fragment = supportFragmentManager.getFragmentFactory().instantiate(getClassLoader(), FingerprintListFragment.class.getName());
        }
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Replacing into android.R.id.content lets the fragment fill the activity without any
        // layout file of its own.
        transaction.replace(android.R.id.content, fragment);
        transaction.commit();
    }
}
