import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/** The game on MicroEmulator's headless host, its loop stopped so that a test ticks it by hand. */
final class Host {
    /**
     * Key codes as keyPressed receives them.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    /** A board with no line: rows of 1,2 and of 3,4 in turn. */
    static final String[] BASE = {"1212121", "3434343", "1212121", "3434343", "1212121", "3434343", "1212121", "3434343", "1212121"};

    static GameCanvas canvas;
    static Graphics graphics;

    /** Starts the MIDlet, again if it runs, with its records in "memory" or in "file"s. */
    static GameCanvas start(String rms) throws InterruptedException {
        GameCanvas old = MainMidlet.gameCanvas;
        // a new app: its statics as they start
        GameCanvas.records = new RecordStoreManager();
        Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "MainMidlet"});
        // The new canvas replaces the old one once the MIDlet has started.
        while (MainMidlet.gameCanvas == old)
            Thread.sleep(20);
        canvas = MainMidlet.gameCanvas;
        // The game loop is stopped; the sleep lets a tick already running finish before tests tick
        // by hand.
        canvas.running = false;
        Thread.sleep(150);
        // 240 by 320, the size the tests' touch coordinates assume.
        graphics = Image.createImage(240, 320).getGraphics();
        return canvas;
    }

    /** The game at its main menu. */
    static GameCanvas menu() throws InterruptedException {
        if (canvas == null)
            start("memory");
        // No level screen stays behind the menu.
        canvas.screen = null;
        canvas.inputMode = 0;
        GameCanvas.current.enterState(0);
        return canvas;
    }

    /** Chooses a row of the main menu with the keys. */
    static void choose(int item) {
        // Loops without end if the item is not on the menu.
        while (GameCanvas.current.items[GameCanvas.current.menuIndex] != item)
            keys(DOWN);
        keys(FIRE);
    }

    /** Level n as the menu starts it, its board seeded, its intro run through to play; falls take no time. */
    static AlchemyScreen play(int n) throws InterruptedException {
        menu();
        // Seeding with n gives each level the same board on every run.
        BubbleColors.random = new java.util.Random(n);
        canvas.startLevel(n);
        while (canvas.screen.state == 1)
            tick(1);
        // A mode 2 level has no stage.
        if (canvas.screen.stage != null)
            canvas.screen.stage.dropSpeed = 0;
        return canvas.screen;
    }

    static void keys(int... keys) {
        for (int i = 0; i < keys.length; i++)
            canvas.keyPressed(keys[i]);
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            canvas.tick();
            // Each tick is painted too, so the drawing code runs in every test.
            canvas.paint(graphics);
        }
    }

    /** Sets the board from rows of digits; a..e are four-cluster specials, A..E five-cluster ones. */
    static void board(Stage stage, String[] rows) {
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length(); c++) {
                char ch = rows[r].charAt(c);
                // 'a'..'e' give 11..15 and 'A'..'E' give 21..25. Lowercase is tested first because
                // 'a' > 'A'. '0' gives 0, the stone value.
                stage.grid[r][c] = ch >= 'a' ? ch - 'a' + 11 : ch >= 'A' ? ch - 'A' + 21 : ch - '0';
            }
    }

    /** BASE with some rows replaced: index, row, index, row... */
    static String[] base(Object... rows) {
        // A clone, so BASE itself stays unchanged.
        String[] b = (String[]) BASE.clone();
        for (int i = 0; i < rows.length; i += 2)
            b[((Integer) rows[i]).intValue()] = (String) rows[i + 1];
        return b;
    }
}
