/*
 * Drives the MIDlet end to end on the headless host through Host: it presses keys, touches the
 * screen and ticks the stopped loop by hand, then checks the state numbers of GameCanvas.current
 * and the AlchemyScreen. The tests share Host's static canvas. A test that ends the MIDlet or
 * swaps its record store therefore restarts it with "memory" records before returning.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The front end and the flow of a level, through GameCanvas on the headless host. */
public class GameFlowTest {

    @Test
    public void startShowsTheMainMenu() throws Exception {
        GameCanvas canvas = Host.start("memory");
        assertEquals(0, canvas.inputMode);
        assertEquals(0, GameCanvas.current.state);
        Host.tick(1);
    }

    @Test
    public void menuStartsANewGameAndExitEndsTheMidlet() throws Exception {
        Host.menu();
        // choose presses DOWN until the highlighted row holds item 0, then FIRE, which hands input
        // to level 1 (mode 1).
        Host.choose(0);
        assertEquals(1, Host.canvas.inputMode);
        assertEquals(1, Host.canvas.screen.level);
        Host.menu();
        // Item 5 ends the MIDlet; the restart below leaves a running canvas for later tests.
        Host.choose(5);
        assertNotSame(MainMidlet.instance, MIDletBridge.getCurrentMIDlet());
        Host.start("memory");
    }

    @Test
    public void helpAndAboutShowTheirTextsAndGoBack() throws Exception {
        Host.menu();
        Host.choose(3);
        assertEquals(3, GameCanvas.current.state);
        Host.keys(Host.DOWN, Host.DOWN);
        Host.tick(1);
        Host.keys(Host.SOFT_LEFT);
        assertEquals(0, GameCanvas.current.state);
        Host.choose(4);
        assertEquals(3, GameCanvas.current.state);
        // A release near the bottom-left of the 240 by 320 screen goes back, as the left soft key
        // does.
        Host.canvas.pointerReleased(10, 310);
        assertEquals(0, GameCanvas.current.state);
    }

