package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import Dictionary.DictionaryCanvas;
import Dictionary.SearchResults;

/**
 * The on-screen keyboard of the touch mode, drawn over the lower half of the search screen. A
 * released key is typed into the canvas.
 */
public final class SelectionOverlay {
  private static final char BACKSPACE = '\b';
  private static final char MENU = '\u2261';
  private static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm" + BACKSPACE,
      MENU + " "};
  private final Graphics g;
  private final DictionaryCanvas canvas;
  private int top;
  private int rowHeight;
  private boolean on;
  // the key under the pointer, 0 for none
  private char pressed;

  public SelectionOverlay(SearchResults results, Graphics g, DictionaryCanvas canvas) {
    this.g = g;
    this.canvas = canvas;
    layout();
  }

  private void layout() {
    rowHeight = canvas.screenHeight / 2 / ROWS.length;
    top = canvas.screenHeight - getHeight();
  }

  public void open() {
    on = true;
    paint();
    canvas.repaint();
  }

  public void close() {
    on = false;
  }

  /**
   * Lays the keys out for the canvas's present size and shows them again.
   */
  public void relayout() {
    layout();
    open();
  }

  public void setActive(boolean active) {
    on = active;
  }

  /**
   * Draws the keys; does nothing while the keyboard is off.
   */
  public void paint() {
    if (!on) {
      return;
    }
    int width = canvas.screenWidth;
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
    g.setColor(0x080681);
    g.fillRect(0, top, width, getHeight());
    for (int row = 0; row < ROWS.length; row++) {
      String keys = ROWS[row];
      for (int i = 0; i < keys.length(); i++) {
        char key = keys.charAt(i);
        int x = i * width / keys.length();
        int keyWidth = (i + 1) * width / keys.length() - x;
        int y = top + row * rowHeight;
        g.setColor(key == pressed ? 0xd15211 : 0x2e31b8);
        g.fillRect(x + 1, y + 1, keyWidth - 2, rowHeight - 2);
        g.setColor(0xffffff);
        g.drawString(label(key), x + keyWidth / 2, y + (rowHeight - g.getFont().getHeight()) / 2,
            Graphics.TOP | Graphics.HCENTER);
      }
    }
    g.setFont(Font.getDefaultFont());
  }

  private static String label(char key) {
    if (key == BACKSPACE) {
      return "<-";
    }
    if (key == MENU) {
      return "Menu";
    }
    if (key == ' ') {
      return "space";
    }
    return String.valueOf(key);
  }

  private char keyAt(int x, int y) {
    int row = (y - top) / rowHeight;
    if (y < top || row >= ROWS.length || x < 0 || x >= canvas.screenWidth) {
      return 0;
    }
    return ROWS[row].charAt(x * ROWS[row].length() / canvas.screenWidth);
  }

  public void pointerPressed(int x, int y) {
    pressed = keyAt(x, y);
    paint();
    canvas.repaint();
  }

  public void pointerDragged(int x, int y) {
    pointerPressed(x, y);
  }

  /**
   * Types the key under the pointer: letters and space as key presses, the backspace as key 8
   * with its release so that the results refresh, and the menu key through handleBack.
   */
  public void pointerReleased() {
    char key = pressed;
    pressed = 0;
    paint();
    if (key == BACKSPACE) {
      canvas.handleKey(8);
      canvas.keyReleased(8);
    } else if (key == MENU) {
      canvas.handleBack();
    } else if (key != 0) {
      canvas.handleKey(key);
    }
    canvas.repaint();
  }

  public int getHeight() {
    return rowHeight * ROWS.length;
  }

  public int getMenuHeight() {
    return rowHeight;
  }
}
