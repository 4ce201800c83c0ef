/*
 * Sorts exceptions into network and non-network failures by type, maps network failures to one
 * fixed user message, and forwards only non-network errors to reportError.
 */
package com.dortalor.boilerplate.utils;

import android.content.Context;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;

public class NetworkErrors {

  /**
   * Non-network errors return e.getMessage(), which may be null.
   */
  public static String getErrorMessage(Exception e) {
    final String NETWORK_ERROR_MESSAGE = NetworkErrorMessages.NETWORK_ERROR_MESSAGE;
    String message = e.getMessage();
    if (isNetworkError(e)) {
      return NETWORK_ERROR_MESSAGE;
    } else {
      return message;
    }
  }

  /**
   * The checks use instanceof, so subclasses also count; for example, ConnectException extends
   * SocketException, and SSLHandshakeException extends SSLException.
   */
  public static boolean isNetworkError(Exception e) {
    if (e instanceof SocketTimeoutException) {
      return true;
    }
    if (e instanceof java.net.SocketException) {
      return true;
    }
    if (e instanceof ConnectTimeoutException) {
      return true;
    }
    if (e instanceof javax.net.ssl.SSLException) {
      return true;
    }
    if (e instanceof UnknownHostException) {
      return true;
    }

    return false;
  }

  public static void reportError(Context context, Throwable throwable, String tag) {

  }

  public static void reportErrorWithFlag(Context context, Throwable throwable, boolean isError, String tag) throws Exception {

  }

  public static void reportFatalError(Context context, Error error, String tag) {
    if (error != null) {
      reportError(context, error, tag);
    }
  }

  /**
   * Network failures are filtered out here and never reach reportError.
   */
  public static void reportNonNetworkError(Context context, Exception e, String tag) {
    if (!isNetworkError(e)) {
      reportError(context, e, tag);
    }
  }

  public static class NetworkErrorMessages {

    public static final String NETWORK_ERROR_MESSAGE = "Error in Network. Please check your internet connection.";

  }
}
