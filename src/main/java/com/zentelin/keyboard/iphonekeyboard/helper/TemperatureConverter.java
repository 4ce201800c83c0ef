/*
 * Holds a Celsius value and keeps Fahrenheit in step: the one-argument constructor and setCelsius
 * compute C × 9 / 5 + 32, so 100 gives 212.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

public class TemperatureConverter {
  public float fahrenheit;
  public float celsius;

  /**
   * Both fields stay 0 here, so getFahrenheit returns 0, not 32.
   */
  public TemperatureConverter() {
  }

  public TemperatureConverter(float celsius) {
    this.celsius = celsius;
    updateFahrenheit();
  }

  public void updateFahrenheit() {
    this.fahrenheit = this.celsius * 9.0f / 5.0f + 32.0f;
  }

  public float getCelsius() {
    return celsius;
  }

  public float getFahrenheit() {
    return fahrenheit;
  }

  public void setCelsius(float celsius) {
    this.celsius = celsius;
    updateFahrenheit();
  }
}
