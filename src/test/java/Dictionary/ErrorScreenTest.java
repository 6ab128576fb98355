package Dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Alone in its MicroEmulator: the search field that a canvas's cursor blink draws goes to the
 * back buffer of the newest canvas.
 */
public class ErrorScreenTest {

  @Test
  public void theErrorScreenStaysWhateverComesAfterIt() throws Exception {
    Phone phone = Phone.start();
    Thread.sleep(100); // the cursor blink, started by Ok on the terms, is running
    phone.canvas.showError("the test's error");
    assertEquals(1000, phone.canvas.screenState);
    int title = phone.pixel(5, 5);
    assertNotEquals(0xffffff, title);
    phone.type("a");
    phone.key(-6);
    Thread.sleep(1200);
    assertEquals(1000, phone.canvas.screenState);
    assertEquals("", phone.canvas.searchResults.getQuery());
    assertEquals(title, phone.pixel(5, 5));
  }
}
