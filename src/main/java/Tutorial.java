import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The intro of the tutorial levels (phase 1), and the hint: a swap on the board that makes a line.
 */
public final class Tutorial {
    /**
     * Ticks that the intro spends on each target: show the element, point at its bottle, clear a
     * demo group of it.
     */
    static int itemWeight;
    static int hintWeight;
    static int matchWeight;

    /** The kept swap: row and column of a cell, then of its neighbour. */
    static int[] hint = new int[4];

    private static int[] demoCells = new int[6];
    private static int demoCount;
    private static int demoBottle;

    /**
     * Keeps a swap that makes a line of three; where the board has none, it is refilled.
     */
    static void findHint() {
        // The loop ends only once a swap that makes a line is kept, so a board that never gets one
        // keeps this loop running.
        Stage stage = MainMidlet.gameCanvas.screen.stage;
        while (true) {
            for (int r = 0; r < Stage.rowCount; r++) {
                for (int c = 0; c < Stage.columnCount; c++) {
                    // d = 0 pairs the cell with its right neighbour (r, c + 1), d = 1 with the one
                    // below (r + 1, c), so each adjacent pair is tried once. A pair whose exchange
                    // returns false is skipped.
                    for (int d = 0; d < 2; d++) {
                        int r2 = r + d;
                        int c2 = c + 1 - d;
                        if (stage.exchange(r, c, r2, c2)) {
                            boolean line = stage.inLine(r, c) || stage.inLine(r2, c2);
                            // The same exchange again undoes the trial swap, so the board is left
                            // as found whether a line was made or not.
                            stage.exchange(r, c, r2, c2);
                            if (line) {
                                hint[0] = r;
                                hint[1] = c;
                                hint[2] = r2;
                                hint[3] = c2;
                                return;
                            }
                        }
                    }
                }
            }
            // No swap makes a line: the board is refilled and searched again from the top.
            stage.fill();
        }
    }

    /**
     * One tick of the intro. Mode 1 shows each target in turn; mode 3 shows each pair of levels[5]
     * in two spans, the target's own element filling its bottle, then the element that drains it.
     */
    static void update(Stage stage) {
        AlchemyScreen screen = stage.screen;
        int[][] levels = screen.game.levels;
        // Each target takes one span of the three weights. With weights 10, 15 and 15 (span 40),
        // tick 41 gives k = 1 and t = 0, the start of the second target.
        int span = itemWeight + hintWeight + matchWeight;
        int k = (screen.tickCount - 1) / span;
        int t = (screen.tickCount - 1) % span;
        // A span starts: pick the element and the bottle, then collect its demo cells afresh.
        if (t == 0) {
            demoCount = 0;
            int kind;
            if (levels[0][0] == 1) {
                // Once every target has had its span, the intro does nothing more.
                if (k >= levels[3].length)
                    return;
                kind = demoBottle = k + 1;
            } else {
                if (k >= levels[5].length)
                    return;
                // (k & ~1) + 1 rounds k down to even, so both spans of a pair use the same bottle:
                // k = 2 and k = 3 both read levels[5][3]. For odd k, kind becomes the target whose
                // levels[3] value equals the pair's first value.
                kind = demoBottle = levels[5][(k & ~1) + 1];
                if (k % 2 == 1)
                    for (int i = 0; i < levels[3].length; i++)
                        if (levels[3][i] == levels[5][k - 1])
                            kind = i + 1;
            }
            // Cells are taken in row order and stop at three. A board with fewer cells of the
            // element gives fewer, and none leaves the span with no frame, line or group.
            for (int r = 0; r < Stage.rowCount && demoCount < 3; r++)
                for (int c = 0; c < Stage.columnCount && demoCount < 3; c++)
                    if (stage.grid[r][c] > 0 && BubbleColors.colorOf(stage.grid[r][c]) == kind) {
                        demoCells[demoCount * 2] = r;
                        demoCells[demoCount * 2 + 1] = c;
                        demoCount++;
                    }
        } else if (t == itemWeight + hintWeight && demoCount > 0) {
            // The group's cells are row, column, row, column, as Integers.
            Vector cells = new Vector();
            for (int i = 0; i < demoCount * 2; i++)
                cells.addElement(new Integer(demoCells[i]));
            stage.groups.addElement(new BubbleGroup(cells, 0));
        }
    }

    /** Frames the demo cells, then draws a line from them to the bottle. */
    static void paint(Graphics graphics, Stage stage) {
        AlchemyScreen screen = stage.screen;
        int t = (screen.tickCount - 1) % (itemWeight + hintWeight + matchWeight);
        // At tickCount 0, t is -1, since Java's % keeps the sign. Nothing is drawn in the third
        // span either.
        if (demoCount == 0 || t < 0 || t >= itemWeight + hintWeight)
            return;
        graphics.setColor(0xFFFFFF);
        for (int i = 0; i < demoCount; i++)
            graphics.drawRect(stage.originX + demoCells[i * 2 + 1] * stage.cellWidth, stage.originY + demoCells[i * 2] * stage.cellHeight,
                stage.cellWidth - 1, stage.cellHeight - 1);
        // The line runs only in the second span, from the centre of the first demo cell to the
        // centre of the bottle. A third of the image height is taken as the bottle's height.
        if (t >= itemWeight) {
            int width = screen.bottleImages[0].getWidth();
            int height = screen.bottleImages[0].getHeight() / 3;
            graphics.drawLine(stage.originX + demoCells[1] * stage.cellWidth + (stage.cellWidth >> 1),
                stage.originY + demoCells[0] * stage.cellHeight + (stage.cellHeight >> 1),
                screen.getBottleX(demoBottle) + (width >> 1), screen.getBottleY(demoBottle) + (height >> 1));
        }
    }
}
