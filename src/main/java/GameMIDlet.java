import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable
{
  MainCanvas coreCanvas;
  
  Display display;
  Thread repaintThread;
  
  static GameMIDlet instance = null;
  
  public GameMIDlet()
  {
    coreCanvas = new MainCanvas(this);
    GameMIDlet.instance = this;
    this.display = Display.getDisplay(this);
    this.repaintThread = new Thread(this);
    this.repaintThread.start(); // Start the repaint loop
  }

  public void startApp()
  {
    this.display.setCurrent(coreCanvas);
  }

  public void pauseApp() { }

  public void destroyApp(boolean unconditional)
  {
    this.repaintThread = null; // ends the repaint loop
  }
  
  public void exitApp()
  {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }
  
  public void run()
  {
    while(this.repaintThread == Thread.currentThread())
    {
      // The loop repaints until destroyApp or an interrupt ends it.
      try
      {
          // 100 ms gives about ten repaints per second.
          Thread.sleep(100L);
          coreCanvas.repaint();
      }
      catch (InterruptedException e) { return; }
      catch (Exception e) { }
    }
  }
}
