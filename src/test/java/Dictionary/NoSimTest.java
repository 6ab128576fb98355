/*
 * Starts the MIDlet with no SIM, since Phone.start(null) clears the SMS centre property, and
 * checks what that takes away: there are no free-search credits and no credits-bar image, a typed
 * letter gets a dialog asking for the SIM instead of a search, and the menu has five items whose
 * rows still open their own options.
 */
package Dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import unnamed.CreditsPanel;

public class NoSimTest {

  @Test
  public void withoutASimTheFreeSearchesAreGoneAndThePurchaseAsksForTheSim() throws Exception {
    Phone phone = Phone.start(null);
    assertEquals(0, DictionaryCanvas.credits);
    assertNull(((CreditsPanel) phone.field("creditsBar")).getImage());

    phone.type("a");
    assertEquals("Please enter your SIM card to get full version.", phone.dialogText());
    assertEquals("", phone.canvas.searchResults.getQuery());
    phone.key(-7);
    assertEquals(1, phone.canvas.screenState);
  }

  @Test
  public void theMenuWithoutTheFullVersionItemStillOpensTheOptionChosen() throws Exception {
    Phone phone = Phone.start(null);
    phone.key(-6);
    MenuPage menu = (MenuPage) ((Vector) phone.field("pageStack")).lastElement();
    assertEquals(5, menu.getItemCount());
    assertEquals("Get more dictionaries", ((HelpItem) menu.getItems().elementAt(1)).getText());
    phone.key(-7);
    phone.choose(4);
    assertEquals(40, phone.canvas.screenState);
    assertEquals("WordApp", phone.dialogText().substring(0, 7));
  }
}
