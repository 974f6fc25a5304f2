/**
 * Holds a 240 by 320 screen size in static fields that any code in the package can read or change.
 */
public final class ScreenSize {
    static int width=240;
    static int height=320;
}
