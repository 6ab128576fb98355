package Dictionary;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs DictionaryMidlet in MicroEmulator headless and works its canvas as a user would.
 */
final class Phone {
  final DictionaryMidlet midlet;
  final DictionaryCanvas canvas;

  private Phone(DictionaryMidlet midlet) throws InterruptedException {
    this.midlet = midlet;
    this.canvas = midlet.canvas;
    waitFor(canvas);
  }

  /**
   * A first start, with empty settings, that accepts the terms shown first with Ok; smsc is the
   * SIM's SMS centre, or null for no SIM.
   */
  static Phone start(String smsc) throws Exception {
    Phone phone = firstStart(smsc);
    phone.key(-5);
    return phone;
  }

  /**
   * A first start, with empty settings, left at the terms it shows first.
   */
  static Phone firstStart(String smsc) throws Exception {
    if (smsc == null) {
      System.clearProperty("wireless.messaging.sms.smsc");
    } else {
      System.setProperty("wireless.messaging.sms.smsc", smsc);
    }
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
        DictionaryMidlet.class.getName()});
    return new Phone((DictionaryMidlet) MIDletBridge.getCurrentMIDlet());
  }

  static Phone start() throws Exception {
    return start("+447700900123");
  }

  /**
   * A new start of the MIDlet that keeps what it stored.
   */
  static Phone restart() throws Exception {
    ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    return new Phone((DictionaryMidlet) MIDletBridge.getCurrentMIDlet());
  }

  void pauseAndResume() {
    MIDletBridge.getMIDletAccess(midlet).pauseApp();
    try {
      MIDletBridge.getMIDletAccess(midlet).startApp();
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Resizes the phone's screen the way the emulator's resize dialog does.
   */
  static void resize(int width, int height) {
    J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    Rectangle full = display.getDisplayRectangle();
    Rectangle paintable = display.getDisplayPaintable();
    display.setDisplayRectangle(new Rectangle(full.x, full.y, width, height));
    display.setDisplayPaintable(new Rectangle(paintable.x, paintable.y, width,
        height - (full.height - paintable.height)));
    MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
  }

  void key(int keyCode) {
    canvas.keyPressed(keyCode);
    canvas.keyReleased(keyCode);
  }

  void type(String text) {
    for (int i = 0; i < text.length(); i++) {
      key(text.charAt(i));
    }
  }

  /**
   * Opens the menu and chooses its option at row (from 1).
   */
  void choose(int row) {
    key(-6);
    for (int i = canvas.lastMenuItem; i > 1; i--) {
      key(-1);
    }
    for (int i = 1; i < row; i++) {
      key(-2);
    }
    key(-5);
  }

  void tap(int x, int y) {
    canvas.pointerPressed(x, y);
    canvas.pointerReleased(x, y);
  }

  Displayable shown() {
    return Display.getDisplay(midlet).getCurrent();
  }

  TextBox textBox() throws InterruptedException {
    for (int i = 0; i < 500 && !(shown() instanceof TextBox); i++) {
      Thread.sleep(10);
    }
    return (TextBox) shown();
  }

  void waitFor(Displayable displayable) throws InterruptedException {
    for (int i = 0; i < 500 && shown() != displayable; i++) {
      Thread.sleep(10);
    }
    if (shown() != displayable) {
      throw new AssertionError("not shown: " + displayable);
    }
  }

  /**
   * The text of the dialog on the screen.
   */
  String dialogText() {
    return ((EntryPage) field("dialog")).getText();
  }

  /**
   * The result lines on the screen, from the first one shown; dividers as "--".
   */
  String results() {
    StringBuffer text = new StringBuffer();
    java.util.Vector lines = canvas.searchResults.getLines();
    for (int i = canvas.searchResults.getFirstLine(); i < lines.size(); i++) {
      TextLine line = (TextLine) lines.elementAt(i);
      text.append(line.getFont() == null ? "--" : line.getText()).append('\n');
    }
    return text.toString();
  }

  /**
   * The colour of a pixel of the canvas's screen image.
   */
  int pixel(int x, int y) {
    int[] rgb = new int[1];
    ((javax.microedition.lcdui.Image) field("backBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
    return rgb[0] & 0xffffff;
  }

  Object field(String name) {
    try {
      Field field = DictionaryCanvas.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(canvas);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
