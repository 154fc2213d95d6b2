/*
 * Callback for an alert button press, given the button number and a sub-option value.
 */
package ru.melterix.subscreens;

public interface OnAlertButtonClickListener {
        abstract void ButtonClick(int buttonInt, int subOprion);
}
