/*
 * Hosts ShareLocationGuideFragment in the content area. start() launches the activity with the
 * caller's source in the "intent_source" extra, and the fragment reads that value back from the
 * host intent.
 */
package com.miui.cloudservice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.cloudservice.stat.StatAppCompatActivity;

public class ShareLocationGuideActivity extends StatAppCompatActivity {
    public static void start(Context context, String source) {
        Intent intent = new Intent(context, ShareLocationGuideActivity.class);
        intent.putExtra("intent_source", source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        String tag = ShareLocationGuideFragment.class.getName();
        // After recreation the fragment manager restores the existing fragment. The fragment is
        // therefore added only when none carries the class-name tag, which avoids a duplicate
        // guide.
        if (fm.findFragmentByTag(tag) == null) {
            ShareLocationGuideFragment guideFragment = new ShareLocationGuideFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(android.R.id.content, guideFragment, tag);
            transaction.commit();
        }
    }

    @Override
    public String getPageName() {
        return "ShareLocationGuideActivity";
    }
}
