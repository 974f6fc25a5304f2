import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The board of modes 1 and 3. The player swaps neighbouring elements; lines of three or more clear
 * as BubbleGroups that fly to their bottles, the cells above fall and the top refills. Cell
 * values: 0 empty, 1..itemCount a plain element, +10 a four-cluster special, +20 a five-cluster
 * special, negated while being cleared.
 */
public final class Stage {
    static byte itemCount;
    static int rowCount;
    static int columnCount;

    /** The element code of each kind, so targets[kind-1] picks its icon. */
    static int[] targets;
    private static Image elementImage;

    /** Ticks without a move before the hint shows. */
    private static final int HINT_TICKS = 60;

    AlchemyScreen screen;
    int originX;
    int originY;
    int cellWidth;
    int cellHeight;
    int[][] grid;
    private int[][] stones;
    private int[][] drops;
    long startTime;
    int levelScore;
    int dropSpeed;
    int bonusLevel;
    Vector groups = new Vector();
    private int cursorRow;
    private int cursorCol;
    private boolean picked;
    private int combo;
    private int clearTicks;
    private long fallStart;
    private int idleTicks;

    public Stage(AlchemyScreen screen, int x, int y, int width, int height) {
        this.screen = screen;
        this.originX = x;
        this.originY = y;
        // Integer division: 220 px over 8 columns gives 27 px cells, leaving 4 px unused.
        this.cellWidth = width / columnCount;
        this.cellHeight = height / rowCount;
        this.grid = new int[rowCount][columnCount];
        this.stones = new int[rowCount][columnCount];
        this.drops = new int[rowCount][columnCount];
        // The images are static and loaded for the first Stage only; BubbleGroup.loadImages is
        // called every time.
        if (elementImage == null) {
            elementImage = Util.loadImage("/element.png");
            Sprite.frameImages = new Image[] {Util.loadImage("/bomb0.png"), Util.loadImage("/bomb1.png")};
            Sprite.overlayImages = new Image[] {Util.loadImage("/line0.png"), Util.loadImage("/line1.png")};
        }
        BubbleGroup.loadImages();
    }

    static void setTargets(int[] codes) {
        targets = codes;
    }

    /** A new board: random elements with no line, nothing selected, no group in flight. */
    final void reset() {
        this.groups.removeAllElements();
        this.picked = false;
        this.combo = 0;
        this.clearTicks = 0;
        this.fallStart = 0L;
        this.idleTicks = 0;
        this.startTime = 0L;
        this.levelScore = 0;
        BubbleGroup.resetTiming();
        fill();
    }

    /** The level's fixed stones, (row, column, kind) triples, then a new board around them. */
    final void setLayout(int[] layout) {
        this.stones = new int[rowCount][columnCount];
        // i+2 < length drops a trailing partial triple; rows and columns must be on the board.
        for (int i = 0; i + 2 < layout.length; i += 3)
            this.stones[layout[i]][layout[i + 1]] = layout[i + 2];
        fill();
    }

    /** Refills every cell but the stones with random elements that make no line. */
    final void fill() {
        // Zeroing first means inLine during the fill sees only cells already placed, above and to
        // the left; 0 ends a run.
        for (int r = 0; r < rowCount; r++)
            for (int c = 0; c < columnCount; c++)
                this.grid[r][c] = 0;
        for (int r = 0; r < rowCount; r++)
            for (int c = 0; c < columnCount; c++)
                if (this.stones[r][c] == 0)
                    do {
                        this.grid[r][c] = 1 + BubbleColors.random.nextInt(itemCount);
                    } while (inLine(r, c));
    }

    /** Length of the run of one kind that starts at (row, col) and goes by (dr, dc). */
    private int run(int row, int col, int dr, int dc) {
        int n = 1;
        // An empty or clearing cell is a run of 1 that matches nothing.
        if (this.grid[row][col] <= 0)
            return 1;
        // colorOf lets a special match its plain kind.
        int kind = BubbleColors.colorOf(this.grid[row][col]);
        for (int r = row + dr, c = col + dc; r < rowCount && c < columnCount && r >= 0 && c >= 0
            && this.grid[r][c] > 0 && BubbleColors.colorOf(this.grid[r][c]) == kind; r += dr, c += dc)
            n++;
        return n;
    }

