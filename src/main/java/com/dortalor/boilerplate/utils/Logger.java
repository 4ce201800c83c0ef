/*
 * Accepts plain, error and warning messages as strings for output.
 */
package com.dortalor.boilerplate.utils;

public interface Logger {
  void log(String msg);

  void logError(String msg);

  void logWarning(String msg);
}
