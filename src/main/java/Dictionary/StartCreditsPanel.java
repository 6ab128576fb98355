package Dictionary;

import unnamed.CreditsPanel;

/**
 * The credits bar made at start; its button opens the purchase dialog.
 */
final class StartCreditsPanel extends CreditsPanel {

  StartCreditsPanel(DictionaryCanvas owner, int screenWidth, int screenHeight) {
    super(screenWidth, screenHeight);
    button = new RefreshButton(owner, getX(), getY());
  }
}
