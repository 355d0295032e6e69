/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.miui.cloudservice.velvator.base;

class VelvaTorHelper {
}
