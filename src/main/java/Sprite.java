import javax.microedition.lcdui.Image;

/**
 * Holds position, delay, mode, kind and current frame; the images are shared by all sprites through
 * static arrays.
 */
public final class Sprite {
    static Image[] frameImages;
    static Image[] overlayImages;
    byte type = 4;
    int x;
    int y;
    int delay;
    int mode;
    int frame = 0;

    public Sprite(final byte type, final int x, final int y, final int delay, final int mode) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.delay = delay;
        this.mode = mode;
    }


}
