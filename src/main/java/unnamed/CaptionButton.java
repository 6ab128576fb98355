/*
 * Builds a button image, a filled rectangle with a one-pixel border and a white bold caption, and
 * hands it to TouchButton.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A touch button whose image shows a caption.
 */
public abstract class CaptionButton extends TouchButton {

  public CaptionButton(int width, int height, String caption, Canvas canvas) {
    // The image is drawn in a static method because it must exist before the super call, which has
    // to come first.
    super(drawCaption(width, height, caption));
  }

  private static Image drawCaption(int width, int height, String caption) {
    Image image = Image.createImage(width, height);
    Graphics g = image.getGraphics();
    g.setColor(0x2e31b8);
    g.fillRect(0, 0, width, height);
    g.setColor(0x080681);
    g.drawRect(0, 0, width - 1, height - 1);
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    g.setFont(font);
    g.setColor(0xffffff);
    // The caption is centred vertically: a 30-pixel button with a 14-pixel font puts its top at y
    // 8.
    g.drawString(caption, width / 2, (height - font.getHeight()) / 2,
        Graphics.TOP | Graphics.HCENTER);
    return image;
  }
}