    /** True when (row, col) is part of a line of three or more. */
    final boolean inLine(int row, int col) {
        // Both runs count the start cell, so a sum over 3 means three or more: 2 left plus 2 right
        // is 4, a line of three.
        return (run(row, col, 0, 1) + run(row, col, 0, -1) > 3) || (run(row, col, 1, 0) + run(row, col, -1, 0) > 3);
    }

    /** Swaps two elements; false, and nothing changes, when either is off the board or not an element. */
    final boolean exchange(int row, int col, int row2, int col2) {
        // Only the second cell is range-checked; the first must be on the board.
        if ((row2 < 0) || (row2 >= rowCount) || (col2 < 0) || (col2 >= columnCount) || (this.grid[row][col] <= 0) || (this.grid[row2][col2] <= 0))
            return false;
        int cell = this.grid[row][col];
        this.grid[row][col] = this.grid[row2][col2];
        this.grid[row2][col2] = cell;
        return true;
    }

    /** Clears every line of three or more as a group; false when there is none. */
    private boolean clearLines() {
        Vector lines = new Vector();
        for (int r = 0; r < rowCount; r++)
            for (int c = 0; c < columnCount; c += run(r, c, 0, 1))
                addLine(lines, r, c, 0, 1);
        for (int c = 0; c < columnCount; c++)
            for (int r = 0; r < rowCount; r += run(r, c, 1, 0))
                addLine(lines, r, c, 1, 0);
        for (int i = 0; i < lines.size(); i++) {
            Vector cells = (Vector) lines.elementAt(i);
            // cells holds flat (row, column) pairs.
            for (int j = 0; j < cells.size(); j += 2) {
                int r = ((Integer) cells.elementAt(j)).intValue();
                int c = ((Integer) cells.elementAt(j + 1)).intValue();
                // A cell shared by a row and a column line is negated once, yet both groups
                // include it.
                if (this.grid[r][c] > 0)
                    this.grid[r][c] = -this.grid[r][c];
            }
        }
        for (int i = 0; i < lines.size(); i++)
            this.groups.addElement(new BubbleGroup((Vector) lines.elementAt(i), this.combo));
        if (lines.size() > 0)
            this.clearTicks = BubbleGroup.appearFrames;
        return lines.size() > 0;
    }

    private void addLine(Vector lines, int row, int col, int dr, int dc) {
        int n = run(row, col, dr, dc);
        if (n < 3)
            return;
        Vector cells = new Vector();
        for (int i = 0; i < n; i++) {
            cells.addElement(new Integer(row + i * dr));
            cells.addElement(new Integer(col + i * dc));
        }
        lines.addElement(cells);
    }

    /** A four-cluster special clears the cells above and below it. */
    final void markFourCluster(int row, int col) {
        // Row bounds are checked in clearCell; col comes from the board.
        clearCell(row - 1, col, (byte) 4);
        clearCell(row + 1, col, (byte) 4);
    }

    /** A five-cluster special clears its row and column. */
    final void markFiveCluster(int row, int col) {
        for (int r = 0; r < rowCount; r++)
            clearCell(r, col, (byte) 5);
        for (int c = 0; c < columnCount; c++)
            clearCell(row, c, (byte) 5);
    }

    private void clearCell(int row, int col, byte effectType) {
        // Cells already cleared (0 or negative) are skipped, so chained specials never clear a
        // cell twice.
        if ((row < 0) || (row >= rowCount) || (this.grid[row][col] <= 0))
            return;
        this.grid[row][col] = -this.grid[row][col];
        this.groups.addElement(new BubbleGroup(row, col, this.combo, effectType));
    }

