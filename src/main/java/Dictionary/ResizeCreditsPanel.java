package Dictionary;

import unnamed.CreditsPanel;

/**
 * The credits bar made at a size change; its button opens the purchase dialog.
 */
final class ResizeCreditsPanel extends CreditsPanel {

  ResizeCreditsPanel(DictionaryCanvas owner, int screenWidth, int screenHeight) {
    super(screenWidth, screenHeight);
    button = new RefreshItem(owner, getX(), getY());
  }
}
