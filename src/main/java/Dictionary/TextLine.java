package Dictionary;

import javax.microedition.lcdui.Font;

/**
 * One drawn line of the search results. A line without a font is a divider.
 */
public final class TextLine {
  private final String text;
  private final Font font;
  private final int x;
  private final int height;

  public TextLine(String text, Font font, int x, int height) {
    this.text = text;
    this.font = font;
    this.x = x;
    this.height = height;
  }

  public final String getText() {
    return text;
  }

  public final Font getFont() {
    return font;
  }

  public final int getX() {
    return x;
  }

  public final int getHeight() {
    return height;
  }
}