    /** Cleared cells fall, stones staying put, and the top refills; the fall takes dropSpeed ms. */
    private void collapse() {
        for (int c = 0; c < columnCount; c++) {
            // fresh counts the empty non-stone cells; every new cell starts that many rows above.
            int fresh = 0;
            for (int r = 0; r < rowCount; r++)
                if ((this.stones[r][c] == 0) && (this.grid[r][c] <= 0))
                    fresh++;
            int from = rowCount - 1;
            for (int r = rowCount - 1; r >= 0; r--) {
                if (this.stones[r][c] != 0)
                    continue;
                // from walks up past stones and cleared cells; each surviving element moves down
                // to the lowest free non-stone row.
                while ((from >= 0) && ((this.stones[from][c] != 0) || (this.grid[from][c] <= 0)))
                    from--;
                if (from >= 0) {
                    this.grid[r][c] = this.grid[from][c];
                    // Fall distance in px: from row 2 to row 5 with 40 px cells is 120.
                    this.drops[r][c] = (r - from) * this.cellHeight;
                    from--;
                } else {
                    // Once the survivors are used up, the rest refill from the top.
                    this.grid[r][c] = newCell();
                    this.drops[r][c] = fresh * this.cellHeight;
                }
            }
        }
        this.fallStart = System.currentTimeMillis();
    }

    /** A random element; where the level has a bonus, now and then a special one. */
    private int newCell() {
        int cell = 1 + BubbleColors.random.nextInt(itemCount);
        // Chance is 2+2*bonusLevel percent, 8% at bonusLevel 3; then +10 or +20 with even odds.
        if (this.screen.hasBonus && (BubbleColors.random.nextInt(100) < 2 + 2 * this.bonusLevel))
            cell += 10 * (1 + BubbleColors.random.nextInt(2));
        return cell;
    }

    /**
     * One tick: the intro's demo, the groups in flight (the bottles' seen fill after each), then in
     * play the cleared cells' fall and the lines that the fall makes.
     */
    final void update() {
        if ((this.screen.phase == 1) && (this.screen.state == 1))
            Tutorial.update(this);
        // Backwards, so removeElementAt never skips a group.
        for (int i = this.groups.size() - 1; i >= 0; i--) {
            boolean done = ((BubbleGroup) this.groups.elementAt(i)).update();
            // the fill seen before the next hit, so only the hit that first fills a bottle breaks it
            System.arraycopy(this.screen.bottleFill, 0, this.screen.bottleMaxSeen, 0, this.screen.bottleFill.length);
            if (done)
                this.groups.removeElementAt(i);
        }
        if (this.screen.state != 0)
            return;
        if (this.startTime == 0L) {
            // play starts: the intro's demo groups are dropped
            this.startTime = System.currentTimeMillis();
            this.groups.removeAllElements();
        }
        this.idleTicks++;
        if (this.clearTicks > 0) {
            // Clear animation over, the cells fall; once the fall's dropSpeed ms pass, new lines
            // clear as the next combo step.
            if (--this.clearTicks == 0)
                collapse();
        } else if ((this.fallStart != 0L) && (System.currentTimeMillis() - this.fallStart >= this.dropSpeed)) {
            this.fallStart = 0L;
            this.combo++;
            if (!clearLines()) {
                // Board settled: the combo restarts and a new hint is sought.
                this.combo = 0;
                Tutorial.findHint();
            }
        }
    }

    /** Swaps two neighbours, once the board is still; a swap that makes no line is undone. */
    private void swap(int row, int col, int row2, int col2) {
        this.picked = false;
        // No swap while cells clear or fall.
        if ((this.clearTicks > 0) || (this.fallStart != 0L) || !exchange(row, col, row2, col2))
            return;
        this.combo = 0;
        // A swap that makes no line is swapped straight back.
        if (!clearLines())
            exchange(row, col, row2, col2);
    }

    /** 5/fire picks the cell under the cursor; 2/8/4/6 or the arrows move it, or swap a picked one. */
    final void onKey(int key) {
        this.idleTicks = 0;
        int dr = 0;
        int dc = 0;
        switch (key) {
        case -1:
        case 50:
            dr = -1;
            break;
        case -2:
        case 56:
            dr = 1;
            break;
        case -3:
        case 52:
            dc = -1;
            break;
        case -4:
        case 54:
            dc = 1;
            break;
        case -5:
        case 53:
            // Fire toggles the pick; an arrow with a pick swaps and drops the pick, the cursor
            // staying put.
            this.picked = !this.picked;
            return;
        default:
            return;
        }
        if (this.picked)
            swap(this.cursorRow, this.cursorCol, this.cursorRow + dr, this.cursorCol + dc);
        else {
            // Cursor is clamped to the board.
            this.cursorRow = Math.min(rowCount - 1, Math.max(0, this.cursorRow + dr));
            this.cursorCol = Math.min(columnCount - 1, Math.max(0, this.cursorCol + dc));
        }
    }

