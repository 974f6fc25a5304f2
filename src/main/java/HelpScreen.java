/*
 * Runs the wheel puzzle on top of an AlchemyScreen, sharing its timeLimit, elapsedMs, music and
 * state. The constructor takes the answer, the offered elements and the rope length from the level
 * table, then close() empties the wheel. onKey and onPointer move the selected position and the
 * shown element, and place() writes the shown element into the wheel. paint() both advances the
 * rope from wall-clock time between paints and draws. It marks the puzzle lost when the rope runs
 * out, or counts the win for OPEN_TICKS paints before setting screen state 4.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The wheel puzzle of mode 2. Each position of the wheel takes one of the offered elements
 * (levels[4]); it lights 2 rings for the right element (levels[3]), 1 for an element that belongs
 * elsewhere on the wheel, 0 for one that is not on it. All right before the rope burns opens the
 * stone and the level is won; the rope burnt, it is lost.
 */
public final class HelpScreen {
    /**
     * Paints, counted in opened from 1, that the open stone stays on screen before the level is
     * scored.
     */
    private static final int OPEN_TICKS = 20;
    private static final int RADIUS = 80;
    private static final int ROW_Y = 258;

    AlchemyScreen screen;
    /** The pause menu is up: AlchemyScreen draws and runs it. */
    boolean showMenu;
    boolean lost;
    private int[] answer;
    private int[] offered;
    /**
     * Same length as answer; 0 means nothing placed yet.
     */
    private int[] placed;
    /**
     * Index into answer of the selected wheel position; shown is the index into offered of the
     * middle element of the row.
     */
    private int position;
    private int shown;
    /**
     * 0 while unsolved, 1 once every position is right, then raised by each paint.
     */
    private int opened;
    /**
     * 0 means the next paint only starts timing, adding nothing, so a pause or restart costs no
     * rope.
     */
    private long lastTime;
    private int pressX;
    private int pressY;
    private Image elementImage;
    /**
     * Width of one element; the strip holds 7 side by side, code c at x offset (c-1)*frame.
     */
    private int frame;

    public HelpScreen(AlchemyScreen screen) {
        this.screen = screen;
        this.answer = screen.game.levels[3];
        this.offered = screen.game.levels[4];
        screen.timeLimit = screen.game.levels[2][0];
        screen.stageY = GameConfig.stageY;
        this.elementImage = Util.loadImage("/element.png");
        this.frame = this.elementImage.getWidth() / 7;
        close();
    }

    /** The puzzle from the start, with a full rope. */
    final void close() {
        this.placed = new int[this.answer.length];
        this.screen.elapsedMs = 0L;
        this.lastTime = 0L;
        this.opened = 0;
        this.lost = false;
        this.showMenu = false;
    }

    /** The rings that position p lights. */
    final int rings(int p) {
        // The exact match is tested first, so a right element lights 2 rings even if its kind also
        // appears elsewhere.
        if (this.placed[p] == this.answer[p])
            return 2;
        for (int i = 0; i < this.answer.length; i++)
            if (this.answer[i] == this.placed[p])
                return 1;
        return 0;
    }

    private void place(int p) {
        this.placed[p] = this.offered[this.shown];
        // Checked after every placement, so the move that completes the wheel opens the stone.
        for (int i = 0; i < this.answer.length; i++)
            if (this.placed[i] != this.answer[i])
                return;
        this.opened = 1;
    }

    final void onKey(int key) {
        // Once lost, only the right soft key (-7, restart) and the left one (-6, main menu) act.
        if (this.lost) {
            if (key == -7)
                close();
            else if (key == -6)
                this.screen.resetToMenu();
            return;
        }
        // Input is ignored once solved, so the wheel cannot change while the stone opens.
        if (this.opened > 0)
            return;
        int n = this.answer.length;
        int m = this.offered.length;
        switch (key) {
        case -6:
            this.showMenu = true;
            this.lastTime = 0L;
            this.screen.music.setVolume(0);
            break;
        case -1:
        case 50:
            // Adding n-1 keeps the index non-negative: with n=6 and position 0, (0+5)%6 = 5.
            this.position = (this.position + n - 1) % n;
            break;
        case -2:
        case 56:
            this.position = (this.position + 1) % n;
            break;
        case -3:
        case 52:
            this.shown = (this.shown + m - 1) % m;
            break;
        case -4:
        case 54:
            this.shown = (this.shown + 1) % m;
            break;
        case -5:
        case 53:
            place(this.position);
            break;
        default:
            break;
        }
    }

    private int positionX(int p) {
        // Positions sit evenly on the circle; p=0 is straight above the centre, and rising p goes
        // clockwise because positionY subtracts the cosine.
        return (ScreenSize.width >> 1) + (int) (RADIUS * Math.sin(2 * Math.PI * p / this.answer.length));
    }

