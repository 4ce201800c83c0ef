/*
 * Two temperature units, Celsius and Fahrenheit, as a plain enum.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

/**
 *Temperature unit
 */
public enum IPhoneTemperatureUnit {
    CELSIUS,
    FAHRENHEIT,
}
