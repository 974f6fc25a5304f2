/*
 * Sets a played level's board from digit rows over Host's line-free BASE, swaps cells with the
 * cursor keys, ticks the falls, and checks the grid, groups, score and fills. Cleared cells read
 * below 0, specials above 10, and stones 0.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The board of modes 1 and 3, through the real Stage and BubbleGroup of a level in play. */
public class StageTest {

    /**
     * Each row is cloned, since cloning only the outer array would share rows with the live grid.
     */
    private static int[][] copy(int[][] grid) {
        int[][] c = new int[grid.length][];
        for (int r = 0; r < grid.length; r++)
            c[r] = (int[]) grid[r].clone();
        return c;
    }

    @Test
    public void aSwapWithNoLineIsUndoneAndOneWithALineClears() throws Exception {
        Stage stage = Host.play(2).stage;
        Host.board(stage, Host.base(0, "5512121", 1, "3454343"));
        int[][] before = copy(stage.grid);
        // FIRE then a direction swaps the cursor cell with that neighbour. Exchanging row 0's two
        // 5s makes no line, so the grid is unchanged.
        Host.keys(Host.FIRE, Host.RIGHT);
        assertArrayEquals(before, stage.grid);
        // From column 2, DOWN swaps the 1 with the 5 below, giving 5,5,5 in row 0.
        Host.keys(Host.RIGHT, Host.RIGHT, Host.FIRE, Host.DOWN);
        assertTrue(stage.grid[0][0] < 0 && stage.grid[0][1] < 0 && stage.grid[0][2] < 0);
        assertEquals(1, stage.groups.size());
        // while the line clears, the cursor moves but a swap waits
        Host.keys(Host.DOWN, Host.FIRE, Host.RIGHT);
        assertEquals(1, stage.grid[1][2]);
        assertEquals(4, stage.grid[1][3]);
    }

    @Test
    public void aClearedLineFillsItsBottleScoresFallsAndCascades() throws Exception {
        AlchemyScreen screen = Host.play(2);
        Stage stage = screen.stage;
        Host.board(stage, Host.base(1, "3443434", 2, "5514121", 3, "3454343"));
        // Swapping (2,2) with (3,2) lines up three 5s in row 2 for 60, and the cascade that
        // follows adds 120.
        Host.keys(Host.DOWN, Host.DOWN, Host.RIGHT, Host.RIGHT, Host.FIRE, Host.DOWN);
        assertEquals(60, screen.scoreBonus);
        Host.tick(BubbleGroup.appearFrames);
        // the cells above fell one row: row 2 now holds 3,4,4 beside the 4 at column 3
        assertEquals(3, stage.grid[2][0]);
        assertEquals(1, stage.grid[1][0]);
        Host.tick(1);
        assertTrue(stage.grid[2][1] < 0 && stage.grid[2][2] < 0 && stage.grid[2][3] < 0);
        assertEquals(60 + 20 * 3 * 2, screen.scoreBonus);
        Host.tick(25);
        // A bottle's index is its element less one, so the three 5s go to index 4 and the three 4s
        // to index 3.
        assertEquals(3, screen.bottleFill[4]);
        assertEquals(3, screen.bottleFill[3]);
    }

