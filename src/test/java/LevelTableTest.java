/*
 * Opens every level of Game.table through Host.play. Mode 2 levels must reach state 7. Each other
 * level must reach play with the table's time limit and every bottle image, and must reach its
 * result once all shown bottles fill.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The level table and the resources. */
public class LevelTableTest {

    @Test
    public void everyLevelOpensThroughLoadStageWithItsResources() throws Exception {
        assertTrue(Game.table.length >= 30);
        for (int n = 1; n <= Game.table.length; n++) {
            AlchemyScreen screen = Host.play(n);
            int mode = screen.game.levels[0][0];
            Host.tick(2);
            if (mode == 2) {
                assertEquals(7, screen.state);
                continue;
            }
            assertEquals(0, screen.state);
            assertEquals(screen.game.levels[2][0], screen.timeLimit);
            for (int i = 0; i < screen.bottleImages.length; i++)
                assertNotNull(screen.bottleImages[i]);
            // every element without a bottle in mode 3 drains one that has
            int[][] levels = screen.game.levels;
            // In mode 3, a target k with no bottle (getBottleX below 0) must be the first of some
            // pair in levels[5] whose second entry has a bottle.
            for (int k = 1; mode == 3 && k <= Stage.itemCount; k++) {
                boolean drains = false;
                for (int i = 0; i < levels[5].length; i += 2)
                    drains |= (levels[5][i] == levels[3][k - 1]) && (screen.getBottleX(levels[5][i + 1]) >= 0);
                assertTrue(screen.getBottleX(k) >= 0 || drains);
            }
            // the fills below open the result panel, which draws its own images
            for (int k = 1; k <= Stage.itemCount; k++)
                if (screen.getBottleX(k) >= 0)
                    screen.applyHit(k, 99);
            assertEquals(4, screen.state);
            // Hits of 99 fill each shown bottle; one tick more than the other tests use reaches
            // state 5.
            Host.tick(3 * screen.baseSize + 2);
            assertEquals(5, screen.state);
        }
    }
}
