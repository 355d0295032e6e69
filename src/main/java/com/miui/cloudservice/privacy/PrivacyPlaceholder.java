package com.miui.cloudservice.privacy;

/** Intentionally empty. */
class PrivacyPlaceholder {
}
