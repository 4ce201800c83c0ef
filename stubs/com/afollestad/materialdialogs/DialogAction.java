/*
 * Replacement for material-dialogs 0.9.6.0 (com.afollestad.material-dialogs), whose support
 * library dependencies are not served: a real dialog with content and positive and negative
 * buttons that report to their callbacks.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEUTRAL, NEGATIVE
}
