/*
 * Drives the game: the constructor stores a static instance and starts a thread that sleeps
 * frameDelay ms, repaints the GameScreen canvas and requests garbage collection each pass. It runs
 * until destroyApp clears renderThread. startApp shows the canvas, and shutdown destroys the
 * MIDlet and exits.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet
  extends MIDlet
  implements Runnable
{
  public static GameMIDlet instance;
  public GameScreen canvas = new GameScreen();
  /**
   * Volatile so that the loop thread sees the null written by destroyApp; the pass in progress
   * still finishes before run returns.
   */
  public volatile Thread renderThread;
  public static short frameDelay = 100;
  public static int frameCount = 0;
  
  public GameMIDlet()
  {
    instance = this;
    this.renderThread = new Thread(this);
    this.renderThread.start();
  }
  
  public void startApp()
  {
    Display.getDisplay(this).setCurrent(this.canvas);
  }
  
  public void pauseApp() {}
  
  public void destroyApp(boolean unconditional)
  {
    // Ends the render loop.
    this.renderThread = null;
  }
  
  public static void shutdown()
  {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
  
  public void run()
  {
    while (this.renderThread != null)
    {
      // Exceptions are swallowed so that one bad frame never stops this loop; only destroyApp does.
      try
      {
        frameCount += 1;
        Thread.sleep(frameDelay);
        this.canvas.repaint();
        System.gc();
      }
      catch (Exception e) {}
    }
  }
}
