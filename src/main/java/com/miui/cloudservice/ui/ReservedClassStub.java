/*
 * Empty package-private class with no fields or methods; nothing here runs.
 */
package com.miui.cloudservice.ui;

class ReservedClassStub {
}
