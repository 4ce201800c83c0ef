/*
 * Starts the app from its launcher under Robolectric on a 360x640 dp screen with native graphics.
 * It checks that the walk ends on KeyboardMainActivity, that the splash activity came first, and
 * that the two themes served by the ContentServer reach both theme lists.
 */
package com.zentelin.keyboard.iphonekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.diy.ThemesFragment;
import app.diy.ThemesFragment2;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    @Test
    public void launcherReachesHomeWithThemesFromTheServer() throws Exception {
        AppWalkthrough walkthrough = new AppWalkthrough();
        try {
            assertTrue(walkthrough.walkToHome() instanceof KeyboardMainActivity);
            assertEquals("com.lorvilin.SplashActivity", walkthrough.screens.get(0));
            // The theme lists fill in the background, so the check polls for up to 30 seconds
            // instead of asserting at once.
            assertTrue(AppWalkthrough.waitUntil(
                    () -> ThemesFragment.allThemes.size() == 2 && ThemesFragment2.themes.size() == 2, 30000));
            assertEquals("Ocean", ThemesFragment.allThemes.get(0).subtitle);
        } finally {
            // stop runs even when an assertion fails, so the server and the process-wide
            // singletons do not carry over into the next test.
            walkthrough.stop();
        }
    }
}
