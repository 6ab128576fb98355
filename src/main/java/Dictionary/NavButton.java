/*
 * On press, calls toggleReverse on the owner's searchResults first, so the following test sees the
 * state after the toggle. It closes the search helper and clears selection mode only when typing
 * is off while that mode is on. It then always resets the search with -4 and 0.
 */
package Dictionary;

import unnamed.CaptionButton;

final class NavButton extends CaptionButton {
  private final DictionaryCanvas owner;

  NavButton(DictionaryCanvas owner, int x, int y, String caption, DictionaryCanvas canvas) {
    super(x, y, caption, canvas);
    this.owner = owner;
  }

  public final void onPress() {
    owner.searchResults.toggleReverse();
    if (!owner.searchResults.typingEnabled && owner.selectionModeFlag) {
      DictionaryCanvas.getSearchHelper(owner).close();
      owner.selectionModeFlag = false;
    }
    DictionaryCanvas.resetSearchFor(owner, -4, 0);
  }
}