    @Test
    public void soundIsKeptOnSelectAndRestoredOnBack() throws Exception {
        Host.menu();
        // Row 2 is set as the starting selection. FIRE keeps the row reached, and the left soft
        // key later leaves that kept row unchanged.
        GameCanvas.current.selectedIndex = 2;
        Host.choose(2);
        Host.keys(Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        assertEquals(4, GameCanvas.current.selectedIndex);
        Host.choose(2);
        Host.keys(Host.UP, Host.SOFT_LEFT);
        assertEquals(4, GameCanvas.current.selectedIndex);
        assertEquals(0, GameCanvas.current.state);
        // a touch on the first row, "off", chooses it
        Host.choose(2);
        // Five rows of menuRowHeight are centred in the 320-pixel height, so (320 - 5 * h) / 2 is
        // the first row's top and +5 lies inside it; with h = 40 that gives y = 65, and x = 120 is
        // mid-width.
        Host.canvas.pointerReleased(120, (320 - 5 * GameConfig.menuRowHeight) / 2 + 5);
        assertEquals(0, GameCanvas.current.selectedIndex);
        assertEquals(0, GameCanvas.current.state);
    }

    @Test
    public void aLevelRunsFromItsIntroToTheResultAndTheNextLevel() throws Exception {
        AlchemyScreen screen = Host.play(2);
        assertEquals(0, screen.state);
        // play returns after the intro state 1, so state 0 is play; filling every bottle to its
        // capacity switches to state 4.
        for (int k = 1; k <= 5; k++)
            screen.applyHit(k, screen.bottleCapacity[k - 1]);
        assertEquals(4, screen.state);
        // 3 * baseSize + 1 ticks carry state 4 to the result panel, state 5.
        Host.tick(3 * screen.baseSize + 1);
        assertEquals(5, screen.state);
        Host.tick(100);
        assertEquals("0", screen.scoreText);
        assertTrue(screen.extraText != null);
        Host.keys(Host.SOFT_RIGHT);
        Host.tick(1);
        assertEquals(3, Host.canvas.screen.level);
        assertEquals(1, Host.canvas.screen.state);
    }

    @Test
    public void afterTheLastLevelTheMessageShows() throws Exception {
        AlchemyScreen screen = Host.play(Game.table.length);
        // Once the last level is forced to its result, the right soft key keeps the same screen
        // and raises its message.
        screen.state = 5;
        Host.keys(Host.SOFT_RIGHT);
        Host.tick(1);
        assertSame(screen, Host.canvas.screen);
        assertTrue(screen.showMessage);
    }

    @Test
    public void timeUpRetriesOrGoesBackToTheMenu() throws Exception {
        AlchemyScreen screen = Host.play(2);
        // Lowering totalElapsed by timeLimit * 1000 makes the next tick find the time used up,
        // giving state 6.
        screen.totalElapsed -= screen.timeLimit * 1000L;
        Host.tick(1);
        assertEquals(6, screen.state);
        Host.keys(Host.SOFT_RIGHT);
        assertEquals(1, screen.state);
        while (screen.state == 1)
            Host.tick(1);
        screen.totalElapsed -= screen.timeLimit * 1000L;
        Host.tick(1);
        Host.keys(Host.SOFT_LEFT);
        Host.tick(10);
        assertEquals(0, Host.canvas.inputMode);
        assertEquals(0, GameCanvas.current.state);
    }

    @Test
    public void pauseMenuContinuesRestartsOpensMusicAndHelpAndExits() throws Exception {
        AlchemyScreen screen = Host.play(2);
        Host.keys(Host.SOFT_LEFT);
        assertEquals(3, screen.state);
        // Moving stateStartTime back 5000 ms makes the pause look five seconds long, and
        // continuing must add that time to totalElapsed.
        screen.stateStartTime -= 5000;
        long start = screen.totalElapsed;
        // a touch on the first row: continue, the paused time not counted
        Host.canvas.pointerReleased(120, (320 - 5 * GameConfig.menuRowHeight) / 2 + 5);
        assertEquals(0, screen.state);
        assertTrue(screen.totalElapsed - start >= 5000);
        // The third pause row opens menu state 2, and FIRE there returns to the paused level; the
        // fourth row opens state 3, and the left soft key returns.
        Host.keys(Host.SOFT_LEFT, Host.DOWN, Host.DOWN, Host.FIRE);
        Host.tick(1);
        assertEquals(2, GameCanvas.current.state);
        Host.keys(Host.FIRE);
        assertEquals(1, Host.canvas.inputMode);
        assertEquals(3, screen.state);
        Host.keys(Host.DOWN, Host.FIRE);
        Host.tick(1);
        assertEquals(3, GameCanvas.current.state);
        Host.keys(Host.SOFT_LEFT);
        assertEquals(1, Host.canvas.inputMode);
        assertEquals(3, screen.state);
        Host.keys(Host.UP, Host.UP, Host.FIRE);
        assertEquals(1, screen.state);
        while (screen.state == 1)
            Host.tick(1);
        Host.keys(Host.SOFT_LEFT, Host.UP, Host.UP, Host.FIRE);
        Host.tick(10);
        assertEquals(0, Host.canvas.inputMode);
        assertEquals(0, GameCanvas.current.state);
    }

    @Test
    public void hidingTheAppPausesALevelInPlay() throws Exception {
        AlchemyScreen screen = Host.play(2);
        // A second hide while paused leaves state 3; showNotify leaves the app visible again.
        Host.canvas.hideNotify();
        assertEquals(3, screen.state);
        Host.canvas.hideNotify();
        assertEquals(3, screen.state);
        Host.canvas.showNotify();
    }

    @Test
    public void aFinishedLevelIsSavedAndContinueFindsItAfterARestart() throws Exception {
        Host.start("file");
        GameCanvas.records.closeStore();
        try {
            // Deleting the file store, ignoring the failure when none exists, starts the menu with
            // no save, so row 1 is not item 1.
            RecordStore.deleteRecordStore(GameConfig.resourceBase);
        } catch (Exception e) {
        }
        Host.start("file");
        assertFalse(GameCanvas.current.items[1] == 1);
        AlchemyScreen screen = Host.play(1);
        // Ticking level 1 from state 4 to its result stores screen.result, which the restarted
        // MIDlet loads back from the file store.
        screen.state = 4;
        Host.tick(3 * screen.baseSize + 1);
        Host.start("file");
        assertEquals(screen.result, GameCanvas.records.loadRecord(GameConfig.resourceBase, 1, 2)[0]);
        GameCanvas.records.closeStore();
        Host.choose(1);
        assertEquals(2, Host.canvas.screen.level);
        Host.menu();
        GameCanvas.records.closeStore();
        RecordStore.deleteRecordStore(GameConfig.resourceBase);
        Host.start("memory");
    }
}
