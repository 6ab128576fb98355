/*
 * A plain button at a fixed position whose selection opens the owning canvas's purchase dialog.
 */
package Dictionary;

import unnamed.PlainButton;

final class RefreshButton extends PlainButton {
  private final DictionaryCanvas owner;

  RefreshButton(DictionaryCanvas owner, int x, int y) {
    super(x, y);
    this.owner = owner;
  }

  public final void onSelect() {
    owner.showPurchaseDialog();
  }
}
