/*
 * Drives the canvas with pointer events. The keyboard button opens an on-screen keyboard that
 * types, deletes and opens the menu, and a tap above it closes the keyboard. Drags scroll the
 * results, a menu and a dialog, and taps near the bottom corners act as soft keys. Back-buffer
 * pixels show whether the keyboard is drawn.
 */
package Dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import unnamed.TouchButton;

public class TouchTest {
  private static final int KEYBOARD = 0x080681;

  @Test
  public void theOnScreenKeyboardTypesDeletesOpensTheMenuAndClosesOnATapAbove()
      throws Exception {
    Phone phone = Phone.start();
    TouchButton button = (TouchButton) phone.field("keyboardButton");
    phone.tap(button.getX() + 5, button.getY() + 5);
    assertTrue(phone.canvas.selectionModeFlag);
    assertEquals(KEYBOARD, phone.pixel(0, 219));

    // keys: rows of 27 px from y 112: "qwertyuiop", "asdfghjkl", "zxcvbnm" and backspace,
    // then the menu key and space
    phone.tap(105, 152);
    // The tap at (105, 152) types h and the one at (130, 125) types i. The tap at (165, 179), at
    // the right of the third row, is backspace.
    phone.tap(130, 125);
    assertEquals("hi", phone.canvas.searchResults.getQuery());
    phone.tap(165, 179);
    assertEquals("h", phone.canvas.searchResults.getQuery());
    assertTrue(phone.results().startsWith("happy\n"));

    // The tap at (40, 206) is the menu key, which opens the menu in state 10. After -7 closes it,
    // the keyboard is still drawn.
    phone.tap(40, 206);
    assertEquals(10, phone.canvas.screenState);
    phone.key(-7);
    assertEquals(1, phone.canvas.screenState);
    assertEquals(KEYBOARD, phone.pixel(0, 219));

    phone.tap(50, 40);
    assertFalse(phone.canvas.selectionModeFlag);
    assertEquals(0x2e31b8, phone.pixel(button.getX() + 2, button.getY() + 2));
  }

  @Test
  public void draggingScrollsResultsMenusAndDialogsAndTapsActAsSoftKeys() throws Exception {
    Phone phone = Phone.start();
    phone.type("a");
    phone.canvas.pointerPressed(50, 100);
    // A 45 px drag up scrolls at once, and scrolling goes on after the release, so 500 ms later
    // the first line is further on.
    phone.canvas.pointerDragged(50, 55);
    int dragged = phone.canvas.searchResults.getFirstLine();
    assertTrue(dragged > 0);
    phone.canvas.pointerReleased(50, 55);
    Thread.sleep(500);
    assertTrue(phone.canvas.searchResults.getFirstLine() > dragged);

    phone.choose(1);
    phone.key(-2);
    phone.key(-2);
    phone.key(-2);
    phone.key(-5);
    int rowHeight = ((Integer) phone.field("rowHeight")).intValue();
    MenuPage menu = (MenuPage) ((Vector) phone.field("pageStack")).lastElement();
    // A drag up by about one row height scrolls the menu down one item, and a drag down by one row
    // scrolls it back.
    phone.canvas.pointerPressed(50, 2 * rowHeight + 5);
    phone.canvas.pointerDragged(50, rowHeight + 3);
    phone.canvas.pointerReleased(50, rowHeight + 3);
    assertEquals(1, menu.getFirstVisible());
    phone.canvas.pointerPressed(50, rowHeight + 5);
    phone.canvas.pointerDragged(50, 2 * rowHeight + 7);
    phone.canvas.pointerReleased(50, 2 * rowHeight + 7);
    assertEquals(0, menu.getFirstVisible());

    phone.tap(50, rowHeight + 5);
    assertEquals(20, phone.canvas.screenState);
    // A tap 5 px above the bottom at x 170 leads to state 10. At x 5, after menu.select(5), a tap
    // leads to state 40.
    phone.tap(170, phone.canvas.screenHeight - 5);
    assertEquals(10, phone.canvas.screenState);
    menu.select(5);
    phone.tap(5, phone.canvas.screenHeight - 5);
    assertEquals(40, phone.canvas.screenState);

    EntryPage about = (EntryPage) phone.field("dialog");
    phone.canvas.pointerPressed(50, 100);
    phone.canvas.pointerDragged(50, 100 - about.getLineHeight() - 1);
    phone.canvas.pointerReleased(50, 100 - about.getLineHeight() - 1);
    assertEquals(1, about.getFirstLine());
  }
}
