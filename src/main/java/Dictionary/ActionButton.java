/*
 * A captioned button whose press passes its owning canvas to DictionaryCanvas.enterSelectModeFor;
 * the owner is kept apart from the canvas given to the superclass.
 */
package Dictionary;

import unnamed.CaptionButton;

final class ActionButton extends CaptionButton {
  private final DictionaryCanvas owner;

  ActionButton(DictionaryCanvas owner, int x, int y, String caption,
               DictionaryCanvas canvas) {
    super(x, y, caption, canvas);
    this.owner = owner;
  }

  public final void onPress() {
    DictionaryCanvas.enterSelectModeFor(owner);
  }
}
