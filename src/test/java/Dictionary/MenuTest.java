/*
 * Drives the menus through the Phone helper. Keys -1 and -2 move up and down, -5 selects, -6 opens
 * the menu from the search screen and -7 goes back, and choose picks a main-menu item by its place
 * counted from 1. Phone.restart runs the MIDlet again so that the saved settings can be checked.
 */
package Dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class MenuTest {

  /**
   * Each text is followed by ';', so the expected strings end with a semicolon.
   */
  private static String items(MenuPage page) {
    StringBuffer items = new StringBuffer();
    for (int i = 0; i < page.getItemCount(); i++) {
      items.append(((HelpItem) page.getItems().elementAt(i)).getText()).append(';');
    }
    return items.toString();
  }

  private static MenuPage menu(Phone phone) {
    // The open page is the last one on the canvas's pageStack.
    return (MenuPage) ((Vector) phone.field("pageStack")).lastElement();
  }

  @Test
  public void theMenuMovesSelectsGoesBackAndReopensAtTheLastOptionChosen() throws Exception {
    Phone phone = Phone.start();
    phone.type("apple");
    phone.key(-6);
    assertEquals(10, phone.canvas.screenState);
    assertEquals("Font size;Get full version;Get more dictionaries;Share this app;About;Quit;",
        items(menu(phone)));
    // From selection 1 these keys go to 2, then 3, then back to 2.
    phone.key(-2);
    phone.key(-2);
    phone.key(-1);
    assertEquals(2, menu(phone).getSelected());
    phone.key(-7);
    assertEquals(1, phone.canvas.screenState);
    assertEquals("apple", phone.canvas.searchResults.getQuery());

    phone.choose(4);
    assertEquals(11, phone.canvas.screenState);
    assertTrue(phone.dialogText().startsWith("This is easy."));
    phone.key(-6);
    assertEquals(10, phone.canvas.screenState);
    phone.key(-7);
    phone.key(-6);
    // Reopening the menu selects item 4, the last one chosen, not item 1.
    assertEquals(4, menu(phone).getSelected());
  }

  @Test
  public void aFontSizeChangesTheFontsAndRowsAndIsKeptAfterARestart() throws Exception {
    Phone phone = Phone.start();
    int smallRows = ((Integer) phone.field("rowHeight")).intValue();
    phone.choose(1);
    assertEquals(20, phone.canvas.screenState);
    assertEquals("Very small;Small;Medium;Large;Very large;", items(menu(phone)));
    assertEquals(1, menu(phone).getSelected());
    phone.key(-2);
    phone.key(-2);
    phone.key(-2);
    // Three downs from "Very small" reach "Large", the fourth item, which is stored as fontSize 3.
    phone.key(-5);
    assertEquals(10, phone.canvas.screenState);
    assertEquals(3, phone.canvas.fontSize);
    int largeRows = ((Integer) phone.field("rowHeight")).intValue();
    assertTrue(largeRows > smallRows);

    phone = Phone.restart();
    assertEquals(3, phone.canvas.fontSize);
    assertEquals(largeRows, ((Integer) phone.field("rowHeight")).intValue());
    phone.choose(1);
    // The font page opens at fontSize + 1, here 4.
    assertEquals(4, menu(phone).getSelected());
    phone.key(-7);
    for (int i = 0; i < 6; i++) {
      phone.key(-2);
    }
    assertEquals(6, menu(phone).getSelected());
    // At the sixth and last item, handleKey has scrolled so the selection sits on the bottom row,
    // with firstVisible equal to 6 minus visibleRows.
    assertEquals(6 - MenuPage.visibleRows, menu(phone).getFirstVisible());
    assertTrue(MenuPage.visibleRows < 6);
  }

  @Test
  public void getMoreDictionariesAsksTheHostAndShowsTheAddressWhereTheHostFails()
      throws Exception {
    Phone phone = Phone.start();
    final MicroEmulator host = MIDletBridge.getMicroEmulator();
    final Vector requests = new Vector();
    final boolean[] fail = {false};
    // The proxy records each platformRequest argument and throws when fail[0] is set. Every other
    // call, and every request that does not throw, goes on to the real emulator.
    MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(
        MicroEmulator.class.getClassLoader(), new Class[] {MicroEmulator.class},
        (proxy, method, args) -> {
          if (method.getName().equals("platformRequest")) {
            requests.addElement(args[0]);
            if (fail[0]) {
              throw new IllegalStateException("no browser");
            }
          }
          return method.invoke(host, args);
        }));
    try {
      phone.choose(3);
      assertEquals("http://www.words-app.example", requests.elementAt(0));
      assertEquals(10, phone.canvas.screenState);

      fail[0] = true;
      // The selection is still on the third item, so -5 asks again, and the failed request brings
      // up the dialog with the address.
      phone.key(-5);
      assertEquals(2, requests.size());
      assertEquals(40, phone.canvas.screenState);
      assertTrue(phone.dialogText().startsWith("Please visit"));
      phone.key(-7);
      assertEquals(10, phone.canvas.screenState);
    } finally {
      // The real emulator is put back even when an assertion fails, so later tests do not see the
      // proxy.
      MIDletBridge.setMicroEmulator(host);
    }
  }

  @Test
  public void aboutScrollsByLinesOrByWrappingPagesAndGoesBackToTheMenu() throws Exception {
    Phone phone = Phone.start();
    phone.choose(5);
    assertEquals(40, phone.canvas.screenState);
    EntryPage about = (EntryPage) phone.field("dialog");
    assertTrue(about.getText().startsWith("WordApp"));
    assertTrue(about.getText().indexOf("Terms of use:") > 0);
    phone.key(-1);
    assertEquals(0, about.getFirstLine());
    phone.key(-2);
    phone.key(-2);
    phone.key(-1);
    assertEquals(1, about.getFirstLine());

    EntryPage.pagedScroll = true;
    try {
      phone.key(-2);
      assertEquals(1 + about.getVisibleLines(), about.getFirstLine());
      about.setFirstLine(0);
      // In paged mode, up from the top wraps to the last page, which starts at a multiple of the
      // page size and reaches the end.
      phone.key(-1);
      int lastPage = about.getFirstLine();
      assertEquals(0, lastPage % about.getVisibleLines());
      assertTrue(lastPage + about.getVisibleLines() >= about.getLineCount());
      phone.key(-2);
      assertEquals(0, about.getFirstLine());
    } finally {
      // pagedScroll is static, so it is reset for the other tests.
      EntryPage.pagedScroll = false;
    }
    phone.key(-7);
    assertEquals(10, phone.canvas.screenState);
  }

  @Test
  public void quitSavesTheSettingsAndEndsTheMidlet() throws Exception {
    Phone phone = Phone.start();
    phone.choose(6);
    assertNotSame(phone.midlet, MIDletBridge.getCurrentMIDlet());

    phone = Phone.restart();
    // Quit saved its position in the menu.
    assertEquals(6, phone.canvas.lastMenuItem);
  }

  @Test
  public void theSettingsComeBackAfterARestart() throws Exception {
    Phone phone = Phone.start();
    assertEquals(1, phone.canvas.launchCount);
    assertEquals(0, phone.canvas.timeStamp);
    phone.type("a");
    int credits = DictionaryCanvas.credits;
    String seed = phone.canvas.passwordSeed;

    phone = Phone.restart();
    assertEquals(1, phone.canvas.screenState);
    // Each launch adds one to launchCount, and the restart opens straight on the search screen.
    assertEquals(2, phone.canvas.launchCount);
    assertEquals(credits, DictionaryCanvas.credits);
    assertEquals(seed, phone.canvas.passwordSeed);
    // save marks the record with dataVersion, so load brings back the same number.
    assertEquals(phone.canvas.dataVersion, phone.canvas.storedVersion);
    assertTrue(phone.canvas.timeStamp > 0);
  }
}
