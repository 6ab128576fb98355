/*
 * Checks the purchase flow with a SIM. Menu row 2 opens the offer dialog in state 100, and its
 * wording, short code and price follow the country of the SMS centre passed to Phone.start. Ok on
 * the offer tries to send the order, a password request kept over a restart brings a password
 * prompt, and a tap on the credits bar opens the offer.
 */
package Dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.CreditsPanel;

public class PurchaseTest {

  /**
   * Each offer starts the MIDlet afresh with the given SMS centre, and the helper checks that -7
   * closes the offer back to the search screen, state 1.
   */
  private static String offer(String smsc) throws Exception {
    Phone phone = Phone.start(smsc);
    phone.choose(2);
    assertEquals(100, phone.canvas.screenState);
    String text = phone.dialogText();
    phone.key(-7);
    assertEquals(1, phone.canvas.screenState);
    return text;
  }

  @Test
  public void thePurchaseDialogShowsTheOfferOfTheSimsCountry() throws Exception {
    String unlock = "Unlock unlimited version by sending sms 'WORDS' to ";
    assertTrue(offer("+447700900123").startsWith(unlock + "00012 price GBP 1.50?"));
    assertTrue(offer("+447700900123").indexOf("Service promoted by:") > 0);
    assertTrue(offer("+12025550100").indexOf("Cost is USD 2.99. ") > 0);
    assertTrue(offer("+14165550100").indexOf("Supported Carriers Include") > 0);
    assertTrue(offer("+33612345678").endsWith("+330000000000"));
    String brazil = offer("+5511987654321");
    assertTrue(brazil.indexOf("'PALAVRAS' para o n\u00famero 00014") > 0);
    assertTrue(brazil.endsWith("Suporte:\u00b6help@words-app.example"));
    assertTrue(offer("+51912345678").endsWith("Soporte:\u00b6help@words-app.example"));
    assertEquals(unlock + "00026 price USD 3.00?\u00b6\u00b6Click 'Yes' to continue.",
        offer("+4915112345678"));
  }

  @Test
  public void yesSendsTheOrderWhichFailsWithoutAnSmsNetwork() throws Exception {
    Phone phone = Phone.start();
    phone.choose(2);
    // Ok answers the offer. Without an SMS network the send fails, so the error text replaces the
    // offer in state 100 and the full version stays locked.
    phone.key(-5);
    assertEquals(100, phone.canvas.screenState);
    assertTrue(phone.dialogText().startsWith("Could not send the message."));
    assertFalse(phone.canvas.fullVersion);
    phone.key(-7);
    assertEquals(1, phone.canvas.screenState);
  }

  @Test
  public void aStoredPasswordRequestAsksForThePasswordAtStartAndRefusesAWrongOne()
      throws Exception {
    Phone phone = Phone.start();
    phone.canvas.passwordRequired = true;
    phone.choose(6);
    // The restart keeps stored data, so the next start opens state 104 and quotes the password
    // seed in the SMS text it asks the user to send.
    phone = Phone.restart();
    assertEquals(104, phone.canvas.screenState);
    assertTrue(phone.dialogText().startsWith("Please retype the password now"));
    assertTrue(phone.dialogText().indexOf(
        "'WORDS " + phone.canvas.passwordSeed + "' (without quotes) to number 00012") > 0);

    phone.key(-5);
    TextBox box = phone.textBox();
    assertEquals("Password", box.getTitle());
    // An empty password sent with the Ok command is refused, and the full version stays off.
    box.setString("");
    phone.canvas.commandAction((Command) phone.field("okCommand"), box);
    phone.waitFor(phone.canvas);
    assertEquals(104, phone.canvas.screenState);
    assertTrue(phone.dialogText().startsWith("WRONG PASSWORD"));
    assertFalse(phone.canvas.fullVersion);

    phone.key(-7);
    assertEquals(1, phone.canvas.screenState);
  }

  @Test
  public void theCreditsBarShowsTheSearchesLeftAndATapOnItOpensThePurchase() throws Exception {
    Phone phone = Phone.start();
    CreditsPanel bar = (CreditsPanel) phone.field("creditsBar");
    // Pixels across the bar's middle row are compared before and after one search, so any redraw
    // of the searches-left count makes the test pass.
    int y = bar.getY() + bar.getHeight() / 2;
    int[] before = new int[phone.canvas.screenWidth];
    for (int x = 0; x < before.length; x++) {
      before[x] = phone.pixel(x, y);
    }
    phone.type("a");
    boolean changed = false;
    for (int x = 0; x < before.length; x++) {
      changed |= before[x] != phone.pixel(x, y);
    }
    assertTrue(changed);

    phone.tap(10, y);
    assertEquals(100, phone.canvas.screenState);
    assertTrue(phone.dialogText().startsWith("Unlock unlimited version"));
  }
}
