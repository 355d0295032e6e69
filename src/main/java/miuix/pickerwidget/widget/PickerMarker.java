/*
 * Empty class with only a package-private no-argument constructor; it holds no state or behavior.
 */
package miuix.pickerwidget.widget;

class PickerMarker {
    PickerMarker() {
    }
}
