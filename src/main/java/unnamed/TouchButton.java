/*
 * A button is an image placed at a position. contains tests a point against the image's rectangle,
 * and press runs the subclass's onPress.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A button of the touch screen, drawn from an image; a press runs onPress.
 */
public abstract class TouchButton {
  private final Image image;
  /**
   * The position is (0, 0) until setPosition is called.
   */
  private int x;
  private int y;

  protected TouchButton(Image image) {
    this.image = image;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getWidth() {
    return image.getWidth();
  }

  public Image getImage() {
    return image;
  }

  public boolean contains(int x, int y) {
    // The bounds are half-open: a button at (10, 20) with a 40 by 16 image takes x 10 to 49 and y
    // 20 to 35.
    return x >= this.x && x < this.x + image.getWidth() && y >= this.y
        && y < this.y + image.getHeight();
  }

  public void press() {
    onPress();
  }

  public abstract void onPress();
}
