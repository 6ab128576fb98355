/*
 * Opens the dialog of menu option 5 through Phone, resizes the screen to 240 by 320, then checks
 * that the canvas, the dialog, the wrap width of SearchResults and the keyboard button take the
 * new size while the dialog text and the typed query's results survive.
 */
package Dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TouchButton;

public class SizeChangeTest {

  @Test
  public void aSizeChangeRelaysTheScreenTheOpenDialogAndTheResults() throws Exception {
    Phone phone = Phone.start();
    phone.type("b");
    phone.choose(5);
    assertEquals(40, phone.canvas.screenState);
    EntryPage about = (EntryPage) phone.field("dialog");

    Phone.resize(240, 320);
    assertEquals(240, phone.canvas.screenWidth);
    assertEquals(320, phone.canvas.screenHeight);
    EntryPage relaid = (EntryPage) phone.field("dialog");
    assertEquals(about.getText(), relaid.getText());
    // The relaid dialog keeps its text but shows more lines on the taller screen.
    assertTrue(relaid.getVisibleLines() > about.getVisibleLines());
    assertEquals(240, SearchResults.lineWidth);

    phone.key(-7);
    phone.key(-7);
    assertEquals(1, phone.canvas.screenState);
    // Lookup begins at the first headword not below the typed "b", so the lines shown start with
    // that headword.
    assertTrue(phone.results().startsWith("book\n"));
    TouchButton keyboardButton = (TouchButton) phone.field("keyboardButton");
    assertEquals(240 - 60 - 3, keyboardButton.getX());
  }
}
