/*
 * Stand-in for the Giphy core SDK (1.0.2 is served, but it calls Giphy's own server, which
 * can't be had here): the calls the keyboard makes, answered by the content stand-in.
 */
package com.giphy.sdk.core.models.enums;

public enum MediaType {
    gif, sticker
}