    @Test
    public void specialsClearAboveAndBelowOrTheirRowAndColumn() throws Exception {
        Stage stage = Host.play(2).stage;
        Host.board(stage, Host.base(4, "5e32121", 5, "3454343"));
        // At row 4 the 3 swaps with the 5 below to line up 5, e and 5. The four-cluster special
        // then clears rows 3 and 5 of its column only.
        Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.RIGHT, Host.RIGHT, Host.FIRE, Host.DOWN);
        assertTrue(stage.grid[3][1] < 0 && stage.grid[5][1] < 0);
        assertTrue(stage.grid[2][1] > 0 && stage.grid[4][4] > 0);
        stage.reset();
        Host.board(stage, Host.base(4, "5E32121", 5, "3454343"));
        // With the cursor still at the same cell, the five-cluster E clears its whole row and
        // column.
        Host.keys(Host.FIRE, Host.DOWN);
        for (int i = 0; i < Stage.rowCount; i++)
            assertTrue(stage.grid[i][1] < 0);
        for (int i = 0; i < Stage.columnCount; i++)
            assertTrue(stage.grid[4][i] < 0);
    }

    @Test
    public void aGroupOfFourMakesASpecial() throws Exception {
        Stage stage = Host.play(2).stage;
        Host.board(stage, Host.base(0, "5535121", 1, "3454343"));
        // Swapping row 0's 3 down gives four 5s in a row, which leave exactly one special.
        Host.keys(Host.RIGHT, Host.RIGHT, Host.FIRE, Host.DOWN);
        int specials = 0;
        for (int r = 0; r < Stage.rowCount; r++)
            for (int c = 0; c < Stage.columnCount; c++)
                if (stage.grid[r][c] > 10)
                    specials++;
        assertEquals(1, specials);
    }

    @Test
    public void stonesStayAndTheCellsAboveFallPastThem() throws Exception {
        Stage stage = Host.play(3).stage;
        assertEquals(0, stage.grid[4][3]);
        // Level 3 has a stone at row 4, column 3. Clearing 5,5,5 in row 6 drops column 3 past the
        // stone: row 5's 4 lands in row 6 and row 3's 5 in row 5.
        Host.board(stage, Host.base(3, "3435343", 4, "1210121", 6, "1255321", 7, "3434543"));
        for (int i = 0; i < 6; i++)
            Host.keys(Host.DOWN);
        Host.keys(Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.FIRE, Host.DOWN);
        Host.tick(BubbleGroup.appearFrames);
        assertEquals(0, stage.grid[4][3]);
        assertEquals(4, stage.grid[6][3]);
        assertEquals(5, stage.grid[5][3]);
        // a stone cannot be swapped
        Host.tick(30);
        Host.keys(Host.UP, Host.UP, Host.LEFT, Host.FIRE, Host.DOWN);
        assertEquals(0, stage.grid[4][3]);
    }

    @Test
    public void modeThreeDrainsByPenaltyAndAFullBottleBreaksOnce() throws Exception {
        AlchemyScreen screen = Host.play(8);
        Stage stage = screen.stage;
        stage.dropSpeed = 100000;
        screen.bottleFill[0] = 13;
        // With bottle 0 at 13 and three 1s lined up in row 4, the fill ends at 14 and the score
        // takes 2000 beyond 60 + 60.
        Host.board(stage, Host.base(3, "3414343", 4, "1132121", 5, "3414343"));
        Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.RIGHT, Host.RIGHT, Host.FIRE, Host.DOWN);
        Host.tick(26);
        assertEquals(14, screen.bottleFill[0]);
        assertEquals(60 + 60 + 2000, screen.scoreBonus);
        // code 7 has no bottle: it drains target 3's by 3 cells at 50 %
        screen = Host.play(8);
        stage = screen.stage;
        screen.bottleFill[2] = 5;
        Host.board(stage, Host.base(4, "5532121", 5, "3454343"));
        Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.RIGHT, Host.RIGHT, Host.FIRE, Host.DOWN);
        Host.tick(26);
        assertEquals(4, screen.bottleFill[2]);
    }

    @Test
    public void theTutorialIntroFillsBottlesWithNoScoreThenEmptiesThem() throws Exception {
        Host.menu();
        Host.canvas.startLevel(1);
        AlchemyScreen screen = Host.canvas.screen;
        assertEquals(1, screen.phase);
        // startLevel without Host.play leaves the intro running; after 41 ticks the first bottle
        // holds 10 / 3 = 3 by integer division, with no score.
        Host.tick(41);
        assertEquals(10 / 3, screen.bottleFill[0]);
        assertEquals(0, screen.scoreBonus);
        while (screen.state == 1)
            Host.tick(1);
        assertEquals(0, screen.phase);
        assertArrayEquals(new int[5], screen.bottleFill);
    }

    @Test
    public void theHintIsASwapThatMakesALineAndABoardWithNoneIsRefilled() throws Exception {
        Stage stage = Host.play(2).stage;
        // Each row repeats 1..5 two places on from the row above, so findHint must refill the grid
        // before it keeps a swap that lines up either cell.
        String[] stuck = {"1234512", "3451234", "5123451", "2345123", "4512345", "1234512", "3451234", "5123451", "2345123"};
        Host.board(stage, stuck);
        int[][] before = copy(stage.grid);
        Tutorial.findHint();
        assertTrue(!java.util.Arrays.deepEquals(before, stage.grid));
        int[] h = Tutorial.hint;
        stage.exchange(h[0], h[1], h[2], h[3]);
        assertTrue(stage.inLine(h[0], h[1]) || stage.inLine(h[2], h[3]));
    }

    @Test
    public void refillsBringSpecialsOnlyWhereTheLevelHasABonus() throws Exception {
        // With bonusLevel 49, clearing row 0's three 5s refills cell (0,0) with a special only
        // when hasBonus is set.
        for (int bonus = 0; bonus < 2; bonus++) {
            AlchemyScreen screen = Host.play(2);
            screen.hasBonus = bonus == 1;
            screen.stage.bonusLevel = 49;
            Host.board(screen.stage, Host.base(0, "5512121", 1, "3454343"));
            Host.keys(Host.RIGHT, Host.RIGHT, Host.FIRE, Host.DOWN);
            Host.tick(BubbleGroup.appearFrames);
            assertEquals(bonus == 1, screen.stage.grid[0][0] > 10);
        }
    }
}
