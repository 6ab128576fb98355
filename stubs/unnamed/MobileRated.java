/*
 * Stand-in for the MobileRated ad and rating SDK, a third-party library that can't be had here.
 * It shows no ads and rates nothing: it only gives the MIDlet the answers that let it run.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class MobileRated {
  private static MIDlet started;

  /**
   * 0 on a MIDlet's first start, 2 when the same MIDlet starts again after a pause.
   */
  public static int mr_startApp(MIDlet midlet) {
    if (midlet == started) {
      return 2;
    }
    started = midlet;
    return 0;
  }

  /**
   * false: the MIDlet may be destroyed.
   */
  public static boolean mr_destroyApp(boolean unconditional) {
    return false;
  }

  /**
   * false: the MIDlet calls notifyDestroyed itself.
   */
  public static boolean mr_notifyDestroyed() {
    return false;
  }
}
