/*
 * Static helpers for random numbers, a polling sleep, image loading and point-in-rectangle tests.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class Util {
    private static int seed = 0;

    /**
     * Seeds a fresh Random from the clock plus a rising counter, so calls in the same millisecond
     * differ. The result lies in 0..max, and a negative max gives 0.
     */
    public static int randomInt(int min, int max) {
        seed += 2;
        Random random = new Random(System.currentTimeMillis() + (seed << 1));
        int result = 0;
        if (max >= 0) {
            result = random.nextInt() % (max + 1);
            if (result < 0) {
                result = -result;
            }
        }

        ++seed;
        return result;
    }

    /**
     * Polls in GameConfig.sleepStep millisecond steps, so it may overshoot; an interrupt ends it
     * early.
     */
    public static void sleep(long millis) {
        try {
            long start = System.currentTimeMillis();

            while(System.currentTimeMillis() - start < millis) {
                Thread.sleep(GameConfig.sleepStep);
            }
        } catch (InterruptedException e) {
        }

    }

    public static Image loadImage(String path) {
        Image image = null;

        try {
            // Returns null after logging when loading fails.
            image = Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    public static boolean inRect(int px, int py, int x, int y, int width, int height) {
        // Left and top edges are exclusive, right and bottom inclusive: a point at x, y is
        // outside, while one at x + width, y + height is inside.
        return px > x && py > y && px <= x + width && py <= y + height;
    }

}
