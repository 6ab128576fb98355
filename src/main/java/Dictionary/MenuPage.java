package Dictionary;

import java.util.Vector;

/**
 * A list page of the menu. The selection counts from 1; the first visible item from 0.
 */
public final class MenuPage {
  /**
   * Rows that fit between the title and the footer; set by the canvas.
   */
  public static int visibleRows;
  private int titleIcon;
  private String title;
  private String titleRight;
  private String leftLabel;
  private int footerIcon;
  private String rightLabel;
  private Vector items = new Vector();
  private int selected = 1;
  private int firstVisible = 0;

  public MenuPage(int titleIcon, String title, String titleRight, String leftLabel,
                  int footerIcon, String rightLabel, HelpItem[] items) {
    this.titleIcon = titleIcon;
    this.title = title;
    this.titleRight = titleRight;
    this.leftLabel = leftLabel;
    this.footerIcon = footerIcon;
    this.rightLabel = rightLabel;
    for (int i = 0; i < items.length; i++) {
      this.items.addElement(items[i]);
    }
  }

  public final int getTitleIcon() {
    return titleIcon;
  }

  public final String getTitle() {
    return title;
  }

  public final String getTitleRight() {
    return titleRight;
  }

  public final String getLeftLabel() {
    return leftLabel;
  }

  public final int getFooterIcon() {
    return footerIcon;
  }

  public final String getRightLabel() {
    return rightLabel;
  }

  public final Vector getItems() {
    return items;
  }

  public final int getItemCount() {
    return items.size();
  }

  /**
   * index counts from 0.
   */
  public final void removeItem(int index) {
    items.removeElementAt(index);
  }

  public final int getSelected() {
    return selected;
  }

  public final void select(int selected) {
    this.selected = selected;
  }

  public final int getFirstVisible() {
    return firstVisible;
  }

  public final void setFirstVisible(int firstVisible) {
    this.firstVisible = firstVisible;
  }

  /**
   * -1 moves the selection up and -2 down, stopping at the ends, and scrolls so that the
   * selection stays within the visibleRows shown.
   */
  public final void handleKey(int keyCode) {
    if (keyCode == -1 && selected > 1) {
      selected--;
    } else if (keyCode == -2 && selected < items.size()) {
      selected++;
    }
    if (selected <= firstVisible) {
      firstVisible = selected - 1;
    } else if (selected - firstVisible > visibleRows) {
      firstVisible = selected - visibleRows;
    }
  }
}
