package unnamed;

/**
 * A region of the screen at (x, y) that acts when it is selected.
 */
public abstract class PlainButton {
  protected final int x;
  protected final int y;

  public PlainButton(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public abstract void onSelect();
}
