package Dictionary;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the search field and the gradient bars.
 */
public final class Painter {
  private static Graphics graphics;

  /**
   * The Graphics that drawField paints on: the canvas's back buffer.
   */
  public static void setGraphics(Graphics g) {
    graphics = g;
  }

  public static void drawField(int x, int y, int width, int height, int fill, int border) {
    graphics.setColor(fill);
    graphics.fillRect(x, y, width, height);
    graphics.setColor(border);
    graphics.drawRect(x, y, width - 1, height - 1);
  }

  /**
   * A vertical gradient from topColor down to bottomColor.
   */
  public static void drawGradient(Graphics g, int x, int y, int width, int height,
                                  int topColor, int bottomColor) {
    for (int i = 0; i < height; i++) {
      g.setColor(blend(topColor >> 16 & 0xff, bottomColor >> 16 & 0xff, i, height),
          blend(topColor >> 8 & 0xff, bottomColor >> 8 & 0xff, i, height),
          blend(topColor & 0xff, bottomColor & 0xff, i, height));
      g.drawLine(x, y + i, x + width - 1, y + i);
    }
  }

  private static int blend(int from, int to, int step, int steps) {
    return from + (to - from) * step / TextUtil.max(steps - 1, 1);
  }
}
