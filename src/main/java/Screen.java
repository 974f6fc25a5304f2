import javax.microedition.lcdui.Graphics;

/**
 * The front end (GameCanvas.current): the main menu, the sound screen, the help and about texts,
 * and the background, menu rows and soft-key labels that a level draws too.
 */
public final class Screen {
    private static String[] menuLabels = {"Новая игра", "Продолжить", "Звук", "Помощь", "Об игре", "Выход"};
    private static String[] pauseLabels = {"Продолжить", "Заново", "Музыка", "Помощь", "Выход"};
    private static String[] soundLabels = {"Выкл", "Тихо", "Средне", "Громко", "Очень громко"};
    /** Soft-key labels: 0 select/retry, 1 back, 2 the pause key during play. */
    private static String[] frameLabels = {"ОК", "Назад", "Меню"};
    private static final int LABEL_WIDTH = 60;
    private static final int LABEL_HEIGHT = 24;

    /** 0 main menu, 2 sound, 3 help or about text, 4 a level is on. */
    int state;
    /** 7 while a level's pause menu is up. */
    int mode;
    /** Music volume, 0 off to 4 loudest; a level plays at selectedIndex*25. */
    int selectedIndex = 2;
    int savedIndex;
    /** The screen that the pause menu opens: 2 sound, 3 help. */
    int nextScreen;
    ScrollingText scrollingText;
    int boxX = 10;
    int boxY = 20;
    int boxWidth = 220;
    int boxHeight = 260;
    int menuIndex;
    /** The rows of the main menu: 0 new game, 1 continue, 2 sound, 3 help, 4 about, 5 exit. */
    int[] items;

    public Screen() {
        enterState(0);
    }

    final void enterState(int state) {
        this.state = state;
        this.menuIndex = 0;
        if (state == 0) {
            // continue is offered once a level has been saved
            this.items = GameCanvas.records.hasRecords(GameConfig.resourceBase) ? new int[] {0, 1, 2, 3, 4, 5} : new int[] {0, 2, 3, 4, 5};
        }
    }

    final void setMode(int mode) {
        this.mode = mode;
    }

    final void onKey(int key) {
        boolean up = (key == -1) || (key == 50);
        boolean down = (key == -2) || (key == 56);
        // The right soft key selects as fire does.
        boolean fire = (key == -5) || (key == 53) || (key == -7);
        if (this.state == 0) {
            if (up || down)
                this.menuIndex = (this.menuIndex + this.items.length + (up ? -1 : 1)) % this.items.length;
            else if (fire)
                choose(this.items[this.menuIndex]);
        } else if (this.state == 2) {
            if (up || down)
                this.selectedIndex = Math.min(soundLabels.length - 1, Math.max(0, this.selectedIndex + (up ? -1 : 1)));
            else if (fire)
                back();
            else if (key == -6) {
                // The left soft key brings back the volume saved on entry, dropping the change.
                this.selectedIndex = this.savedIndex;
                back();
            }
        } else if (this.state == 3) {
            if (up || down)
                this.scrollingText.scroll(up ? -GameConfig.lineGap : GameConfig.lineGap);
            else if (key == -6)
                back();
        }
    }

    /** A touch on a soft-key label acts as that key; on a row of a menu it chooses the row. */
    final void onPointer(int x, int y) {
        if (softKey(x, y) != 0) {
            onKey(softKey(x, y));
            return;
        }
        int n = this.state == 0 ? this.items.length : soundLabels.length;
        // Rows are centred: 6 rows of 30 px on a 320 px screen start at 70.
        int top = (ScreenSize.height - n * GameConfig.menuRowHeight) >> 1;
        // Only the main menu and the sound screen have rows to touch.
        if (((this.state != 0) && (this.state != 2)) || (y < top) || (y >= top + n * GameConfig.menuRowHeight))
            return;
        if (this.state == 0)
            this.menuIndex = (y - top) / GameConfig.menuRowHeight;
        else
            this.selectedIndex = (y - top) / GameConfig.menuRowHeight;
        // A touched row is then chosen as by fire; on the sound screen this also leaves it.
        onKey(-5);
    }

    /** Back from sound or help: to the paused level when the pause menu opened them, else the main menu. */
    private void back() {
        GameCanvas canvas = MainMidlet.gameCanvas;
        if ((canvas.screen != null) && canvas.screen.fromPauseMenu) {
            // Cleared so that a later back from the front end goes to the main menu.
            canvas.screen.fromPauseMenu = false;
            enterState(4);
            canvas.inputMode = 1;
        } else
            enterState(0);
    }

