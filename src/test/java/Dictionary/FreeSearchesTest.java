/*
 * Checks that each new search takes one of the 20 starting credits and that reminders appear at
 * 15, 10 and 5 credits left. With none left, typing shows screen 100 and keeps the query empty.
 */
package Dictionary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FreeSearchesTest {

  @Test
  public void eachNewSearchCostsACreditWithRemindersAt15And10And5AndNoneLeftAt0()
      throws Exception {
    Phone phone = Phone.start();
    assertEquals(20, DictionaryCanvas.credits);
    phone.type("ab");
    assertEquals(19, DictionaryCanvas.credits);
    phone.key(-7);
    // Going back with -7 costs no credit.
    assertEquals(19, DictionaryCanvas.credits);

    for (int left = 19; left > 0; left--) {
      phone.key(-7);
      assertEquals(1, phone.canvas.screenState);
      phone.type("a");
      assertEquals(left - 1, DictionaryCanvas.credits);
      phone.key(-7);
      boolean reminder = left - 1 == 15 || left - 1 == 10 || left - 1 == 5;
      // State 100 is the reminder here, and one more -7 dismisses it before the next round.
      assertEquals("at " + (left - 1), reminder ? 100 : 1, phone.canvas.screenState);
      if (reminder) {
        phone.key(-7);
      }
    }

    phone.type("a");
    assertEquals(100, phone.canvas.screenState);
    assertEquals("", phone.canvas.searchResults.getQuery());
    assertEquals(0, DictionaryCanvas.credits);
  }
}
