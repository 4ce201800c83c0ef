/*
 * Walks the app from its launcher to the home screen inside Robolectric, on a 360 by 640 dp
 * screen, and prints the activity reached and the screens passed on the way.
 */
package com.zentelin.keyboard.iphonekeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (mvn -B test -Dtest=StartApp): the app from its launcher to the home screen,
 * printing each screen and saving it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppWalkthrough walkthrough = new AppWalkthrough();
        try {
            walkthrough.walkToHome();
            System.out.println("reached " + walkthrough.current.getClass().getName() + " after " + walkthrough.screens);
        } finally {
            // Runs even when the walk throws, so the walkthrough's activities are always stopped.
            walkthrough.stop();
        }
    }
}