    private void choose(int item) {
        GameTexts texts = new GameTexts();
        switch (item) {
        case 0:
            MainMidlet.gameCanvas.startLevel(1);
            break;
        case 1:
            // the first level without a saved record
            MainMidlet.gameCanvas.startLevel(Math.min(Game.table.length, GameCanvas.records.loadAll(GameConfig.resourceBase, 0).length + 1));
            break;
        case 2:
            this.savedIndex = this.selectedIndex;
            enterState(2);
            break;
        case 3:
        case 4:
            // The text sits half a margin inside the box on each side.
            this.scrollingText = new ScrollingText(item == 3 ? texts.instructions : texts.credits, this.boxX + (GameConfig.textMargin >> 1),
                this.boxY + (GameConfig.textMargin >> 1), this.boxWidth - GameConfig.textMargin, this.boxHeight - GameConfig.textMargin, GameConfig.font);
            enterState(3);
            break;
        default:
            // Stops the loop before the MIDlet ends.
            MainMidlet.gameCanvas.running = false;
            MainMidlet.instance.notifyDestroyed();
        }
    }

    final void paint(Graphics graphics) {
        drawBackground(graphics);
        if ((this.state == 0) || (this.state == 2)) {
            int n = this.state == 0 ? this.items.length : soundLabels.length;
            int height = GameConfig.menuRowHeight;
            int top = (ScreenSize.height - n * height) >> 1;
            for (int k = 0; k < n; k++) {
                String label = this.state == 0 ? menuLabels[this.items[k]] : soundLabels[k];
                if (k == (this.state == 0 ? this.menuIndex : this.selectedIndex)) {
                    int width = GameConfig.font.stringWidth(label) + 20;
                    drawHighlight(graphics, (ScreenSize.width - width) >> 1, top + k * height, width, height);
                }
                drawText(graphics, 0, top + k * height, ScreenSize.width, height, label);
            }
            drawFrame(graphics, 1, 0);
            if (this.state == 2)
                drawFrame(graphics, 0, 1);
        } else if (this.state == 3) {
            graphics.setColor(0x503820);
            graphics.fillRoundRect(this.boxX, this.boxY, this.boxWidth, this.boxHeight, 10, 10);
            graphics.setColor(0xFFFFFF);
            this.scrollingText.paint(graphics);
            GameCanvas.flush(graphics);
            drawFrame(graphics, 0, 1);
        }
    }

    /** -6 or -7 when (x, y) is on the left or right soft-key label, else 0. */
    final int softKey(int x, int y) {
        // Labels lie in the bottom 24 px: the left 60 px give -6, the right 60 px -7, the middle
        // 0.
        if (y < ScreenSize.height - LABEL_HEIGHT)
            return 0;
        return x < LABEL_WIDTH ? -6 : (x >= ScreenSize.width - LABEL_WIDTH ? -7 : 0);
    }

    final boolean handlePointer(int x, int y) {
        // True only on the left soft-key label.
        return softKey(x, y) == -6;
    }

    final void drawBackground(Graphics graphics) {
        graphics.setColor(0x281808);
        graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }

    final void drawHighlight(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(0x906020);
        graphics.fillRoundRect(x, y + 2, width, height - 4, 8, 8);
    }

    /** Label k of the pause menu, centred in its row. */
    final void drawMenuItem(Graphics graphics, int x, int y, int width, int height, int k) {
        drawText(graphics, x, y, width, height, pauseLabels[k]);
    }

    private void drawText(Graphics graphics, int x, int y, int width, int height, String text) {
        graphics.setFont(GameConfig.font);
        graphics.setColor(0xFFFFFF);
        // Centres the font in the row: a 30 px row with a 16 px font draws at y+7.
        graphics.drawString(text, x + (width >> 1), y + ((height - GameConfig.font.getHeight()) >> 1), Graphics.TOP | Graphics.HCENTER);
    }

    /** A soft-key label: side 0 left, 1 right; kind 0 select/retry, 1 back. */
    final void drawFrame(Graphics graphics, int side, int kind) {
        // Clears any clip left by earlier drawing so the label is never cut.
        GameCanvas.flush(graphics);
        int x = side == 0 ? 0 : ScreenSize.width - LABEL_WIDTH;
        drawText(graphics, x, ScreenSize.height - LABEL_HEIGHT, LABEL_WIDTH, LABEL_HEIGHT, frameLabels[kind]);
    }

    /** The pause soft-key label during play. */
    final void drawOverlay(Graphics graphics) {
        drawFrame(graphics, 0, 2);
    }
}
