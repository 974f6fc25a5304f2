/*
 * Plays the wheel puzzle of level 4 with keys, touches and ticks on the real HelpScreen. It checks
 * rings per position, the lost and showMenu flags, and the screen's state, elapsed time and
 * result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The wheel puzzle of mode 2 (level 4: the wheel 1,3,5,2; offered 1..7), through the real HelpScreen. */
public class HelpScreenTest {

    @Test
    public void placedElementsLightTwoOneOrNoRings() throws Exception {
        HelpScreen help = Host.play(4).helpScreen;
        Host.keys(Host.FIRE, Host.DOWN, Host.FIRE, Host.DOWN, Host.RIGHT, Host.RIGHT, Host.RIGHT, Host.FIRE);
        assertEquals(2, help.rings(0));
        assertEquals(1, help.rings(1));
        assertEquals(0, help.rings(2));
        assertEquals(0, help.rings(3));
    }

    @Test
    public void theRightWheelOpensTheStoneAndTheResultFollows() throws Exception {
        AlchemyScreen screen = Host.play(4);
        // 1 on top, then 3, 5, 2 going round
        Host.keys(Host.FIRE, Host.DOWN, Host.RIGHT, Host.RIGHT, Host.FIRE, Host.DOWN, Host.RIGHT, Host.RIGHT, Host.FIRE);
        // a touch: element 2 dragged from the offered row onto the last position
        Host.canvas.pointerPressed(120, 270);
        // A press on the offered row at y 270 and a release elsewhere drag an element to the
        // position under the release.
        Host.canvas.pointerReleased(60, 270);
        Host.keys(Host.LEFT, Host.LEFT, Host.LEFT, Host.LEFT);
        Host.canvas.pointerPressed(120, 270);
        Host.canvas.pointerReleased(40, 150);
        assertEquals(2, screen.helpScreen.rings(3));
        // Once the last position lights two rings, 21 ticks reach the win state 4, then the
        // result.
        Host.tick(21);
        assertEquals(4, screen.state);
        Host.tick(3 * screen.baseSize + 1);
        assertEquals(5, screen.state);
        assertEquals(0, screen.result);
    }

    @Test
    public void theBurntRopeLosesTheLevelWithRetryOrBack() throws Exception {
        AlchemyScreen screen = Host.play(4);
        // Setting elapsedMs to the whole limit burns the rope on the next tick. FIRE keeps it
        // lost, while the right soft key retries from zero time.
        screen.elapsedMs = screen.timeLimit * 1000L;
        Host.tick(1);
        assertTrue(screen.helpScreen.lost);
        Host.keys(Host.FIRE);
        assertTrue(screen.helpScreen.lost);
        Host.keys(Host.SOFT_RIGHT);
        assertFalse(screen.helpScreen.lost);
        assertEquals(0, screen.elapsedMs);
        screen.elapsedMs = screen.timeLimit * 1000L;
        Host.tick(1);
        Host.keys(Host.SOFT_LEFT);
        Host.tick(10);
        assertEquals(0, GameCanvas.current.state);
    }

    @Test
    public void thePauseMenuContinuesAndRestartsWithAFullRope() throws Exception {
        AlchemyScreen screen = Host.play(4);
        Host.keys(Host.FIRE);
        screen.elapsedMs = 50000;
        // Hiding the app opens the puzzle's menu; the left soft key, DOWN and FIRE restart it with
        // time and rings cleared, in state 7.
        Host.canvas.hideNotify();
        assertTrue(screen.helpScreen.showMenu);
        Host.keys(Host.FIRE);
        assertFalse(screen.helpScreen.showMenu);
        Host.keys(Host.SOFT_LEFT, Host.DOWN, Host.FIRE);
        assertFalse(screen.helpScreen.showMenu);
        assertEquals(0, screen.elapsedMs);
        assertEquals(0, screen.helpScreen.rings(0));
        assertEquals(7, screen.state);
    }
}
