package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bar at the bottom of the search screen: the free searches left and a buy button. The
 * subclass supplies the button.
 */
public abstract class CreditsPanel {
  private static int credits;
  protected PlainButton button;
  private final int width;
  private final int height;
  private final int y;
  private boolean hidden;
  private Image image;
  // the credits that image shows
  private int imageCredits = -1;

  public CreditsPanel(int screenWidth, int screenHeight) {
    width = screenWidth;
    height = Font.getDefaultFont().getHeight() + 6;
    y = screenHeight - height;
  }

  public static void setCredits(int credits) {
    CreditsPanel.credits = credits;
  }

  /**
   * A hidden bar has no image and takes no taps.
   */
  public void hide() {
    hidden = true;
  }

  public Image getImage() {
    if (hidden) {
      return null;
    }
    if (imageCredits == credits) {
      return image;
    }
    imageCredits = credits;
    image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    Font font = Font.getDefaultFont();
    g.setFont(font);
    g.setColor(0x2e31b8);
    g.fillRect(0, 0, width, height);
    g.setColor(0xffffff);
    g.drawString("Free searches: " + credits, 3, 3, Graphics.TOP | Graphics.LEFT);
    int buyWidth = font.stringWidth("Buy") + 10;
    g.setColor(0xd15211);
    g.fillRect(width - buyWidth - 2, 2, buyWidth, height - 4);
    g.setColor(0xffffff);
    g.drawString("Buy", width - 7, 3, Graphics.TOP | Graphics.RIGHT);
    return image;
  }

  public int getX() {
    return 0;
  }

  public int getY() {
    return y;
  }

  public int getHeight() {
    return height;
  }

  public boolean contains(int x, int y) {
    return !hidden && x >= 0 && x < width && y >= this.y && y < this.y + height;
  }

  public void press() {
    button.onSelect();
  }
}
