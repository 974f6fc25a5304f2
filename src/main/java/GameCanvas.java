import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's one canvas. Runs the loop on its own thread, drives the level being played by its
 * state, and hands paint, keys and touches on by inputMode: 0 the front end (current), 1 the level
 * (screen), 12 the level is being left for the main menu.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static final int TICK_MS = 50;

    static Screen current;
    /** Saved progress: one record per finished level, the stone and the total. */
    static RecordStoreManager records = new RecordStoreManager();
    AlchemyScreen screen;
    Game game = new Game();
    int inputMode;
    /** Ticks left before the main menu comes back after a level is left. */
    int musicCue;
    boolean running = true;

    public GameCanvas() {
        setFullScreenMode(true);
        current = new Screen();
        new Thread(this).start();
    }

    /** Puts the clip back to the whole screen. */
    static void flush(Graphics graphics) {
        graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    }

    public void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // Sleeps only what is left of the 50 ms tick, so a tick that took 20 ms waits 30 ms.
            Util.sleep(TICK_MS - (System.currentTimeMillis() - start));
        }
    }

    /** Starts level n (1-based) of the table. */
    final void startLevel(int n) {
        if (this.screen != null)
            this.screen.music.setVolume(0);
        // n is 1-based; a value outside 1..table.length throws.
        this.game.levels = Game.table[n - 1];
        this.screen = new AlchemyScreen(this.game, (byte) n);
        this.screen.loadImages();
        // Every mode but 2, the wheel, runs "next" through both calls before play.
        if (this.game.levels[0][0] != 2) {
            this.screen.handleCommand("next");
            this.screen.loadStage("next");
        }
        // At sound off no volume is set; selectedIndex 4 gives 100.
        if (current.selectedIndex != 0)
            this.screen.music.setVolume(current.selectedIndex * 25);
        current.enterState(4);
        this.inputMode = 1;
    }

    /**
     * Synchronized like paint and the input handlers, so a tick never runs while one of them is
     * halfway through.
     */
    final synchronized void tick() {
        if (this.inputMode == 0) {
            // the pause menu handed over to the sound or help screen
            if (current.state == 4)
                current.enterState(current.nextScreen);
            return;
        }
        if (this.inputMode == 12) {
            // musicCue counts ticks; at 50 ms a cue of 20 is one second.
            if (--this.musicCue <= 0) {
                this.screen = null;
                this.inputMode = 0;
                current.enterState(0);
            }
            return;
        }
        switch (this.screen.state) {
        case 1:
            this.screen.updateTimer();
            this.screen.stage.update();
            break;
        case 0:
            // totalElapsed is taken here as the moment play began.
            this.screen.elapsedMs = System.currentTimeMillis() - this.screen.totalElapsed;
            // Ends on whole seconds: a limit of 90 ends play once 90 000 ms have passed.
            if (this.screen.elapsedMs / 1000 >= this.screen.timeLimit)
                this.screen.state = 6;
            else
                this.screen.stage.update();
            break;
        case 4:
            // Waits 3*baseSize ticks: a baseSize of 10 is 30 ticks, 1.5 s.
            if (++this.screen.tickCount > 3 * this.screen.baseSize) {
                this.screen.computeResult();
                this.screen.extraText = null;
                // Saved once, in the same tick that leaves state 4 for 5.
                records.saveRecord(GameConfig.resourceBase, this.screen.level, new int[] {this.screen.result, this.screen.scoreBonus + this.screen.timeBonus});
                this.screen.state = 5;
            }
            break;
        case 5:
            this.screen.settleScore();
            break;
        default:
            break;
        }
        if (this.screen.exitRequested) {
            this.screen.exitRequested = false;
            // After the last level a message shows instead of a new level.
            if (this.screen.level < Game.table.length)
                startLevel(this.screen.level + 1);
            else
                this.screen.showMessage = true;
        }
    }

    protected synchronized void paint(Graphics graphics) {
        if (this.inputMode == 0)
            current.paint(graphics);
        else
            this.screen.paint(graphics);
    }

    protected synchronized void keyPressed(int key) {
        if (this.inputMode == 0)
            current.onKey(key);
        else if (this.inputMode == 1)
            this.screen.onKey(key);
    }

    protected synchronized void pointerPressed(int x, int y) {
        pointer(x, y, false);
    }

    protected synchronized void pointerReleased(int x, int y) {
        pointer(x, y, true);
    }

    private void pointer(int x, int y, boolean released) {
        if (this.inputMode == 0) {
            if (released)
                current.onPointer(x, y);
        } else if (this.inputMode == 1) {
            // && binds tighter than ||, so state 3 always takes the touch, state 7 only while the
            // pause menu is up.
            if ((this.screen.state == 3) || (this.screen.state == 7) && this.screen.helpScreen.showMenu) {
                if (released)
                    this.screen.onPointer(x, y);
            } else if (current.softKey(x, y) != 0) {
                if (released)
                    this.screen.onKey(current.softKey(x, y));
            } else if (this.screen.state == 7)
                this.screen.helpScreen.onPointer(x, y, released);
            else if (this.screen.state == 0)
                this.screen.stage.onPointer(x, y, released);
        }
    }

    /** Leaving the app pauses a level in play, as the pause key does. */
    protected synchronized void hideNotify() {
        // Only in play (state 0), or on the wheel with no menu up and the rope not burnt; -6 is
        // the pause key.
        if ((this.inputMode == 1) && ((this.screen.state == 0)
            || (this.screen.state == 7) && !this.screen.helpScreen.showMenu && !this.screen.helpScreen.lost))
            this.screen.onKey(-6);
    }

    protected void showNotify() {
        repaint();
    }
}
