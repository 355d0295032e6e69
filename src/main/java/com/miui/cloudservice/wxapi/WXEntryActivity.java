package com.miui.cloudservice.wxapi;

import com.miui.cloudservice.ui.BrivaTorHybridActivity;

/**
 * Adds no members; all of its behavior comes from BrivaTorHybridActivity.
 */
public class WXEntryActivity extends BrivaTorHybridActivity {
}
