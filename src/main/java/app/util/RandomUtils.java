/*
 * Draws random integers from closed ranges.
 */
package app.util;

import java.util.Random;

public class RandomUtils {
    /** A whole number from min to max, both included. */
    public static int randomInRange(Random random, int min, int max) {
        // Example: min 3 and max 5 call nextInt(3), giving 3, 4 or 5. If max is below min, nextInt
        // throws.
        return min + random.nextInt(max - min + 1);
    }
}
