/*
 * Entry point. It publishes itself and a single GameCanvas through static fields and shows the
 * canvas; start and pause forward to the canvas's show and hide notifications.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
    static MainMidlet instance;
    static GameCanvas gameCanvas;
    Display display;

    public MainMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        gameCanvas = new GameCanvas();
        display.setCurrent(gameCanvas);
    }

    public void destroyApp(boolean unconditional) {

    }

    public void pauseApp() {
        gameCanvas.hideNotify();
    }

    public void startApp() {
        gameCanvas.showNotify();
    }

}
