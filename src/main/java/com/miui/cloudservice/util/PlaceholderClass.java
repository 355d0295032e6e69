/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.miui.cloudservice.util;

class PlaceholderClass {}