    private int positionY(int p) {
        return ScreenSize.height / 2 - 10 - (int) (RADIUS * Math.cos(2 * Math.PI * p / this.answer.length));
    }

    /** A swipe on the offered row browses it; an element dragged from it onto a position is placed there. */
    final void onPointer(int x, int y, boolean released) {
        if (this.lost || (this.opened > 0))
            return;
        if (!released) {
            this.pressX = x;
            this.pressY = y;
            return;
        }
        int p = -1;
        // Where hit boxes overlap, the highest-numbered position wins.
        for (int i = 0; i < this.answer.length; i++)
            if ((Math.abs(x - positionX(i)) <= this.frame / 2 + 4) && (Math.abs(y - positionY(i)) <= this.frame / 2 + 4))
                p = i;
        if (p >= 0)
            this.position = p;
        // A release selects a position, but only a press that began on the offered row can place
        // or browse.
        if (this.pressY < ROW_Y)
            return;
        if (p >= 0)
            place(p);
        else if (Math.abs(x - this.pressX) > 20)
            this.shown = (this.shown + this.offered.length + (x < this.pressX ? 1 : -1)) % this.offered.length;
    }

    private void drawElement(Graphics graphics, int code, int x, int y) {
        graphics.setClip(x, y, this.frame, this.elementImage.getHeight());
        // Clipped to one frame, the strip is shifted left so frame code-1 lands at x.
        graphics.drawImage(this.elementImage, x - (code - 1) * this.frame, y, 0);
        GameCanvas.flush(graphics);
    }

    final void paint(Graphics graphics) {
        long now = System.currentTimeMillis();
        // Rope time grows only between paints while unsolved and not lost.
        if ((this.lastTime != 0L) && (this.opened == 0) && !this.lost)
            this.screen.elapsedMs += now - this.lastTime;
        this.lastTime = now;
        if ((this.opened == 0) && (this.screen.elapsedMs / 1000 >= this.screen.timeLimit))
            this.lost = true;
        // Once state is 4, GameCanvas.tick counts down and saves the result.
        if ((this.opened > 0) && (++this.opened > OPEN_TICKS))
            this.screen.state = 4;
        if (this.screen.backgroundImage == null)
            this.screen.backgroundImage = Util.loadImage("/gameBackGround.png");
        graphics.drawImage(this.screen.backgroundImage, 0, 0, 0);
        this.screen.drawTimer(graphics, 0, 0, ScreenSize.width, this.screen.stageY, this.screen.timeLimit, (int) (this.screen.elapsedMs / 1000));
        int cx = ScreenSize.width >> 1;
        int cy = ScreenSize.height / 2 - 10;
        graphics.setColor(0xA08040);
        graphics.drawArc(cx - RADIUS, cy - RADIUS, 2 * RADIUS, 2 * RADIUS, 0, 360);
        // the stone: grey while shut, gold once open
        graphics.setColor(this.opened > 0 ? 0xFFD040 : 0x505050);
        graphics.fillArc(cx - 25, cy - 25, 50, 50, 0, 360);
        int half = this.frame >> 1;
        for (int p = 0; p < this.answer.length; p++) {
            int x = positionX(p);
            int y = positionY(p);
            if (this.placed[p] != 0)
                drawElement(graphics, this.placed[p], x - half, y - half);
            else {
                graphics.setColor(0x303030);
                graphics.fillRect(x - half, y - half, this.frame, this.frame);
            }
            graphics.setColor(0xFFFF80);
            for (int k = 0; k < rings(p); k++)
                graphics.drawArc(x - half - 3 - 4 * k, y - half - 3 - 4 * k, this.frame + 6 + 8 * k, this.frame + 6 + 8 * k, 0, 360);
            if (p == this.position) {
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(x - half - 1, y - half - 1, this.frame + 1, this.frame + 1);
            }
        }
        // the offered row, the shown element framed in the middle
        for (int d = -2; d <= 2; d++)
            drawElement(graphics, this.offered[(this.shown + d + 2 * this.offered.length) % this.offered.length], cx - half + d * (this.frame + 8), ROW_Y);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(cx - half - 2, ROW_Y - 2, this.frame + 3, this.frame + 3);
        if (this.lost) {
            // The labels match onKey: right for restart, left for back to the menu.
            this.screen.drawTitle(graphics, 0, 1);
            GameCanvas.current.drawFrame(graphics, 1, 0);
            GameCanvas.current.drawFrame(graphics, 0, 1);
        } else
            GameCanvas.current.drawOverlay(graphics);
    }
}
