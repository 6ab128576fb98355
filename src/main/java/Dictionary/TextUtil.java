package Dictionary;

import javax.microedition.lcdui.Font;

/**
 * Small helpers for sizes and typed text.
 */
public final class TextUtil {

  /**
   * Maps the five sizes of the "Font size" menu (0 very small to 4 very large) onto the three
   * sizes MIDP has.
   */
  public static int toFontSize(int fontSize) {
    if (fontSize <= 1) {
      return Font.SIZE_SMALL;
    }
    if (fontSize == 2) {
      return Font.SIZE_MEDIUM;
    }
    return Font.SIZE_LARGE;
  }

  public static int max(int a, int b) {
    return a > b ? a : b;
  }

  public static int min(int a, int b) {
    return a < b ? a : b;
  }

  /**
   * Text typed into the search box, without the spaces around it.
   */
  public static String normalize(String text) {
    return text.trim();
  }
}
