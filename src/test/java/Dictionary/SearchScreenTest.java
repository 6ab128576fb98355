/*
 * Checks the search screen through Phone: the terms shown first, results for typed letters, keypad
 * multi-tap entry, the delete keys, scrolling with a held key and the search text box. Results are
 * read from the first visible line, with dividers shown as "--".
 */
package Dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class SearchScreenTest {

  @Test
  public void startShowsTheTermsThenTheSearchScreenAndAResumeRelaysTheSameCanvas()
      throws Exception {
    Phone phone = Phone.firstStart("+447700900123");
    assertEquals(0, phone.canvas.screenState);
    assertEquals(HelpItem.termsText, phone.dialogText());
    assertNull(phone.canvas.searchResults);
    phone.key(-5);
    assertEquals(1, phone.canvas.screenState);
    assertEquals("", phone.canvas.searchResults.getQuery());
    assertEquals("", phone.results());

    // After a pause and resume the same canvas is shown, and the empty query now lists entries
    // from able onward.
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
    // Matching ignores case, and the list starts at house, the first match, rather than at entries
    // above it.
    assertTrue(results, results.startsWith("house\nn: a building"));
    assertTrue(results, results.indexOf("--\nhousehold\n") > 0);

    // Not every extra letter is taken: the query keeps its start, HoUse, and stays under 30
    // characters.
    phone.type("sessssssssssssssssssssssssssssss");
    String query = phone.canvas.searchResults.getQuery();
    assertTrue(query, query.startsWith("HoUse") && query.length() < 30);
  }

  @Test
  public void keypadKeysCycleTheirLettersAndTheLetterIsTakenAfterAPause() throws Exception {
    Phone phone = Phone.start();
    // Three presses of 4 give i, but the search waits for the pause, so the results stay empty
    // until after the one-second sleep.
    phone.type("444");
    assertEquals("i", phone.canvas.searchResults.getQuery());
    assertEquals("", phone.results());
    Thread.sleep(1000);
    assertTrue(phone.results().startsWith("ice\n"));

    phone.type("9999999");
    assertEquals("iw", phone.canvas.searchResults.getQuery());
    // A different key takes the pending letter at once: 6 adds m straight after w without a pause,
    // and # adds a space.
    phone.type("6");
    assertEquals("iwm", phone.canvas.searchResults.getQuery());
    phone.type("#");
    assertEquals("iwm ", phone.canvas.searchResults.getQuery());
  }

  @Test
  public void eachDeleteKeyRemovesTheLastLetterAndTheReleaseRefreshes() throws Exception {
    Phone phone = Phone.start();
    phone.type("hz");
    // Only the press is sent here. It already removes z from the query, but the results are not
    // searched again until the release brings the list for h.
    phone.canvas.keyPressed(-7);
    assertEquals("h", phone.canvas.searchResults.getQuery());
    assertTrue(phone.results().startsWith("ice\n"));
    phone.canvas.keyReleased(-7);
    assertTrue(phone.results().startsWith("happy\n"));

    phone.type("zzzz");
    // Each of these four codes deletes one letter, taking zzzz back to h.
    int[] deleteKeys = {42, -8, 8, -3};
    for (int i = 0; i < deleteKeys.length; i++) {
      phone.key(deleteKeys[i]);
    }
    assertEquals("h", phone.canvas.searchResults.getQuery());
  }

  @Test
  public void upAndDownScrollTheResultsAndAHeldKeyRepeats() throws Exception {
    Phone phone = Phone.start();
    phone.type("a");
    phone.key(-2);
    phone.key(-2);
    assertEquals(2, phone.canvas.searchResults.getFirstLine());
    phone.key(-1);
    assertEquals(1, phone.canvas.searchResults.getFirstLine());

    Thread.sleep(50);
    phone.canvas.keyPressed(-2);
    Thread.sleep(700);
    phone.canvas.keyReleased(-2);
    int held = phone.canvas.searchResults.getFirstLine();
    assertTrue("held down: " + held, held > 3);
    Thread.sleep(300);
    assertEquals(held, phone.canvas.searchResults.getFirstLine());
  }

  @Test
  public void theSearchTextBoxSetsTheQueryOnOkAndOnBack() throws Exception {
    Phone phone = Phone.start();
    phone.canvas.openSearch();
    TextBox box = phone.textBox();
    assertEquals("Search for:", box.getTitle());
    // Spaces on both sides are trimmed, whether the box is closed with Ok or with Back.
    box.setString("  Water ");
    phone.canvas.commandAction((Command) phone.field("okCommand"), box);
    phone.waitFor(phone.canvas);
    assertEquals("Water", phone.canvas.searchResults.getQuery());
    assertTrue(phone.results().startsWith("water\n"));

    phone.canvas.openSearch();
    box = phone.textBox();
    box.setString(" Zebra  ");
    phone.canvas.commandAction((Command) phone.field("backCommand"), box);
    phone.waitFor(phone.canvas);
    assertEquals("Zebra", phone.canvas.searchResults.getQuery());
    assertTrue(phone.results().startsWith("zebra\n"));
  }
}