    /** A touch picks the cell under it; released on a neighbour, the two swap. */
    final void onPointer(int x, int y, boolean released) {
        if ((x < this.originX) || (y < this.originY))
            return;
        // Integer division picks the cell; touches left of or above the board are ignored.
        int row = (y - this.originY) / this.cellHeight;
        int col = (x - this.originX) / this.cellWidth;
        if ((row >= rowCount) || (col >= columnCount))
            return;
        this.idleTicks = 0;
        if (!released) {
            this.cursorRow = row;
            this.cursorCol = col;
            this.picked = true;
        } else if (this.picked && (Math.abs(row - this.cursorRow) + Math.abs(col - this.cursorCol) == 1))
            swap(this.cursorRow, this.cursorCol, row, col);
    }

    final void paint(Graphics graphics) {
        int width = columnCount * this.cellWidth;
        int height = rowCount * this.cellHeight;
        // Ms left in the fall, 0 once still.
        long left = this.fallStart == 0L ? 0 : Math.max(0, this.dropSpeed - (System.currentTimeMillis() - this.fallStart));
        int frame = elementImage.getWidth() / 7;
        for (int r = 0; r < rowCount; r++)
            for (int c = 0; c < columnCount; c++) {
                int x = this.originX + c * this.cellWidth;
                int y = this.originY + r * this.cellHeight;
                if (this.stones[r][c] != 0) {
                    graphics.setColor(0x606060);
                    graphics.fillRect(x + 1, y + 1, this.cellWidth - 2, this.cellHeight - 2);
                } else if (this.grid[r][c] > 0) {
                    // Raised by the share of the fall left: a 120 px drop, dropSpeed 300, 150 ms
                    // left gives 60 px; max(1) keeps a zero dropSpeed from dividing.
                    y -= (int) (this.drops[r][c] * left / Math.max(1, this.dropSpeed));
                    // Clipped to the board so cells still above the top stay hidden.
                    graphics.setClip(this.originX, this.originY, width, height);
                    graphics.clipRect(x, y, frame, elementImage.getHeight());
                    // Kind picks the element code from targets, and the code picks the frame.
                    graphics.drawImage(elementImage, x - (targets[BubbleColors.colorOf(this.grid[r][c]) - 1] - 1) * frame, y, 0);
                    GameCanvas.flush(graphics);
                    // specials: one ring for a four-cluster, two for a five-cluster
                    graphics.setColor(0xFFFFFF);
                    // Value over 10 gives 0 rings for plain, 1 for a four-cluster, 2 for a
                    // five-cluster.
                    for (int k = 0; k < this.grid[r][c] / BubbleColors.colorLimit; k++)
                        graphics.drawArc(x + 3 + 3 * k, y + 3 + 3 * k, this.cellWidth - 7 - 6 * k, this.cellHeight - 7 - 6 * k, 0, 360);
                }
            }
        if (this.screen.state == 0) {
            graphics.setColor(this.picked ? 0xFF0000 : 0xFFFFFF);
            graphics.drawRect(this.originX + this.cursorCol * this.cellWidth, this.originY + this.cursorRow * this.cellHeight, this.cellWidth - 1, this.cellHeight - 1);
            // After 60 idle ticks, 3 s at 50 ms, the hint blinks, 4 ticks on and 4 off.
            if ((this.idleTicks > HINT_TICKS) && (this.idleTicks / 4 % 2 == 0)) {
                graphics.setColor(0xFFFF00);
                for (int i = 0; i < 4; i += 2)
                    graphics.drawRect(this.originX + Tutorial.hint[i + 1] * this.cellWidth + 2, this.originY + Tutorial.hint[i] * this.cellHeight + 2, this.cellWidth - 5, this.cellHeight - 5);
            }
        } else if (this.screen.phase == 1)
            Tutorial.paint(graphics, this);
        for (int i = 0; i < this.groups.size(); i++)
            ((BubbleGroup) this.groups.elementAt(i)).paint(graphics);
        GameCanvas.flush(graphics);
    }
}
