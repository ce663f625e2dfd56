import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: shows the GameCanvas and starts its loop.
 */
public class GameMidlet extends MIDlet {
  private GameCanvas canvas;

  protected void startApp() {
    // startApp can run again after pauseApp; the canvas and its loop are made only once.
    if (canvas == null) {
      canvas = new GameCanvas(this);
      canvas.start();
    }
    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {
    SoundPlayer.stopCurrent();
  }

  protected void destroyApp(boolean unconditional) {
    canvas.stop();
  }
}
