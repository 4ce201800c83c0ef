/*
 * Stand-in for Google Mobile Ads (play-services-ads 20.x API), which is not served here at the
 * version the code calls. It serves no ads: every load reports "no fill" through the caller's
 * own callback, and a rewarded ad never grants a reward.
 */
package com.google.android.gms.ads;

/**
 * Has no getCause, unlike Google's AdError.
 */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "Code: " + code + " Message: " + message + " Domain: " + domain;
    }
}
