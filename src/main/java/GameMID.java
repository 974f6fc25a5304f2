/*
 * Starts the game as a MIDlet: the constructor publishes itself and one GameCanvas through static
 * fields and makes that canvas the current display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMID extends MIDlet {
    static GameMID instance;
    static GameCanvas gameCanvas;
    private Display display;

    public GameMID() {
        instance = this;
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas();
        display.setCurrent(gameCanvas);
    }

    public void destroyApp(boolean unconditional) {
    }

    public void pauseApp() {
        // Pause and start are passed on to the canvas as its hide and show notifications.
        gameCanvas.hideNotify();
    }

    public void startApp() {
        gameCanvas.showNotify();
    }

}
