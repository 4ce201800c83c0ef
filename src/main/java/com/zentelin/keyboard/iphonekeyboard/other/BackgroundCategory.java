/*
 * A plain data holder with public fields, filled by whatever parses the backgrounds list; items
 * stays null until it is set.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import com.zentelin.keyboard.iphonekeyboard.models.KeyboardItem;

import java.util.List;

/** One tab of the downloadable backgrounds: its name, a subtitle, its cover image and its backgrounds. */
public class BackgroundCategory {
    public String name;
    public String subtitle;
    public String url;
    public List<KeyboardItem> items;
}
