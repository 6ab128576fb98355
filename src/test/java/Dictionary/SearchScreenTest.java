package Dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchScreenTest {

  @Test
  public void startShowsTheSearchScreenAndAResumeRelaysTheSameCanvas() throws Exception {
    Phone phone = Phone.start();
    assertEquals(1, phone.canvas.screenState);
    assertEquals("", phone.canvas.searchResults.getQuery());
    assertEquals("", phone.results());

    phone.pauseAndResume();
    assertSame(phone.canvas, phone.shown());
    assertTrue(phone.results().startsWith("able\n"));
  }

  @Test
  public void typedLettersShowTheEntriesFromTheFirstHeadwordNotBelowThem() throws Exception {
    Phone phone = Phone.start();
    phone.type("HoU");
    assertEquals("HoU", phone.canvas.searchResults.getQuery());
    String results = phone.results();
    assertTrue(results, results.startsWith("house\nn: a building"));
    assertTrue(results, results.indexOf("--\nhousehold\n") > 0);
  }
}
