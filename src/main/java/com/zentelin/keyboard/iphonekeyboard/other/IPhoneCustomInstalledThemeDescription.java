/*
 * Describes an installed theme whose third super argument is always "diy_simple", stamped with the
 * clock time at construction.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.net.Uri;

import com.zentelin.keyboard.iphonekeyboard.models.IPhoneInstalledThemeDescription;

public class IPhoneCustomInstalledThemeDescription extends IPhoneInstalledThemeDescription {
    public IPhoneCustomInstalledThemeDescription(Uri uri, String str, int i) {
        super(uri, str, "diy_simple", i, System.currentTimeMillis());
    }
}
