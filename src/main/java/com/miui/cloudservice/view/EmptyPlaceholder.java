/*
 * Package-private class holding no state or behavior beyond an empty constructor.
 */
package com.miui.cloudservice.view;

class EmptyPlaceholder {
    EmptyPlaceholder() {
    }
}
