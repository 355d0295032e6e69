/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.miui.cloudservice.ui;

class UnusedMarker {
}
