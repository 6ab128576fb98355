/*
 * Runs the MIDlet lifecycle around one DictionaryCanvas and a key auto-repeat loop. startApp first
 * asks MobileRated.mr_startApp: a reply of 0 resets the fields and builds the display, 2 only
 * redoes the display, and any other reply does nothing. The first initDisplay creates and shows
 * the canvas, and later calls only ask it to lay itself out again. run keeps feeding repeatKey to
 * canvas.handleKey until repeatKey becomes -1000.
 */
package Dictionary;

import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MobileRated;

public class DictionaryMidlet extends MIDlet implements Runnable {
  Display display;
  DictionaryCanvas canvas;
  /**
   * Set once the canvas exists. initFields clears it, so the next initDisplay builds a new canvas
   * instead of resizing the old one.
   */
  private boolean initialized;

  /**
   * True only for the duration of the sizeChanged(0, 0) call that initDisplay makes.
   */
  boolean inSizeChange;

  Thread thread;
  int repeatKey;

  public void initDisplay() {
    if (!initialized) {
      initialized = true;
      display = Display.getDisplay(this);
      canvas = new DictionaryCanvas(this);
      display.setCurrent(canvas);
    } else {
      inSizeChange = true;
      canvas.sizeChanged(0, 0);
      inSizeChange = false;
    }
  } // initDisplay

  /**
   * Auto-repeat for a held scroll key. A repeatKey of -1000 means no key is held and ends the
   * loop at any step.
   */
  public void run() {
    try {
      // t is the repeat interval in ms and starts at 70. After each step, a gap under 60 ms since
      // the previous step raises it by 10, and a gap over 80 ms lowers it by 10 while it is at
      // least 25, so from 70 it stops at 20.
      int t = 70;
      if (repeatKey == -1000) {
        return;
      }
      // Initial delay: the loop polls every 8 ms and starts repeating only after 320 ms pass with
      // the key still held. A value of -1000 before then skips both loops.
      long time = new Date().getTime();
      while (repeatKey != -1000) {
        if (new Date().getTime() > time + 320) {
          time = new Date().getTime();
          break;
        }
        Thread.sleep(8);
      }
      while (repeatKey != -1000) {
        canvas.handleKey(repeatKey);
        Thread.sleep(t);
        int diff;
        if ((diff = (int) (new Date().getTime() - time)) < 60) {
          t += 10;
        } else if (diff > 80) {
          if (t >= 25) {
            t -= 10;
          }
        }
        time = new Date().getTime();
      }
    } catch (InterruptedException e) {
    }
  } // run

  /**
   * Empty hook that both destroyApp and destroyApp2 call before anything else.
   */
  public void onDestroy(boolean lastChance) {
  } // onDestroy

  public void pauseApp() {}

  public void initFields() {
    initialized = false;
    inSizeChange = false;
    thread = new Thread(this);
    repeatKey = -1000;
  }

  protected final void startApp() throws MIDletStateChangeException {
    int resp = MobileRated.mr_startApp(this);
    if (resp == 0) {
      initFields();
      initDisplay();
    } else if (resp == 2) {
      initDisplay();
    }
  }

  protected final void destroyApp(boolean flag) throws MIDletStateChangeException {
    onDestroy(flag);
    // onDestroy has already run at this point. A true reply throws MIDletStateChangeException,
    // which under MIDP asks not to be destroyed now; the platform respects that only when flag is
    // false.
    if (MobileRated.mr_destroyApp(flag)) {
      throw new MIDletStateChangeException();
    }
  }

  /**
   * Runs onDestroy and swallows any exception, with no MobileRated check.
   */
  public final void destroyApp2(boolean flag) {
    try {
      onDestroy(flag);
    } catch (Exception m) {}
  }

  /**
   * The platform is notified only when mr_notifyDestroyed returns false.
   */
  public final void notifyDestroyed2() {
    if (!MobileRated.mr_notifyDestroyed()) {
      this.notifyDestroyed();
    }
  }
}
