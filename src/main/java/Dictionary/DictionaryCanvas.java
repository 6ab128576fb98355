/*
 * Renders and drives a dictionary lookup app on a MIDP canvas. Every screen is drawn into an
 * off-screen back buffer through bufferGraphics, and paint() only copies that image, shifted by
 * slideOffset while a slide transition runs. Key, pointer and TextBox command events are
 * normalized and routed by screenState to handlers that change a SearchResults, the MenuPage on
 * top of pageStack or the current EntryPage dialog, redraw it, and then call setScreenState or
 * repaint. Each draw method records paintMode, and the pointer handlers read that value to decide
 * what a touch means. A worker thread, started whenever the search screen is entered, blinks the
 * text cursor, commits multi-tap characters after a pause and runs fling scrolling; it ends once
 * runState becomes 2. A static credit count is spent one per new search, and when it runs out an
 * SMS purchase is offered, after which a password derived from passwordSeed unlocks the full
 * version.
 */
package Dictionary;

import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import unnamed.CreditsPanel;
import unnamed.SelectionOverlay;
import unnamed.TouchButton;

/**
 * Runnable is the body of the worker thread (cursor blink, multi-tap timeout, fling), and
 * CommandListener receives the Ok/Back commands of the search and password TextBoxes.
 */
public final class DictionaryCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * When true, the Reverse menu item is dropped and menu indices shift by one, no reverse button
     * is built, and results are drawn with grey word-class prefixes and orange bold lines. The
     * constructor sets it to true before any layout is computed.
     */
    public boolean keyboardMode;

    // paragraph separator used inside dialog texts
    private static final String PILCROW = new StringBuffer().append((char) 182).toString();

    /**
     * Replaced by a fresh Thread each time the search screen is entered, because run() returns
     * once runState is 2 and a finished Thread cannot be started again.
     */
    private Thread worker = new Thread(this);

    /**
     * The run() loop exits when this is 2. The menu, the error screen and the purchase dialog set
     * it to 2, and run() resets it to 0 at start, so a newly started worker always loops.
     */
    private int runState;

    /**
     * Time of the last cursor phase change or of the last multi-tap keypress. run() measures
     * elapsed milliseconds against it: 400 or 500 ms for the blink, 800 ms to commit a tapped
     * character.
     */
    private long lastTickTime;

    // 0=cursor blinking, 1=waiting for next multi-tap press, 2=fling scrolling
    private int animState;

    /**
     * Key of the most recent multi-tap press, written by keyToText. A second press of the same key
     * inside the 800 ms window replaces the last character instead of appending one.
     */
    private int lastKeyCode;

    /**
     * Next slot in the current key's multi-tap cycle. It is reset to 0 whenever a character is
     * committed or a different key is pressed, so the next press starts at the first letter.
     */
    private int tapIndex;

    /**
     * Owning MIDlet; supplies the Display, the key-repeat thread and its repeatKey field, and
     * notifyDestroyed2 for quitting.
     */
    private DictionaryMidlet midlet;

    // 0=front screen, 1=search results, 10=menu, 11=share, 20=font size menu,
    // 40=about, 100=sms, 101=exit dialog, 104=password, 1000=error
    public int screenState;

    /**
     * Stack of MenuPage objects whose last element is the list currently shown. The menu is pushed
     * when it opens, and the font-size page is pushed above it and popped on return; every list
     * handler reads lastElement(), so the stack must not be empty on a list screen.
     */
    private Vector pageStack = new Vector();

    /**
     * Full-screen off-screen image that every draw method paints into. It is recreated whenever
     * the canvas size changes, and paint() only blits it.
     */
    private Image backBuffer;

    /**
     * Graphics of backBuffer; Painter draws through the same object once setGraphics has been
     * called with it.
     */
    private Graphics bufferGraphics;

    /**
     * Result of storage.load, forced to true when the stored data version differs from
     * dataVersion. When true, the terms dialog is shown first and timeStamp is left untouched.
     */
    private boolean showIntro;

    /**
     * Set by drawPageList, drawDialog and drawSearchResults; the pointer handlers switch on it, so
     * a touch is interpreted according to the last thing drawn.
     */
    private int paintMode; // 1=list, 4=dialog, 7=search results

    /**
     * 0 when no pointer gesture is active, 1 right after a press, then one of the region codes
     * listed in pointerPressed. keyPressed ignores every key while it is non-zero, and
     * pointerReleased sets it back to 0.
     */
    public int pointerState = 0;

    /**
     * Reference y for a drag. It is moved to the current y each time a whole row or line has been
     * scrolled, so each further step of movement scrolls one more.
     */
    private int dragStartY;

    /**
     * Set once a drag has scrolled the content, so the following release is not also treated as a
     * tap on a row.
     */
    private boolean dragged;

    /**
     * True when the SMS service centre property is missing or reading it throws;
     * showPurchaseDialog then asks for a SIM card instead of offering the SMS.
     */
    private boolean noSim = false;

    /**
     * Holds the TextBox for either search entry or password entry. commandAction tells them apart
     * by screenState (1 or 104) and sets this to null after each command.
     */
    private TextBox searchBox;

    /**
     * Both this and backCommand are handled alike in commandAction: either one applies the typed
     * text.
     */
    private Command okCommand = new Command("Ok", Command.OK, 0);

    private Command backCommand = new Command("Back", Command.BACK, 1);

    byte pageIndex;

    public byte fontSize;

    /**
     * Gates the slide animation in setScreenState; while false, every screen change is a plain
     * repaint.
     */
    boolean wasFull;

    byte viewMode;

    /**
     * Static. When false, the credits bar is hidden, the "Get full version" menu row is removed
     * (shifting later option numbers) and the keyboard button sits in the bottom corner.
     * registerFullVersion clears it.
     */
    public static boolean showExtraButtons = true;

    boolean hasFocus;

    byte fontStyle;

    byte colorTheme;

    byte languageIndex;

    byte sortOrder;

    byte inputMode;

    byte historyIndex;

    boolean soundOn;

    boolean needsRedraw;

    /**
     * When true, running out of credits no longer triggers the purchase dialog. It is set by a
     * correct password, by a successful SMS in most countries, or when dayNumber is below 40500.
     */
    boolean fullVersion;

    /**
     * Set and saved the first time the purchase dialog is shown.
     */
    boolean rated;

    /**
     * Incremented and saved each time the search TextBox is closed while typing on the canvas is
     * disabled.
     */
    byte lastLength;

    boolean rotated;

    boolean vibrationOn;

    boolean autoSearch;

    byte lastSettingsIndex;

    /**
     * Together with smsMode, routes the constructor to the password dialog (screen 104) instead of
     * the search screen.
     */
    boolean passwordRequired;

    /**
     * Set after an SMS has been sent in a country where the password arrives only after a
     * confirmation reply; the startup and wrong-password dialogs then show confirmation wording.
     */
    boolean smsMode;

    byte orientationMode;

    boolean suiteChecked;

    /**
     * Row number chosen last in the main menu. Reopening the menu presses down one time fewer than
     * this value; for example a stored 3 gives two down presses.
     */
    byte lastMenuItem;

    boolean promoShown;

    boolean helpShown;

    String lastQuery = null;

    String lastEntry = null;

    long startTimeValue;

    int totalSearches;

    int addedWords;

    byte rateReminder;

    int launchCount;

    int wordsViewed;

    int reverseCount;

    int menuOpens;

    int dialogsShown;

    int pointerCount;

    int keyCount;

    int fontChanges;

    int shareCount;

    int aboutCount;

    int purchaseAttempts;

    int passwordAttempts;

    int lastDay;

    int sessionCount;

    int storedVersion;

    /**
     * Compared with storedVersion in the constructor; a mismatch forces showIntro to true.
     */
    int dataVersion = 65;

    boolean trialExpired;

    /**
     * Day serial of first use; set from dayNumber only once, and only when no intro is pending.
     */
    int timeStamp = 0;

    int lastLaunchDay = 0;

    int usageDays = 0;

    boolean upgradePrompted;

    /**
     * Plain font for body text, sized by fontSize through TextUtil.toFontSize and rebuilt when the
     * font size changes.
     */
    private Font smallFont;

    /**
     * Bold font of the same size for the query, titles, footers and headwords; rowHeight is
     * derived from its height.
     */
    private Font largeFont;

    public int screenWidth;

    public int screenHeight;

    /**
     * Static height of the title bar and of each list row. It is at least 25: with a 16 px bold
     * font it is max(16 + 11, 25) = 27, and at fontSize 4 it is max(16 + 5 + 16/3, 25) = 26.
     */
    private static int rowHeight;

    /**
     * Height between the title and footer rows, screenHeight - 2 * rowHeight. For example 320 - 2
     * * 27 = 266, which gives MenuPage.visibleRows = 266 / 27 = 9.
     */
    private int listHeight;

    /**
     * Static day count computed once in the constructor from the current time; compared with 40500
     * to decide fullVersion and stored as timeStamp.
     */
    private static int dayNumber;

    private boolean paused = false;

    private boolean cancelled = false;

    /**
     * Text dialog currently shown (intro, info, purchase or password). Up/down keys scroll it, and
     * sizeChanged rebuilds it at the new metrics.
     */
    private EntryPage dialog;

    /**
     * Kept separate from dialog so a resize can rebuild the error screen as well.
     */
    private EntryPage errorDialog;

    /**
     * Created by handleMenuKey when the front screen is left. run(), drawMenuIcons,
     * handleSearchKey and commandAction dereference it, so they assume it already exists.
     */
    SearchResults searchResults = null;

    /**
     * Horizontal offset at which paint() blits the back buffer while a slide runs; 0 otherwise.
     */
    private int slideOffset = 0;

    private int slideState = 0; // 0=no slide, 1=forward slide, -1=backward slide

    /**
     * Given this canvas; load runs once in the constructor and save() is called after each
     * persistent change.
     */
    private Storage storage;

    /**
     * Selection overlay bound to searchResults and bufferGraphics. It is created when the search
     * screen opens, recreated after the search TextBox closes and on resize, and drawn on each
     * drag.
     */
    private SelectionOverlay searchHelper;

    /**
     * True while the selection overlay is active. Touches in the lower half then go to the
     * overlay, and drawSearchResults lets the overlay paint instead of the footer.
     */
    boolean selectionModeFlag;

    /**
     * Evaluated by the field initializer, which runs before the constructor body, so it is already
     * set when the constructor calls initSearchButton.
     */
    private final boolean touchEnabled = this.hasPointerEvents();

    /**
     * On-screen button in the lower right that opens text entry; built on touch devices only.
     */
    private TouchButton keyboardButton;

    /**
     * Top-right reverse button, built only on touch devices when keyboardMode is false. Code that
     * reads its width checks the same condition first.
     */
    private TouchButton reverseButton;

    /**
     * Credits display drawn in the untitled title bar of the search screen; hidden when
     * showExtraButtons is false.
     */
    private CreditsPanel creditsBar;

    /**
     * Pixel remainder of a drag or fling not yet turned into whole-line scrolls. drawSearchResults
     * clamps positive values to 0 before drawing.
     */
    private int dragOffset = 0;

    /**
     * Time of the last processed drag event; used with dragInterval to skip drag events that
     * arrive faster than a redraw.
     */
    private long lastDragTime = System.currentTimeMillis();

    /**
     * Average of the last three drag offsets, capped at 400. animateFling adds it to dragOffset
     * each step and moves it 5 toward zero, and a new press sets it to 0.
     */
    private int velocity = 0;

    /**
     * How long the last drag redraw took plus 5 ms. Drags closer together than this are skipped,
     * and animateFling sleeps this long between steps.
     */
    private long dragInterval = 0L;

    /**
     * The three most recent drag offsets, newest first, averaged into velocity.
     */
    private int[] dragHistory = {0, 0, 0};

    /**
     * Two capital letters chosen at first start. They are shown in the purchase instructions,
     * appended to the SMS for the US and XX codes, and passed to CodeGenerator to get the expected
     * password.
     */
    String passwordSeed = null;

    /**
     * Set after an SMS that needs a confirmation reply. The wrong-password dialog then labels its
     * right button Exit, and Back on the password screen quits.
     */
    private boolean smsSent = false;

    /**
     * Width left for the query field; it is narrower by the reverse button on touch devices and by
     * icon 3 otherwise.
     */
    private int searchWidth;

    // credit counts at which the purchase dialog is offered
    private static final int[] CREDIT_WARNINGS = {5, 10, 15};

    /**
     * Raised when deleting the last query character leaves credits equal to a warning count.
     * keyReleased then shows the purchase dialog once and clears it.
     */
    private static boolean warnShown;

    /**
     * Static trial credits starting at 20. Each new non-empty search costs one, and at 0 without
     * fullVersion the purchase dialog replaces typing. sendSms reports 20 - credits as used; for
     * example credits 15 is sent as "pS5".
     */
    public static int credits = 20;

    public DictionaryCanvas(DictionaryMidlet midlet) {
        // Stored first, because registerFullVersion and the later dialogs reach the display
        // through the MIDlet.
        this.midlet = midlet;

        // full screen only where the MIDP 2.0 game API is present
        try {
            // Only the presence of the class is tested. A missing class throws, the empty catch
            // absorbs it, and the canvas stays in normal mode.
            Class.forName("javax.microedition.lcdui.game.GameCanvas");
            setFullScreenMode(true);
        } catch (Exception ex) {
        }

        selectionModeFlag = false;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Sized to the canvas as measured right after the full-screen switch; pointerPressed,
        // keyPressed and sizeChanged rebuild it if the height later differs.
        backBuffer = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = backBuffer.getGraphics();
        // Must happen before any Painter.drawField call, since Painter draws through this Graphics
        // rather than through a parameter.
        Painter.setGraphics(bufferGraphics);
        // Created before either initSearchButton call and before registerFullVersion, both of
        // which read or hide it.
        creditsBar = new StartCreditsPanel(this, screenWidth, screenHeight);
        // First placement of the keyboard button. It exists from here on, which
        // registerFullVersion needs when it repositions the button on touch devices.
        if (this.touchEnabled) {
            this.initSearchButton();
        }
        // day serial counted from 1899-12-30
        dayNumber = (int) (new Date().getTime() / 86400000L) + 25569;

        // Loads icons and texts before HelpItem.getImage is used for searchWidth and before
        // termsText is used by the intro dialog.
        HelpItem.loadResources(this);
        storage = new Storage(this);
        // The result only decides whether the terms dialog comes first; it is overridden below
        // when the stored data version differs.
        showIntro = storage.load(false);

        // get the SMS service centre
        try {
            String smsCenter;
            // A null SMSC property marks the device as having no SIM, which changes the purchase
            // dialog; otherwise the value is handed to SmsConfig.
            if ((smsCenter = System.getProperty("wireless.messaging.sms.smsc")) == null)
                noSim = true;
            else
                SmsConfig.setSmsCenter(smsCenter);
            System.out.println(SmsConfig.getCountry());
            // With no country from SmsConfig there is no price to offer, so the full version is
            // registered at once: credits become 0, extra buttons are hidden and a menu without
            // the purchase row is pushed.
            if (SmsConfig.getCountry() == null)
                registerFullVersion();
        } catch (Exception e) {
            // Any exception while reading SMS settings is treated the same as a missing service
            // centre.
            noSim = true;
        }

        if (!showExtraButtons) {
            // Hides the credits bar when the settings or registerFullVersion have turned the extra
            // buttons off.
            creditsBar.hide();
        }

        // Devices whose day serial is below 40500 get the full version without purchase.
        if (dayNumber < 40500)
            fullVersion = true;

        paused = false;
        cancelled = false;

        // Set before fonts and sizes are computed, so the layout below skips the reverse button
        // and reserves icon width instead.
        keyboardMode = true;

        // settings stored by another data version
        if (this.storedVersion != dataVersion) {
            // Settings written under another data version trigger the intro dialog again.
            showIntro = true;
        }

        // Counts launches; saved below and sent in the SMS body after "pA".
        launchCount++;

        // Generated only when no seed was loaded, so the seed the user was told to text stays the
        // same across launches.
        if (passwordSeed == null) {
            Random random = new Random(System.currentTimeMillis());
            // nextInt() % 26 lies in -25..25 and Math.abs maps it to 0..25, so each code is
            // 65..90, an uppercase letter.
            int firstCode = 65 + Math.abs(random.nextInt() % 26);
            int secondCode = 65 + Math.abs(random.nextInt() % 26);
            Letter firstLetter = new Letter(firstCode);
            Letter secondLetter = new Letter(secondCode);

            // The two Letter objects are joined through their string forms.
            passwordSeed = firstLetter + "" + secondLetter;
        }

        // Both fonts are proportional and share one size, taken from the stored fontSize through
        // TextUtil.toFontSize.
        smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                TextUtil.toFontSize(fontSize));
        largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                TextUtil.toFontSize(fontSize));
        // Same formula as in sizeChanged, pointerPressed, keyPressed and the font menu; the
        // largest size (4) uses a third of the font height instead of a fixed 6 px extra.
        if (fontSize != 4)
            rowHeight = TextUtil.max(largeFont.getHeight() + 11, 25);
        else
            rowHeight = TextUtil.max(largeFont.getHeight() + 5 + (largeFont.getHeight() / 3), 25);
        // Rebuilds the keyboard button. The reverse branch is skipped here because keyboardMode
        // was just set to true.
        if (this.touchEnabled) {
            this.initSearchButton();
            if (!keyboardMode)
                this.initReverseButton();
        }
        // The query field ends before the reverse button on touch devices without keyboard mode;
        // otherwise it leaves room for the icon from HelpItem image 3.
        if (this.touchEnabled && !keyboardMode)
            searchWidth = screenWidth - 9 - reverseButton.getWidth();
        else
            searchWidth = screenWidth - 6 - HelpItem.getImage(3).getWidth();
        // Title and footer each take one rowHeight.
        listHeight = screenHeight - 2 * rowHeight;

        // Static layout values shared with EntryPage, SearchResults and MenuPage; they must be
        // refreshed wherever rowHeight or the screen size change.
        EntryPage.lineWidth = screenWidth;
        SearchResults.lineWidth = screenWidth;
        MenuPage.visibleRows = listHeight / rowHeight;

        // The nested if records the first-use day only when no intro is pending and no day has
        // been stored yet.
        if (!showIntro) // storage available
            if (timeStamp == 0)
                timeStamp = dayNumber;

        // Persists launchCount, the seed and timeStamp right away.
        storage.save();

        // Shows the current static credit count in the credits bar.
        CreditsPanel.setCredits(credits);

        // A normal start shows either the terms or the search screen; a pending password or SMS
        // confirmation shows the activation dialog instead.
        if (!passwordRequired && !smsMode) {

            if (showIntro) {
                // Terms dialog; screen 0 sends its Ok through handleMenuKey, which opens the
                // search screen.
                dialog = new EntryPage(0, "Info", null, "Ok", 0, null,
                        HelpItem.termsText, smallFont, rowHeight, listHeight);
                drawDialog(bufferGraphics, dialog);
                setScreenState(0, 0);
            } else {
                // Front screen state, so handleMenuKey(-5) below opens the search screen as if Ok
                // had been pressed.
                screenState = 0;
                drawTitleBar(bufferGraphics, 0, null, null);
                handleMenuKey(-5);
            }
        } else {

            // Index 0 keyword, 1 number, 2 price, 3 country code; the dialog wording below depends
            // on the country code.
            String[] info = getSmsInfo();

            if (smsMode) {
                // The US code adds a hint about texting the reply letter to receive the password.
                String usHint = "";
                if (info[3].equals("US")) {
                    usHint = "" + PILCROW + PILCROW
                            + "If you do not have the password already, exit this app and send sms 'Y' (without quotes) to number "
                            + info[1] + " and you will receive sms with password. ";
                }

                dialog = new EntryPage(0, "Info", null, "Input", 0, "Later",
                        "Please retype the password now to activate full (A-Z) functionality of this app forever."
                                + usHint + PILCROW + PILCROW + "Support:" + PILCROW
                                + "help@words-app.example", smallFont, rowHeight,
                        listHeight);
            } else if (!info[3].equals("US") && !info[3].equals("XX")) {
                // For countries other than US and XX, the user is told to text the keyword plus
                // the seed and gets the password right away.
                dialog = new EntryPage(0, "Info", null, "Input", 0, "Later",
                        "Please retype the password now to activate full (A-Z) functionality of this app forever."
                                + PILCROW
                                + PILCROW
                                + "If you do not have the password already, exit this app and send text message"
                                + PILCROW + "'" + info[0] + " " + passwordSeed
                                + "' (without quotes) to number " + info[1] + "." + PILCROW + PILCROW
                                + "In response you will receive sms with password immediately. One"
                                + " time price " + info[2] + "" + PILCROW + PILCROW + "Support:"
                                + PILCROW + "help@words-app.example",
                        smallFont, rowHeight, listHeight);
            } else {
                // US and XX require a confirmation reply before the password arrives; only US
                // names the reply letter.
                String reply = "";
                if (info[3].equals("US"))
                    reply = "'Y' ";
                dialog = new EntryPage(0, "Info", null, "Input", 0, "Later",
                        "Please retype the password now to activate full (A-Z) functionality of this app forever."
                                + PILCROW
                                + PILCROW
                                + "If you do not have the password already, exit this app and send text message"
                                + PILCROW
                                + "'"
                                + info[0]
                                + " "
                                + passwordSeed
                                + "' (without quotes) to number "
                                + info[1]
                                + "."
                                + PILCROW
                                + PILCROW
                                + "After replying " + reply
                                + "you will receive text message with password immediately. One time price "
                                + info[2] + "" + PILCROW + PILCROW + "Support:" + PILCROW
                                + "help@words-app.example",
                        smallFont, rowHeight, listHeight);
            }

            // The dialog is drawn before setScreenState, because that call repaints the buffer as
            // it stands.
            drawDialog(bufferGraphics, dialog);
            setScreenState(104, 0);
        }
    }

    // blinks the search cursor, redraws results after multi-tap and runs fling scrolling
    public final void run() {
        try {
            // Reset so that a worker started after the menu or a dialog set 2 keeps looping.
            runState = 0;
            lastTickTime = new Date().getTime();
            // 0 means the next phase draws the cursor, 1 means it erases it.
            int drawingProgress = 0;
            while (runState != 2) {
                // Milliseconds since the last phase change or multi-tap keypress.
                int tickDelta = (int) (new Date().getTime() - lastTickTime);
                if (animState == 0) {
                    // After 400 ms with the cursor hidden, draws a black vertical line just after
                    // the query text. For a query 40 px wide it runs at x = 50 from y 5 to
                    // rowHeight - 7, so the cursor is hidden about 400 ms and shown about 500 ms.
                    if (drawingProgress == 0 && tickDelta > 400) {
                        bufferGraphics.setColor(0);
                        int pos = 10
                                + largeFont.stringWidth(searchResults.getQuery());
                        bufferGraphics.drawLine(pos, 5, pos, rowHeight - 7);
                        repaint();
                        serviceRepaints();
                        drawingProgress = 1;
                        lastTickTime = new Date().getTime();
                    } else if (drawingProgress == 1 && tickDelta > 500) {
                        // After 500 ms the field, icons and query are repainted, and a white line
                        // at the same x removes the cursor. The field is narrower when the reverse
                        // button is shown.
                        if (this.touchEnabled && !keyboardMode) {
                            Painter.drawField(3, 3, screenWidth - 9
                                            - reverseButton.getWidth(), rowHeight - 7,
                                    16777215, 0);
                        } else {
                            Painter.drawField(3, 3, screenWidth - 6, rowHeight - 7,
                                    16777215, 0);
                        }
                        drawMenuIcons(bufferGraphics);
                        bufferGraphics.setFont(largeFont);
                        bufferGraphics.setColor(0); // black
                        bufferGraphics.drawString(searchResults.getQuery(), 10, rowHeight - 5,
                                Graphics.BOTTOM | Graphics.LEFT);
                        bufferGraphics.setColor(16777215); // white
                        int pos = 10
                                + largeFont.stringWidth(searchResults.getQuery());
                        bufferGraphics.drawLine(pos, 5, pos, rowHeight - 7);
                        repaint();
                        serviceRepaints();
                        drawingProgress = 0;
                        lastTickTime = new Date().getTime();
                    }
                } else if (animState == 1) {
                    // multi-tap timeout elapsed, accept the character
                    if (tickDelta >= 800) {
                        // 800 ms without another press commits the tapped character: redrawResults
                        // runs the lookup and animState returns to blinking.
                        redrawResults();
                        animState = 0;
                    }
                } else if (animState == 2) {
                    // Blocks this loop until the fling velocity has decayed; it then sets
                    // animState back to 0.
                    animateFling();
                }
                // 50 ms tick; the blink and multi-tap timings are therefore accurate only to about
                // 50 ms.
                Thread.sleep(50L);
            }
        } catch (InterruptedException ie) {
        }
    }

    private void redrawResults() {
        // Resetting tapIndex makes the next keypad press start a new character cycle instead of
        // continuing the committed one.
        tapIndex = 0;
        // refresh re-runs the lookup for the current query before the result lines are drawn.
        searchResults.refresh();
        drawSearchResults(bufferGraphics, searchResults);
        repaint();
        serviceRepaints();
    }

    public final void commandAction(Command command, Displayable displayable) {
        switch (screenState) {
            // Search TextBox closed; it was opened by openSearch.
            case 1: // search box
            {
                boolean callSales = false;

                if (command == okCommand || command == backCommand) {
                    // Submitting from the TextBox while typing on the canvas is disabled counts in
                    // lastLength.
                    if (!searchResults.typingEnabled) {
                        lastLength++;
                        storage.save();
                    }

                    String searchString = searchBox.getString();
                    searchString = TextUtil.normalize(searchString);
                    searchString = searchString.toLowerCase();

                    // With no credits and no full version, the purchase dialog is shown after the
                    // canvas is back, and the query stays unchanged.
                    if (credits == 0 && !fullVersion && getSmsInfo() != null)
                        callSales = true;
                    else {
                        // One credit per non-empty submission. The pre-decrement means the panel
                        // shows the new value; for example 20 becomes 19.
                        if (credits > 0 && searchBox.getString().length() > 0) {
                            CreditsPanel.setCredits(--credits);
                        }
                        // The query is taken normalized from the box. tapIndex and animState are
                        // reset so no pending multi-tap edits the new query.
                        searchResults.setQuery(TextUtil.normalize(searchBox.getString()));
                        tapIndex = 0;
                        animState = 0;
                        updateSearchField(false);
                        searchResults.refresh();
                        selectionModeFlag = false;
                        drawSearchResults(bufferGraphics, searchResults);
                        repaint();
                        serviceRepaints();
                    }
                }
                // Both branches end here, so Ok, Back and the purchase path all return to the
                // canvas.
                searchBox = null;
                midlet.display.setCurrent(midlet.canvas);
                // A fresh overlay bound to the current results and buffer is created and closed at
                // once, so selection mode is off after text entry.
                searchHelper = new SelectionOverlay(searchResults, bufferGraphics, this);
                selectionModeFlag = false;
                searchHelper.close();
                // Redraws the untitled title bar, which also draws the credits bar over the
                // results.
                drawTitleBar(bufferGraphics, 0, null, null);

                // Shown only after the canvas is current again, so the purchase dialog is drawn on
                // the visible screen.
                if (callSales)
                    showPurchaseDialog();

                repaint();
                serviceRepaints();

                break;
            }
            // Password TextBox closed on the activation screen.
            case 104: // password
            {
                if (command == okCommand || command == backCommand) {
                    CodeGenerator generator = new CodeGenerator();
                    // Input is uppercased before comparing, so "ab12" matches a generated "AB12";
                    // the expected code is derived from passwordSeed by CodeGenerator.
                    if (searchBox.getString().toUpperCase()
                            .equals(generator.generateCode(passwordSeed))) {
                        // Both activation flags are cleared and fullVersion set before saving, so
                        // the next launch starts normally.
                        passwordRequired = false;
                        smsMode = false;
                        fullVersion = true;
                        dialog = new EntryPage(0, "Info", null, "Ok", 0, null,
                                "Full version activated. Forever. Enjoy!",
                                smallFont, rowHeight, listHeight);
                        // Hides the extra buttons, zeroes credits and pushes a menu page without
                        // the purchase row.
                        registerFullVersion();
                        storage.save();
                        drawDialog(bufferGraphics, dialog);
                        // Screen 0 makes Ok on the success dialog open the search screen through
                        // handleMenuKey.
                        setScreenState(0, 0);
                    } else {
                        // Wrong password: the instructions are repeated with country-specific
                        // wording and the screen stays 104, so Input reopens the box.
                        String[] info = getSmsInfo();

                        // Countries other than US and XX get the immediate-reply wording with
                        // keyword and seed.
                        if (!info[3].equals("US") && !info[3].equals("XX")) {
                            dialog = new EntryPage(0, "Info", null, "Input", 0, "Back",
                                    "WRONG PASSWORD"
                                            + PILCROW
                                            + PILCROW
                                            + "Please exit this app and send sms"
                                            + PILCROW
                                            + "'"
                                            + info[0]
                                            + " "
                                            + passwordSeed
                                            + "' (without quotes) to number "
                                            + info[1]
                                            + "."
                                            + PILCROW
                                            + PILCROW
                                            + "In response you will receive sms with password immediately. "
                                            + "Please retype the password now to activate full (A-Z) functionality"
                                            + " of this app forever. One time price " + info[2]
                                            + "" + PILCROW + PILCROW + "Support:" + PILCROW
                                            + "help@words-app.example",
                                    smallFont, rowHeight, listHeight);
                        } else {
                            String reply = "";
                            if (info[3].equals("US"))
                                reply = "'Y' ";

                            // After the confirmation SMS the dialog explains the reply step; once
                            // smsSent is set, the right button becomes Exit.
                            if (smsMode) {
                                String backLabel = "Back";
                                if (smsSent)
                                    backLabel = "Exit";

                                dialog = new EntryPage(0, "Info", null, "Input", 0,
                                        backLabel,
                                        "WRONG PASSWORD"
                                                + PILCROW
                                                + PILCROW
                                                + "You should receive text message asking you to reply "
                                                + reply
                                                + "to confirm the transaction."
                                                + PILCROW
                                                + PILCROW
                                                + "After replying you will receive another text message with a password. Please retype the password now to activate full version."
                                                + PILCROW + PILCROW + "Support:" + PILCROW
                                                + "help@words-app.example",
                                        smallFont, rowHeight, listHeight);
                            } else {
                                dialog = new EntryPage(0, "Info", null, "Input", 0,
                                        "Back",
                                        "WRONG PASSWORD"
                                                + PILCROW
                                                + PILCROW
                                                + "Please exit this app and send sms"
                                                + PILCROW
                                                + "'"
                                                + info[0]
                                                + " "
                                                + passwordSeed
                                                + "' (without quotes) to number "
                                                + info[1]
                                                + "."
                                                + PILCROW
                                                + PILCROW
                                                + "After replying " + reply
                                                + "you will receive sms with password"
                                                + " in reponse. Please retype the password now"
                                                + " to activate full (A-Z) functionality of this"
                                                + " app forever. One time price " + info[2]
                                                + "" + PILCROW + PILCROW + "Support:" + PILCROW
                                                + "help@words-app.example",
                                        smallFont, rowHeight, listHeight);
                            }
                        }
                        // Drawn before setScreenState so the repaint shows the new text.
                        drawDialog(bufferGraphics, dialog);
                        setScreenState(104, 0);
                    }
                }
                // Cleared whatever the outcome, and the canvas shown again.
                searchBox = null;
                midlet.display.setCurrent(midlet.canvas);
                break;
            }
            default:
                break;
        }
    }

    public final void paint(Graphics g) {
        // During a backward slide the right edge of the buffer is anchored at slideOffset, so as
        // the offset grows from 0 to screenWidth the image slides in from the left. Otherwise the
        // left edge sits at slideOffset, which is 0 when not sliding and runs from screenWidth to
        // 0 for a forward slide.
        if (slideState == -1) {
            g.drawImage(backBuffer, slideOffset, 0,
                    Graphics.TOP | Graphics.RIGHT);
        } else
            g.drawImage(backBuffer, slideOffset, 0,
                    Graphics.TOP | Graphics.LEFT);
    }

    private void drawTitleBar(Graphics g, int menuIcon, String title,
                              String titleRight) {
        // The bar is composed in its own image and then copied into g, so the shortening and icon
        // placement never touch the list area.
        Image titleImage = Image.createImage(screenWidth, rowHeight);
        Graphics c = titleImage.getGraphics();

        // Titled bars get the dark gradient; the untitled bar of the search screen gets a flat
        // light fill behind the query field.
        if (title != null)
            Painter.drawGradient(c, 0, 0, screenWidth, rowHeight,
                    3027384, 525953);
        else {
            c.setColor(15198183);
            c.fillRect(0, 0, screenWidth, rowHeight);
        }

        // prepare font
        c.setColor(16777215);
        // White bold text for the title and the right-hand text.
        c.setFont(largeFont);

        if (title != null) {

            // Pilcrows used as paragraph breaks in texts are shown as '|' in a single-line title.
            title = title.replace((char) 182, '|');

            // shorten the title until it fits the screen
            int w1 = largeFont.charWidth('8');
            // Half the title width must fit within half the screen minus 5 px minus three digit
            // widths. With screenWidth 176 and an 8 px digit the limit is 88 - 5 - 24 = 59, so the
            // title may be up to about 118 px wide.
            int shortenCut = 0;
            if (largeFont.substringWidth(title, 0, title.length()) / 2 > screenWidth
                    / 2 - 5 - w1 * 3) {
                // Drops one more trailing character per pass until the text fits, stopping with at
                // least two characters left.
                while (largeFont.substringWidth(title, 0, title.length()
                        - shortenCut) / 2 > screenWidth / 2 - 5 - w1 * 3
                        && shortenCut < title.length() - 2)
                    shortenCut++;
                // If the cut would leave a trailing space, one more character is dropped so the
                // ellipsis follows a letter.
                if (title.charAt(title.length() - 2 - shortenCut) == ' ')
                    shortenCut++;

                // Keeps length - 1 - shortenCut characters and appends "...".
                title = title.substring(0, title.length() - 1 - shortenCut)
                        + "...";
            }

            c.drawString(title, screenWidth / 2, rowHeight - 7, Graphics.BOTTOM
                    | Graphics.HCENTER);
            // The icon's right edge is placed 4 px left of the centered title's left edge.
            if (menuIcon > 0)
                c.drawImage(HelpItem.getImage(menuIcon),
                        screenWidth / 2
                                - largeFont.substringWidth(title, 0,
                                title.length()) / 2 - 4, rowHeight / 2,
                        Graphics.VCENTER | Graphics.RIGHT);

        } else if (menuIcon > 0)
            c.drawImage(HelpItem.getImage(menuIcon), screenWidth / 2,
                    rowHeight / 2, Graphics.VCENTER | Graphics.HCENTER);

        if (titleRight != null) {
            // This literal string draws image 9, the same image shown centered while an SMS is
            // being sent, instead of text.
            if (titleRight.equals("hodiny"))
                c.drawImage(HelpItem.getImage(9), screenWidth - 5, rowHeight / 2 - 1,
                        Graphics.VCENTER | Graphics.RIGHT);
            else
                c.drawString(titleRight, screenWidth - 5, rowHeight - 7,
                        Graphics.BOTTOM | Graphics.RIGHT);
        }

        // draw the header graphics
        g.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Callers continue drawing with the small font.
        g.setFont(smallFont);
        // The reverse button is drawn only in the search screen's bar on touch devices without
        // keyboard mode.
        if (this.touchEnabled && screenState == 1 && !keyboardMode) {
            g.drawImage(reverseButton.getImage(),
                    reverseButton.getX(), reverseButton.getY(), 0);
        }
        // The credits bar belongs to the untitled bar, that is, the search screen.
        if (title == null && creditsBar.getImage() != null) {
            g.drawImage(creditsBar.getImage(),
                    creditsBar.getX(), creditsBar.getY(),
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawFooterBar(Graphics g, String leftLabel, int icon,
                               String rightLabel) {
        // the footer is drawn a bit taller than a regular row
        int rowHeightBackup = rowHeight;
        // The fields are shifted temporarily so the footer is 3 px shorter than a row and starts 3
        // px lower. With rowHeight 27 and listHeight 266 it spans y 296 to 320, ending exactly at
        // screenHeight. They are restored at the end, so nothing may return early.
        int listHeightBackup = listHeight;
        rowHeight -= 3;
        listHeight += 6;

        // Dark separator line on the footer's top edge.
        g.setColor(50, 50, 50);
        g.drawLine(0, rowHeight + listHeight,
                screenWidth, rowHeight + listHeight);
        Painter.drawGradient(g, 0, rowHeight + listHeight,
                screenWidth, rowHeight,
                3027384, 525953);

        // prepare font
        g.setFont(largeFont);
        g.setColor(16777215);

        if (leftLabel != null) {
            // The left label is shortened only when a right label competes for space.
            if (rightLabel != null) {
                // shorten the left label so that the labels do not overlap
                int rw = smallFont.stringWidth(rightLabel);
                int shortenCut = 0;
                // Shortens until left label + "..." + right label + 15 px fit the screen width.
                if (largeFont.stringWidth(leftLabel) + rw + 15 > screenWidth) {
                    int dotsWidth = largeFont.stringWidth("...");
                    while (largeFont.substringWidth(leftLabel, 0,
                            leftLabel.length() - shortenCut)
                            + dotsWidth + rw + 15 > screenWidth
                            && shortenCut < leftLabel.length() - 2)
                        shortenCut++;
                    // As in the title, a trailing space before the cut is dropped as well.
                    if (leftLabel.charAt(leftLabel.length() - 2
                            - shortenCut) == ' ')
                        shortenCut++;
                    leftLabel = leftLabel.substring(0, leftLabel
                            .length()
                            - 1 - shortenCut)
                            + "...";
                }
            }
            // Baseline 3 px above the screen bottom, using the shifted rowHeight and listHeight.
            g.drawString(leftLabel, 3, rowHeight + listHeight
                            + rowHeight - 3,
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        // A non-zero icon is centered, one pixel right of the middle.
        if (icon != 0) {
            g.drawImage(HelpItem.getImage(icon), screenWidth / 2 + 1,
                    rowHeight + listHeight + rowHeight / 2 - 1,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
        if (rightLabel != null) {
            g.drawString(rightLabel, screenWidth - 5, rowHeight + listHeight
                            + rowHeight - 3,
                    Graphics.BOTTOM | Graphics.RIGHT);
        }

        g.setFont(smallFont);

        // restore heights
        rowHeight = rowHeightBackup;
        // Restores the values other draw and hit-test code rely on.
        listHeight = listHeightBackup;
    }

    /**
     * Synchronized on this canvas, so calls from event callbacks and other threads do not
     * interleave their drawing.
     */
    private synchronized void drawPageList(Graphics g, MenuPage page) {

        // refresh background
        g.setColor(255, 255, 255);
        // The whole buffer is cleared because the title and footer are redrawn as well.
        g.fillRect(0, 0, screenWidth, screenHeight);

        paintMode = 1;

        int firstLineNumb = page.getFirstVisible();
        // Selection is a 1-based row number: item index i is highlighted when i + 1 equals it.
        int currentLineNumb = page.getSelected();
        Vector drawList = page.getItems();

        // clear list background
        g.setColor(255, 255, 255);
        g.fillRect(0, rowHeight, screenWidth, listHeight);

        // draw title box
        drawTitleBar(g, page.getTitleIcon(), page.getTitle(), page.getTitleRight());

        // draw selected box
        if (page.getItems().size() > 0
                && currentLineNumb - firstLineNumb > 0) {
            // Highlight box at y = (selected - first) * rowHeight, which is the row of item
            // selected - 1 below the title. For example first 0 and selected 3 highlight item
            // index 2 at y 81 with rowHeight 27; it is drawn only when that row lies after the
            // first visible one.
            g.setColor(50, 50, 50);
            g.drawRect(0, (currentLineNumb - firstLineNumb)
                            * rowHeight
                            - 1, screenWidth - 2, rowHeight + 1);

            g.setColor(3027384);
            g.fillRect(1, (currentLineNumb - firstLineNumb)
                            * rowHeight + 1 - 1, screenWidth - 3,
                    rowHeight - 1 + 1);

            g.setColor(170, 170, 170);
            g.drawLine(1, (currentLineNumb - firstLineNumb)
                            * rowHeight + rowHeight + 1, screenWidth - 1,
                    (currentLineNumb - firstLineNumb) * rowHeight
                            + rowHeight + 1);
            g.drawLine(screenWidth - 1,
                    (currentLineNumb - firstLineNumb) * rowHeight + 1,
                    screenWidth - 1, (currentLineNumb - firstLineNumb)
                            * rowHeight + rowHeight);
        }

        // draw the items
        g.setColor(0, 0, 0);
        // Narrow screens up to 210 px use tighter text margins (4 and 34 px) and icon centre x 15;
        // wider ones use 6, 38 and 16.
        if (screenWidth <= 210) {
            // Draws visibleRows + 2 rows from the first visible one, so partly visible rows are
            // filled; the footer drawn last covers the overflow.
            for (int i = firstLineNumb; i < TextUtil.min(drawList.size(),
                    firstLineNumb + MenuPage.visibleRows
                            + 2); i++)
                if (((HelpItem) drawList.elementAt(i)).getIcon() == null
                        && (((HelpItem) drawList.elementAt(i)).getIconId() < 40 || ((HelpItem) drawList
                        .elementAt(i)).getIconId() > 62)) {
                    // row without icon
                    if (i + 1 - firstLineNumb == currentLineNumb
                            - firstLineNumb) {
                        g.setColor(255, 255, 255);
                        g.drawString(((HelpItem) drawList.elementAt(i)).getText(),
                                4, (i - firstLineNumb) * rowHeight
                                        + rowHeight + rowHeight - 6,
                                Graphics.BOTTOM | Graphics.LEFT);
                        g.setColor(0, 0, 0);
                    } else {
                        g.drawString(((HelpItem) drawList.elementAt(i)).getText(),
                                4, (i - firstLineNumb) * rowHeight
                                        + rowHeight + rowHeight - 6,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    // row with icon
                    if (i + 1 - firstLineNumb == currentLineNumb
                            - firstLineNumb) {
                        g.setColor(255, 255, 255);
                        g.drawString(((HelpItem) drawList.elementAt(i)).getText(),
                                34, (i - firstLineNumb) * rowHeight
                                        + rowHeight + rowHeight - 7,
                                Graphics.BOTTOM | Graphics.LEFT);
                        g.setColor(0, 0, 0);
                    } else {
                        g.drawString(((HelpItem) drawList.elementAt(i)).getText(),
                                34, (i - firstLineNumb) * rowHeight
                                        + rowHeight + rowHeight - 7,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                    // Rows whose icon id is between 40 and 62, or that carry an icon image, use
                    // the indented layout with the icon centred in the row.
                    g.drawImage(((HelpItem) drawList.elementAt(i)).getIcon(),
                            15, (i - firstLineNumb) * rowHeight + rowHeight
                                    + rowHeight / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
        } else {
            for (int i = firstLineNumb; i < TextUtil.min(drawList.size(),
                    firstLineNumb + MenuPage.visibleRows
                            + 2); i++)
                if (((HelpItem) drawList.elementAt(i)).getIcon() == null
                        && (((HelpItem) drawList.elementAt(i)).getIconId() < 40 || ((HelpItem) drawList
                        .elementAt(i)).getIconId() > 62)) {
                    // row without icon
                    if (i + 1 - firstLineNumb == currentLineNumb
                            - firstLineNumb) {
                        g.setColor(255, 255, 255);
                        g.drawString(((HelpItem) drawList.elementAt(i)).getText(),
                                6, (i - firstLineNumb) * rowHeight
                                        + rowHeight + rowHeight - 6,
                                Graphics.BOTTOM | Graphics.LEFT);
                        g.setColor(0, 0, 0);
                    } else {
                        g.drawString(((HelpItem) drawList.elementAt(i)).getText(),
                                6, (i - firstLineNumb) * rowHeight
                                        + rowHeight + rowHeight - 6,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else {
                    // row with icon
                    if (i + 1 - firstLineNumb == currentLineNumb
                            - firstLineNumb) {
                        g.setColor(255, 255, 255);
                        g.drawString(((HelpItem) drawList.elementAt(i)).getText(),
                                38, (i - firstLineNumb) * rowHeight
                                        + rowHeight + rowHeight - 7,
                                Graphics.BOTTOM | Graphics.LEFT);
                        g.setColor(0, 0, 0);
                    } else {
                        g.drawString(((HelpItem) drawList.elementAt(i)).getText(),
                                38, (i - firstLineNumb) * rowHeight
                                        + rowHeight + rowHeight - 7,
                                Graphics.BOTTOM | Graphics.LEFT);
                    }
                    g.drawImage(((HelpItem) drawList.elementAt(i)).getIcon(),
                            16, (i - firstLineNumb) * rowHeight + rowHeight
                                    + rowHeight / 2,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
        }

        // draw scrollBar
        if (drawList.size() > MenuPage.visibleRows) {
            // The bar starts under the title and is listHeight + 3 tall, reaching down to the
            // footer top.
            drawScrollBar(g, false, rowHeight, listHeight + 3, MenuPage.visibleRows,
                    firstLineNumb, drawList.size());
        }

        // draw bottom strip
        drawFooterBar(g, page.getLeftLabel(), page.getFooterIcon(), page.getRightLabel());
    }

    public final void drawSearchResults(Graphics g, SearchResults results) {
        // Calls made while another screen is showing draw nothing, so screenState must be 1 before
        // the results are drawn.
        if (screenState != 1)
            return;

        // Marks the results layout for the pointer handlers.
        paintMode = 7;

        // results are drawn to an off-screen area one row taller than the screen
        Image displayArea = Image.createImage(screenWidth, screenHeight
                + rowHeight);
        // The area is one row taller than the screen, so content shifted up by a negative
        // dragOffset still fills the bottom. Lines start at rowHeight + 2, and the title bar drawn
        // later covers anything scrolled above it.
        Graphics c = displayArea.getGraphics();
        c.setColor(15198183);
        c.fillRect(0, rowHeight, screenWidth, screenHeight);

        c.setColor(0, 0, 0);

        int lineY = rowHeight + 2;
        // Lines come from SearchResults from getFirstLine on; those starting below the screen are
        // skipped.
        Vector entries = results.getLines();

        for (int i = results.getFirstLine(); i < entries.size(); i++) {
            if (lineY < screenHeight) {
                TextLine line = (TextLine) entries.elementAt(i);

                // a line without font is a divider
                if (line.getFont() != null) {
                    // In keyboard mode, small-font lines with a word-class prefix are drawn whole
                    // in black, then the prefix is redrawn grey on top. For "adj: big" the first
                    // four characters turn grey.
                    if (keyboardMode && line.getFont() == smallFont
                            && prefixLength(line.getText()) > 0) {
                        c.setFont(line.getFont());
                        c.drawString(line.getText(), line.getX(), lineY,
                                Graphics.TOP | Graphics.LEFT);

                        // grey out the word class prefix
                        int pt = prefixLength(line.getText());

                        c.setColor(150, 150, 150);

                        c.drawString(line.getText().substring(0, pt),
                                line.getX(), lineY,
                                Graphics.TOP | Graphics.LEFT);
                        c.setColor(0, 0, 0);
                        lineY += line.getHeight();
                    } else {
                        c.setFont(line.getFont());
                        // In keyboard mode, bold lines are drawn in orange.
                        if (keyboardMode && line.getFont() == largeFont) {
                            c.setColor(209, 82, 17); // orange
                            c.drawString(line.getText(), line.getX(), lineY,
                                    Graphics.TOP | Graphics.LEFT);
                            c.setColor(0, 0, 0);
                        } else {
                            c.drawString(line.getText(), line.getX(), lineY,
                                    Graphics.TOP | Graphics.LEFT);
                        }
                        lineY += line.getHeight();
                    }
                } else {
                    // A grey horizontal line through the middle of the divider's height.
                    c.setColor(150, 150, 150);
                    c.drawLine(0, lineY + line.getHeight() / 2, screenWidth,
                            lineY + line.getHeight() / 2);
                    c.setColor(0, 0, 0);

                    lineY += line.getHeight();
                }
            }
        }

        // draw drawing area onto the backbuffer with current offset
        if (dragOffset > 0) {
            // Positive offsets are dropped, so the content never sits below its rest position.
            dragOffset = 0;
        }
        // A negative offset moves the content up. For example dragOffset -10 places the area at y
        // -10, ending at screenHeight + rowHeight - 10.
        g.drawImage(displayArea, 0, dragOffset, Graphics.TOP
                | Graphics.LEFT);

        // draw title bar to cover slid lines
        g.setFont(smallFont);
        // Drawn after the content so lines scrolled under the title are hidden.
        drawTitleBar(g, 0, null, null);

        // draw search string
        g.setColor(255, 255, 255);
        // The query field is narrower when the reverse button is present.
        if (this.touchEnabled && !keyboardMode) {
            Painter.drawField(3, 3, screenWidth - 9 - reverseButton.getWidth(),
                    rowHeight - 7, 16777215, 0);
        } else {
            Painter.drawField(3, 3, screenWidth - 6, rowHeight - 7,
                    16777215, 0);
        }
        g.setFont(largeFont);
        g.setColor(0, 0, 0);
        // The query sits 10 px from the left, where run() also places the blinking cursor.
        g.drawString(results.getQuery(), 10, rowHeight - 5, Graphics.BOTTOM
                | Graphics.LEFT);
        drawMenuIcons(g);

        // On touch devices the keyboard button replaces the footer unless selection mode is
        // active.
        if (this.touchEnabled && !selectionModeFlag) {
            g.drawImage(keyboardButton.getImage(),
                    keyboardButton.getX(), keyboardButton.getY(), 0);
            return;
        }
        // In selection mode the overlay paints its own controls and the footer is left out.
        if (selectionModeFlag && searchHelper != null) {
            searchHelper.paint();
            return;
        }
        // Reached only without touch or when selection mode is on but no overlay exists.
        drawFooterBar(g, results.getLeftLabel(), results.getFooterIcon(), results
                .getRightLabel());
    }

    // length of a word class prefix such as "v:", "n:", "adv:" or "adj:"
    private static int prefixLength(String entry) {
        // "v:" and "n:" give 2, "adv:" and "adj:" give 4, anything else 0. A line must be longer
        // than the prefix itself, so "n:" alone gives 0.
        int pt = 0;
        if (entry.length() > 2) {
            if (entry.charAt(0) == 'v' || entry.charAt(0) == 'n') {
                if (entry.charAt(1) == ':')
                    pt = 2;
            } else if (entry.length() > 3 && entry.charAt(0) == 'a' && entry.charAt(1) == 'd'
                    && (entry.charAt(2) == 'v' || entry.charAt(2) == 'j')
                    && entry.charAt(3) == ':')
                pt = 4;
        }
        return pt;
    }

    private void drawMenuIcons(Graphics g) {
        // Only key-driven devices with reverse available show both arrow icons; image 3 and image
        // 4 swap places when the direction is reversed.
        if (!keyboardMode && !this.touchEnabled) {
            if (searchResults.isReversed()) {
                g.drawImage(HelpItem.getImage(3), screenWidth - 5,
                        rowHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
                g.drawImage(HelpItem.getImage(4), screenWidth - 5,
                        rowHeight + 3, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawImage(HelpItem.getImage(4), screenWidth - 5,
                        rowHeight / 2, Graphics.VCENTER | Graphics.RIGHT);
                g.drawImage(HelpItem.getImage(3), screenWidth - 5,
                        rowHeight + 3, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }

    private void drawDialog(Graphics g, EntryPage page) {
        // clear background
        g.setColor(255, 255, 255);
        // The whole buffer is cleared because title, footer and text are all redrawn.
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Marks the dialog layout for the pointer handlers.
        paintMode = 4;

        // draw title box
        drawTitleBar(g, page.getTitleIcon(), page.getTitle(), page.getTitleRight());

        // draw bottom strip
        drawFooterBar(g, page.getLeftLabel(), page.getFooterIcon(), page.getRightLabel());

        // draw entries
        int rh = page.getLineHeight();
        // Index of the first displayed line; scrolling changes it.
        int firstI = page.getFirstLine();
        String pd = page.getText();

        // Character offsets of line boundaries in the text. A line starts one character after its
        // offset, so the separator is skipped; line types are read at index i + 1.
        Vector lineOffset = page.getLineOffsets();
        Vector lineTypes = page.getLineStyles();
        int lineNumb = page.getLineCount();
        // Lines are centred vertically on the middle of the dialog's text area.
        int centerY = page.getTop() + page.getHeight() / 2;

        // On the first page the count is limited by the text length; later pages draw a full page,
        // and the i < lineNumb check skips lines past the end.
        int rn;
        if (firstI == 0)
            rn = TextUtil.min(lineNumb, page.getVisibleLines());
        else
            rn = page.getVisibleLines();

        g.setColor(255, 255, 255);
        // Clears the text area between title and footer before the lines are drawn.
        g.fillRect(0, page.getTop(), screenWidth, page.getHeight());

        g.setColor(0, 0, 0);

        // if number of rows is odd
        int odd = rn % 2;
        // Line i is drawn at centerY + (-rn/2 + i - firstI) * rh - odd * (rh/2). With rn 3, rh 16
        // and centerY 150, -3/2 truncates to -1, so lines start at 126, 142 and 158 and the block
        // 126..174 is centred on 150.
        for (int i = firstI; i < firstI + rn; i++)
            if (i < lineNumb)
                switch (((Byte) lineTypes.elementAt(i + 1)).byteValue()) {
                    // Type 0 keeps the full span up to the next offset.
                    case 0:
                        g.drawSubstring(pd, 1 + ((Integer) lineOffset.elementAt(i))
                                        .intValue(),
                                ((Integer) lineOffset.elementAt(i + 1)).intValue()
                                        - ((Integer) lineOffset.elementAt(i))
                                        .intValue(), 7, centerY
                                        + (-1 * rn / 2 + i - firstI) * rh - odd
                                        * (rh / 2),
                                Graphics.TOP | Graphics.LEFT);
                        break;
                    // Type 1 drops the last character of the span.
                    case 1:
                        g.drawSubstring(pd, 1 + ((Integer) lineOffset.elementAt(i))
                                        .intValue(),
                                ((Integer) lineOffset.elementAt(i + 1)).intValue()
                                        - ((Integer) lineOffset.elementAt(i))
                                        .intValue() - 1,
                                7, centerY
                                        + (-1 * rn / 2 + i - firstI) * rh - odd
                                        * (rh / 2), Graphics.TOP | Graphics.LEFT);
                        break;
                    // Type 2 drops the last character like type 1, and a line equal to one of the
                    // two fixed site strings is drawn blue.
                    case 2:
                        // the web address is drawn as a blue link
                        if (pd
                                .substring(
                                        1
                                                + ((Integer) lineOffset
                                                .elementAt(i))
                                                .intValue(),
                                        1
                                                + ((Integer) lineOffset
                                                .elementAt(i))
                                                .intValue()
                                                + ((Integer) lineOffset
                                                .elementAt(i + 1))
                                                .intValue()
                                                - ((Integer) lineOffset
                                                .elementAt(i))
                                                .intValue()
                                                - 1)
                                .equals("words-app.example")
                                || pd
                                .substring(
                                        1
                                                + ((Integer) lineOffset
                                                .elementAt(i))
                                                .intValue(),
                                        1
                                                + ((Integer) lineOffset
                                                .elementAt(i))
                                                .intValue()
                                                + ((Integer) lineOffset
                                                .elementAt(i + 1))
                                                .intValue()
                                                - ((Integer) lineOffset
                                                .elementAt(i))
                                                .intValue() - 1)
                                .equals("words-app.example/ovi")) {
                            g.setColor(0, 0, 255);
                            g.drawSubstring(pd, 1 + ((Integer) lineOffset
                                            .elementAt(i)).intValue(),
                                    ((Integer) lineOffset.elementAt(i + 1)).intValue()
                                            - ((Integer) lineOffset
                                            .elementAt(i)).intValue() - 1,
                                    7, centerY
                                            + (-1 * rn / 2 + i - firstI) * rh - odd
                                            * (rh / 2), Graphics.TOP
                                            | Graphics.LEFT);
                            g.setColor(0, 0, 0);
                        } else {
                            g.drawSubstring(pd, 1 + ((Integer) lineOffset
                                            .elementAt(i)).intValue(),
                                    ((Integer) lineOffset.elementAt(i + 1)).intValue()
                                            - ((Integer) lineOffset.elementAt(i))
                                            .intValue() - 1,
                                    7, centerY
                                            + (-1 * rn / 2 + i - firstI) * rh - odd
                                            * (rh / 2), Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    default:
                        break;
                }
        // Callers continue drawing with the small font.
        g.setFont(smallFont);

        if (page.getVisibleLines() < lineNumb) {
            // EntryPage.pagedScroll selects page-wise thumb sizing.
            drawScrollBar(g, EntryPage.pagedScroll, rowHeight, listHeight + 3,
                    page.getVisibleLines(), firstI, lineNumb);
        }
    }

    private void drawScrollBar(Graphics c, boolean pagedScroll, int barY,
                               int barHeight, int rowsDisplayed, int rowsStart, int rows) {
        // Nothing is drawn when everything fits.
        if (rowsDisplayed < rows) {
            // shaded track
            c.setColor(0, 0, 0);
            // Eight 1 px columns at the right edge, shaded from black to near white, form the
            // track.
            c.drawLine(screenWidth - 8, barY, screenWidth - 8, barY
                    + barHeight - 1);
            c.setColor(85, 85, 85);
            c.drawLine(screenWidth - 7, barY, screenWidth - 7, barY
                    + barHeight - 1);
            c.setColor(130, 130, 130);
            c.drawLine(screenWidth - 6, barY, screenWidth - 6, barY
                    + barHeight - 1);
            c.setColor(180, 180, 180);
            c.drawLine(screenWidth - 5, barY, screenWidth - 5, barY
                    + barHeight - 1);
            c.setColor(220, 220, 220);
            c.drawLine(screenWidth - 4, barY, screenWidth - 4, barY
                    + barHeight - 1);
            c.setColor(240, 240, 240);
            c.drawLine(screenWidth - 3, barY, screenWidth - 3, barY
                    + barHeight - 1);
            c.drawLine(screenWidth - 2, barY, screenWidth - 2, barY
                    + barHeight - 1);
            c.drawLine(screenWidth - 1, barY, screenWidth - 1, barY
                    + barHeight - 1);

            // paged scrolling counts whole pages instead of rows
            if (pagedScroll) {
                // Paged mode counts pages: rows become ceil(rows / rowsDisplayed), start becomes
                // its page index and one page is shown. For example 25 rows, 10 per page, start 10
                // gives 3 pages, page 1.
                if (rows % rowsDisplayed == 0)
                    rows = rows / rowsDisplayed;
                else
                    rows = rows / rowsDisplayed + 1;
                rowsStart = rowsStart / rowsDisplayed;
                rowsDisplayed = 1;
            }

            // actual slider
            int barTop, barThickness;
            // At the end of the content the thumb is aligned to the track bottom, so integer
            // rounding leaves no gap. With barHeight 269 and 3 pages on the last page the thumb is
            // 89 px at top offset 180, where the general formula would give 179.
            if (rowsDisplayed + rowsStart == rows) {
                barTop = barY + barHeight - rowsDisplayed * barHeight
                        / rows;
                barThickness = rowsDisplayed * barHeight / rows;
            } else {
                barTop = barY + rowsStart * barHeight / rows;
                barThickness = rowsDisplayed * barHeight / rows;
            }

            // Thumb body, 7 px wide.
            c.setColor(3027384);
            c.fillRect(screenWidth - 7, barTop, 7, barThickness);

            // Darker bottom and right edges, and lighter top and left edges drawn next, give the
            // thumb a raised look.
            c.setColor(525953);
            c.drawLine(screenWidth - 7, barTop + barThickness - 1,
                    screenWidth - 7, barTop + barThickness - 1);
            c.drawLine(screenWidth - 1, barTop, screenWidth - 1, barTop
                    + barThickness - 1);

            c.setColor(3027384);
            c.drawLine(screenWidth - 7, barTop, screenWidth - 1, barTop);
            c.drawLine(screenWidth - 7, barTop, screenWidth - 7, barTop
                    + barThickness - 1);
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Marks a press whose region is not classified yet; keyPressed ignores keys until release
        // resets it.
        pointerState = 1;
        // Writes -1000 to the MIDlet's repeatKey, the same value keyReleased writes, so a touch
        // cancels key repeat.
        midlet.repeatKey = -1000;
        // A height change, such as a rotation, is detected here as well; the buffer and layout
        // values are rebuilt before the touch is classified.
        if (getHeight() != screenHeight) {
            screenWidth = getWidth();
            screenHeight = getHeight();
            backBuffer = Image.createImage(screenWidth, screenHeight);
            bufferGraphics = backBuffer.getGraphics();

            // re-init some global vars
            if (fontSize != 4)
                rowHeight = TextUtil.max(largeFont.getHeight() + 11, 25);
            else
                rowHeight = TextUtil.max(largeFont.getHeight() + 5 + (largeFont.getHeight() / 3), 25);
            listHeight = screenHeight - 2 * rowHeight;
            EntryPage.lineWidth = screenWidth;
            SearchResults.lineWidth = screenWidth;
            MenuPage.visibleRows = listHeight / rowHeight;
        }

        // pointer states: 21=left, 22=middle, 23=right button, 24=list, 26=title bar
        switch (paintMode) {
            // List screen: footer zones, then row taps.
            case 1: { // list page
                MenuPage page = (MenuPage) pageStack.lastElement();
                // bottom button panel
                if (y > rowHeight + listHeight - 3) {
                    // Without a footer icon the footer splits in halves. With one, the middle 16
                    // px around the centre is the centre button and the sides are the soft keys.
                    if (page.getFooterIcon() == 0) {
                        if (x < screenWidth / 2) {
                            pointerState = 21;
                            return;
                        }
                        pointerState = 23;
                        return;
                    }
                    if (x < screenWidth / 2 - 8) {
                        pointerState = 21;
                        return;
                    }
                    if (x > screenWidth / 2 + 8) {
                        pointerState = 23;
                        return;
                    }
                    pointerState = 22;
                    return;
                }
                // Only rows that contain items count. The tapped row becomes selected and is
                // redrawn at once, but its action waits for release. For example with rowHeight 27
                // and first visible 2, y 60 selects row 2 + 60/27 = 4.
                if (y >= rowHeight
                        && (page.getItemCount() - page.getFirstVisible()) * rowHeight
                        + rowHeight - 1 > y) {
                    pointerState = 24;
                    dragStartY = y;
                    dragged = false;
                    page.select(page.getFirstVisible() + (y / rowHeight));
                    drawPageList(bufferGraphics, page);
                    repaint();
                    serviceRepaints();
                    return;
                }
                break;
            }
            // Dialog screen: the footer splits in halves, and a touch anywhere else starts a drag.
            case 4: { // text dialog
                if (y > rowHeight + listHeight - 3) {
                    if (x < screenWidth / 2) {
                        pointerState = 21;
                        return;
                    }
                    pointerState = 23;
                    return;
                }
                pointerState = 24;
                dragStartY = y;
                return;
            }
            case 7: { // results
                // In selection mode the lower half goes to the overlay, the reverse button still
                // works, and taps well above the overlay close selection mode.
                if (selectionModeFlag) {
                    if (y > screenHeight / 2) {
                        searchHelper.pointerPressed(x, y);
                        return;
                    }
                    if (!this.keyboardMode
                            && reverseButton.contains(x, y)) {
                        reverseButton.press();
                        return;
                    }
                    // The limit is the overlay height plus half its menu height, measured from the
                    // bottom.
                    if (y < screenHeight - searchHelper.getHeight()
                            - searchHelper.getMenuHeight() / 2) {
                        searchHelper.setActive(false);
                        selectionModeFlag = false;
                        drawSearchResults(bufferGraphics, searchResults);
                        repaint();
                        serviceRepaints();
                        return;
                    }
                    break;
                }

                // Setting velocity to 0 ends a running fling at its next step.
                velocity = 0;

                // Without touch support the footer has soft keys left and right and a centre zone
                // 48 px wide.
                if ((y > rowHeight + listHeight - 3) && !this.touchEnabled) {
                    if (x < screenWidth / 2 - 24) {
                        pointerState = 21;
                        return;
                    }
                    if (x > screenWidth / 2 + 24) {
                        pointerState = 23;
                        return;
                    }
                    pointerState = 22;
                    return;
                }
                // The credits bar takes taps only while extra buttons are shown.
                if (showExtraButtons
                        && creditsBar.contains(x, y)) {
                    creditsBar.press();
                    return;
                }
                // The keyboard button activates itself when canvas typing is enabled; otherwise it
                // opens the TextBox.
                if (keyboardButton.contains(x, y)) {
                    if (searchResults.typingEnabled) {
                        keyboardButton.press();
                        return;
                    }
                    openSearch();
                    return;
                }
                if (!this.keyboardMode
                        && reverseButton.contains(x, y)) {
                    reverseButton.press();
                    return;
                }
                // Below the title a touch starts a drag or tap on the results; pointerReleased
                // decides what it was.
                if (y > rowHeight) { // tapping on the list
                    pointerState = 24;
                    dragStartY = y;
                    return;
                }
                // Title-bar taps are resolved on release: selection mode or the TextBox.
                pointerState = 26; // tapping on the title bar
                break;
            }
            default:
                break;
        }
    }

    protected final void pointerDragged(int x, int y) {

        switch (paintMode) {
            case 1: { // page list
                if (pointerState == 24) {
                    MenuPage page = (MenuPage) pageStack.lastElement();
                    // Moving down by more than a row shows earlier items (first visible - 1);
                    // moving up by more than a row shows later ones, up to itemCount -
                    // visibleRows. dragStartY moves each time, so every further row of movement
                    // scrolls one more.
                    if (y - dragStartY > rowHeight) {
                        dragStartY = y;
                        dragged = true;
                        if (page.getFirstVisible() > 0) {
                            page.setFirstVisible(page.getFirstVisible() - 1);
                            drawPageList(bufferGraphics, page);
                            repaint();
                        }
                    } else if (dragStartY - y > rowHeight) {
                        dragStartY = y;
                        dragged = true;
                        if (page.getFirstVisible() < page.getItemCount()
                                - MenuPage.visibleRows) {
                            page.setFirstVisible(page.getFirstVisible() + 1);
                            drawPageList(bufferGraphics, page);
                            repaint();
                        }
                    }
                    return;
                }
                break;
            }
            case 4: { // text dialog
                if (pointerState == 24) {
                    // Same stepping for dialogs, by line height, bounded by lineCount -
                    // visibleLines.
                    if (y - dragStartY > dialog.getLineHeight()) {
                        dragStartY = y;
                        if (dialog.getFirstLine() > 0) {
                            dialog.setFirstLine(dialog.getFirstLine() - 1);
                            dragged = true;
                            drawDialog(bufferGraphics, dialog);
                            repaint();
                            return;
                        }
                        break;
                    }
                    if (dragStartY - y > dialog.getLineHeight()) {
                        dragStartY = y;
                        if (dialog.getFirstLine() < dialog.getLineCount()
                                - dialog.getVisibleLines()) {
                            dragged = true;
                            dialog.setFirstLine(dialog.getFirstLine() + 1);
                            drawDialog(bufferGraphics, dialog);
                            repaint();
                            return;
                        }
                    }
                }
                break;
            }
            case 7: { // results
                // Drag events arriving before dragInterval has passed are skipped, and in
                // selection mode drags inside the overlay area do not scroll.
                if (System.currentTimeMillis() - lastDragTime > dragInterval
                        && pointerState == 24
                        && (!selectionModeFlag || y < screenHeight
                        - searchHelper.getHeight())) {

                    lastDragTime = System.currentTimeMillis();

                    // Offset since the drag start or since the last whole-line scroll.
                    dragOffset = y - dragStartY;
                    dragHistory[2] = dragHistory[1];
                    dragHistory[1] = dragHistory[0];
                    dragHistory[0] = dragOffset;

                    // For offsets 30, 20 and 10 the velocity is 20; only the positive direction is
                    // capped.
                    velocity = (dragHistory[0] + dragHistory[1] + dragHistory[2]) / 3;
                    if (velocity > 400)
                        velocity = 400;

                    // scroll by whole lines and keep the remainder as offset
                    int fontHeight = bufferGraphics.getFont()
                            .getHeight();
                    // Whole lines are scrolled using the buffer's current font height, and the
                    // remainder stays in dragOffset. For a 15 px font, an offset of 40 gives two
                    // scroll(-1) calls and 10 px remaining.
                    while (dragOffset > fontHeight) {
                        searchResults.scroll(-1); // key up
                        dragOffset -= fontHeight;
                        dragStartY = y;
                    }
                    while (dragOffset < -fontHeight) {
                        searchResults.scroll(-2); // key down
                        dragOffset += fontHeight;
                        dragStartY = y;
                    }

                    dragged = true;

                    drawSearchResults(bufferGraphics, searchResults);
                    // Drawn after the results so the overlay stays on top.
                    searchHelper.paint();
                    // Only the area above the overlay is repainted while it is active.
                    if (selectionModeFlag)
                        repaint(0, rowHeight, screenWidth, screenHeight
                                - searchHelper.getHeight());
                    else
                        repaint(0, rowHeight, screenWidth, screenHeight
                                + rowHeight);
                    dragInterval = System.currentTimeMillis()
                            - lastDragTime + 5L;
                }
                // The overlay also gets every drag while it is active, whether or not the results
                // scrolled.
                if (selectionModeFlag) {
                    searchHelper.pointerDragged(x, y);
                }
                break;
            }
            default:
                break;
        }
    }

    protected final void pointerReleased(int x, int y) {

        switch (paintMode) {
            case 1: { // page list
                // An action fires only when the release lands in the same footer zone the press
                // was classified into.
                MenuPage page = (MenuPage) pageStack.lastElement();
                if (pointerState == 21 && page.getFooterIcon() == 0
                        && y > rowHeight + listHeight - 3 && x < screenWidth / 2) {
                    // Left soft key (-6), centre (-5) and right soft key (-7) are fed through
                    // handleKey, as a hardware key would be.
                    handleKey(-6);
                } else if (pointerState == 21 && page.getFooterIcon() != 0
                        && y > rowHeight + listHeight - 3 && x < screenWidth / 2 - 8) {
                    handleKey(-6);
                } else if (pointerState == 22 && page.getFooterIcon() != 0
                        && y > rowHeight + listHeight - 3
                        && x >= screenWidth / 2 - 8 && x <= screenWidth / 2 + 8) {
                    handleKey(-5);
                } else if (pointerState == 23 && page.getFooterIcon() == 0
                        && y > rowHeight + listHeight - 3 && x > screenWidth / 2) {
                    handleKey(-7);
                } else if (pointerState == 23 && page.getFooterIcon() != 0
                        && y > rowHeight + listHeight - 3 && x > screenWidth / 2 + 8) {
                    handleKey(-7);
                } else if (pointerState == 24
                        && !dragged && y >= rowHeight
                        && x < screenWidth - (screenWidth / 7)
                        && ((page.getItemCount() - page.getFirstVisible())
                        * rowHeight + rowHeight - 1 > y)
                        && page.getSelected() == page.getFirstVisible()
                        + (y / rowHeight)
                        && page.getFooterIcon() == 0) {
                    // Also requires no drag, a release left of the rightmost seventh (the scroll
                    // bar side), a row with an item, the pressed row still selected, and no footer
                    // icon.
                    handleKey(-6); // tap without dragging selects the row
                }
                // Cleared so the next gesture starts fresh.
                dragged = false;
                break;
            }
            case 4: { // text dialog
                // Dialogs: a release in the same footer half as the press acts as that soft key.
                if (pointerState == 21 && y > rowHeight + listHeight - 3
                        && x < screenWidth / 2) {
                    handleKey(-6);
                    break;
                }
                if (pointerState == 23 && y > rowHeight + listHeight - 3
                        && x > screenWidth / 2) {
                    handleKey(-7);
                }
                break;
            }
            case 7: { // results
                // In selection mode only releases in the lower half reach the overlay, and nothing
                // else happens.
                if (selectionModeFlag) {
                    if (y > this.getHeight() / 2) {
                        searchHelper.pointerReleased();
                    }
                    break;
                }
                if (pointerState == 21 && y > rowHeight + listHeight - 3
                        && x < screenWidth / 2 - 24) {
                    handleKey(-6);
                } else if (pointerState == 22 && y > rowHeight + listHeight - 3
                        && x >= screenWidth / 2 - 24
                        && x <= screenWidth / 2 + 24) {
                    handleKey(-5);
                } else if (pointerState == 23 && y > rowHeight + listHeight - 3
                        && x > screenWidth / 2 + 24) {
                    // The release is replayed so the search screen refreshes its results, as
                    // keyReleased does for a real key.
                    handleKey(-7);
                    keyReleased(-7);
                } else if (pointerState == 26 && y < rowHeight) {
                    // A tap on the title enters selection mode when canvas typing is enabled, and
                    // opens the TextBox otherwise.
                    if (searchResults.typingEnabled) {
                        enterSelectMode();
                    } else {
                        openSearch();
                    }
                }

                dragStartY = y;
                // Every release on the results hands control to the worker. With a small velocity
                // animateFling returns at once and resets animState.
                animState = 2;
                dragged = false;
                break;
            }
            default:
                break;
        }

        // Re-enables key handling.
        pointerState = 0;
    }

    private void animateFling() {

        // Runs on the worker thread. Each step adds velocity to dragOffset and moves velocity 5
        // toward zero until it is within ±4. For velocity 20 the steps add 20, 15, 10 and 5, so 50
        // px in all; for -7 one step of -7 is taken.
        while (velocity > 4 || velocity < -4) {

            dragOffset += velocity;

            if (velocity > 4)
                velocity -= 5;
            else
                velocity += 5;
            try {
                // Steps are spaced by the last drag redraw time, so a fling runs at about the
                // speed the drag was drawn.
                Thread.sleep(dragInterval);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            // Like pointerDragged, turns the accumulated offset into whole-line scrolls and keeps
            // the remainder.
            int fontHeight = bufferGraphics.getFont().getHeight();

            while (dragOffset > fontHeight) {
                searchResults.scroll(-1); // key up
                dragOffset -= fontHeight;
            }
            while (dragOffset < -fontHeight) {
                searchResults.scroll(-2); // key down
                dragOffset += fontHeight;
            }

            drawSearchResults(bufferGraphics, searchResults);

            // Only the area below the title is repainted.
            repaint(0, rowHeight, screenWidth, screenHeight);
            serviceRepaints();
        }
        // Returns run() to cursor blinking.
        velocity = 0;
        animState = 0;
    }

    protected final void sizeChanged(int w, int h) {
        try {
            // Also rebuilds when the MIDlet signals a size change in progress, even if the size
            // looks unchanged.
            if (screenWidth != getWidth() || screenHeight != getHeight()
                    || midlet.inSizeChange) {
                screenWidth = getWidth();
                screenHeight = getHeight();
                backBuffer = Image.createImage(screenWidth, screenHeight);
                bufferGraphics = backBuffer.getGraphics();
                // Painter must follow the new buffer, or its fields would be drawn into the old
                // image.
                Painter.setGraphics(bufferGraphics);

                // re-init some global vars
                if (fontSize != 4)
                    rowHeight = TextUtil.max(largeFont.getHeight() + 11, 25);
                else
                    rowHeight = TextUtil.max(largeFont.getHeight() + 5 + (largeFont.getHeight() / 3), 25);
                listHeight = screenHeight - 2 * rowHeight;
                EntryPage.lineWidth = screenWidth;
                SearchResults.lineWidth = screenWidth;
                // Results lay out for the new list height.
                if (searchResults != null)
                    searchResults.setHeight(listHeight);
                MenuPage.visibleRows = listHeight / rowHeight;

                // Dialogs are rebuilt with the same texts and labels, because their layout is
                // fixed by the rowHeight and listHeight passed at construction.
                if (dialog != null)
                    dialog = new EntryPage(dialog.getTitleIcon(), dialog.getTitle(), dialog
                            .getTitleRight(), dialog.getLeftLabel(),
                            dialog.getFooterIcon(), dialog.getRightLabel(), dialog
                            .getText(), dialog.getFont(),
                            rowHeight, listHeight);
                if (errorDialog != null)
                    errorDialog = new EntryPage(errorDialog.getTitleIcon(), errorDialog
                            .getTitle(), errorDialog
                            .getTitleRight(), errorDialog.getLeftLabel(), errorDialog
                            .getFooterIcon(), errorDialog.getRightLabel(),
                            errorDialog.getText(), errorDialog.getFont(),
                            rowHeight, listHeight);
                // The overlay keeps a reference to the buffer Graphics, so it is recreated for the
                // new one.
                if (searchResults != null)
                    searchHelper = new SelectionOverlay(searchResults, bufferGraphics,
                            this);

                // re-init buttons
                if (searchResults != null)
                    this.initSearchButton();
                // The reverse button is rebuilt only when it is used (no keyboard mode) and the
                // search screen has been created.
                if (!keyboardMode && searchResults != null)
                    this.initReverseButton();

                if (showExtraButtons) {
                    // The credits bar is recreated for the new size, and the static credit count
                    // is shown again.
                    creditsBar = new ResizeCreditsPanel(this, screenWidth,
                            screenHeight);
                    CreditsPanel.setCredits(credits);
                }
                // On the search screen the title bar and the lookup are refreshed for the new
                // width.
                if (screenState == 1) {
                    drawTitleBar(bufferGraphics, 0, null, null);
                    if (searchResults != null)
                        searchResults.refresh();
                }
                if (searchResults != null) {
                    if (this.touchEnabled && !keyboardMode)
                        searchWidth = screenWidth - 9
                                - reverseButton.getWidth();
                    else
                        searchWidth = screenWidth - 6
                                - HelpItem.getImage(3).getWidth();
                    // Setting the same query again makes the results lay out for the new search
                    // width.
                    searchResults.setSearchWidth(searchWidth);
                    searchResults.setQuery(searchResults.getQuery());
                }

                // A simulated down then up key runs the current screen's own scroll and redraw
                // code, which brings the buffer up to date at the new size.
                this.handleKey(-2);
                this.handleKey(-1);

                repaint();
                serviceRepaints();

                // In selection mode the overlay is laid out again when typing is enabled, and
                // closed otherwise.
                if (selectionModeFlag && searchResults != null) {
                    if (searchResults.typingEnabled)
                        searchHelper.relayout();
                    else {
                        searchHelper.close();
                        selectionModeFlag = false;
                    }
                    repaint();
                    serviceRepaints();
                }
            }
        } catch (Exception e) {
        }
    }

    public final void keyReleased(int keyCode) {
        // Stops the key-repeat loop started in keyPressed.
        midlet.repeatKey = -1000;

        // map soft key codes of various handsets
        int key = keyCode;
        // On handsets where -6 reports the DOWN game action it is treated as down (-2). The other
        // codes are mapped onto this canvas's set: -6 left soft, -5 centre, -7 right soft, -11
        // delete, -1 up, -2 down.
        if (keyCode == -6) {
            try {
                if (getGameAction(keyCode) == DOWN)
                    key = -2;
            } catch (Exception e) {
            }
        }
        if (keyCode == -21)
            key = -6;
        if (keyCode == -10)
            key = -6;
        if (keyCode == -20)
            key = -5;
        if (keyCode == -22)
            key = -7;
        if (keyCode == -9999)
            key = -11;
        if (keyCode == -8)
            key = -11;
        if (keyCode == -30)
            key = -1;
        if (keyCode == -31)
            key = -2;

        // The lookup for delete keys runs on release, so holding the key only trims the query, and
        // the results are refreshed once.
        if (screenState == 1
                && (key == -11 || key == -7 || key == -3
                || key == 8 || key == 42)) {
            searchResults.refresh();
            drawSearchResults(bufferGraphics, searchResults);

            // A warning raised when deletion emptied the query is shown here, after the results
            // are drawn.
            if (warnShown) {
                showPurchaseDialog();
                warnShown = false;
            }

            repaint();
            serviceRepaints();
        }
    }

    public final void keyPressed(int keyCode) {
        // map soft key codes of various handsets
        int key = keyCode;
        // Same key mapping as keyReleased, so press and release agree on the key.
        if (keyCode == -6) {
            try {
                if (getGameAction(keyCode) == DOWN)
                    key = -2;
            } catch (Exception e) {
            }
        }
        if (keyCode == -21)
            key = -6;
        if (keyCode == -10)
            key = -6;
        if (keyCode == -20)
            key = -5;
        if (keyCode == -22)
            key = -7;
        if (keyCode == -9999)
            key = -11;
        if (keyCode == -8)
            key = -11;
        if (keyCode == -30)
            key = -1;
        if (keyCode == -31)
            key = -2;

        // Keys are ignored while a pointer gesture is in progress.
        if (pointerState == 0) {
            // Up, down and the delete keys repeat. A new repeat thread starts only when the
            // previous one has ended, and it is told the key through repeatKey.
            if (key == -1 || key == -2 || key == -11
                    || key == -7 || key == 8 || key == -3
                    || key == 42) {
                // start key repeat
                if (!midlet.thread.isAlive()) {
                    midlet.repeatKey = key;
                    midlet.thread = new Thread(midlet);
                    midlet.thread.start();
                }
                // Rotation or a size change is handled lazily here too, before the key is
                // processed.
                if (getHeight() != screenHeight) {
                    screenWidth = getWidth();
                    screenHeight = getHeight();
                    backBuffer = Image.createImage(screenWidth, screenHeight);
                    bufferGraphics = backBuffer.getGraphics();

                    // re-init some global vars
                    if (fontSize != 4)
                        rowHeight = TextUtil.max(largeFont.getHeight() + 11, 25);
                    else
                        rowHeight = TextUtil.max(largeFont.getHeight() + 5 + (largeFont.getHeight() / 3), 25);
                    listHeight = screenHeight - 2 * rowHeight;
                    EntryPage.lineWidth = screenWidth;
                    SearchResults.lineWidth = screenWidth;
                    MenuPage.visibleRows = listHeight / rowHeight;
                }
            }
            // Non-repeating keys, such as characters, go straight to the handler.
            handleKey(key);
        }
    }

    public final void handleKey(int keyCode) {

        switch (screenState) {
            // The front screen only opens the search or scrolls its dialog.
            case 0: { // front screen
                handleMenuKey(keyCode);
                break;
            }
            case 1: { // search results
                handleSearchKey(keyCode);
                break;
            }
            case 10: { // menu
                switch (keyCode) {
                    // Back from the menu pops it and returns to the search screen. A new worker is
                    // needed because opening the menu made the previous one exit, and -4 redraws
                    // the results.
                    case -11:
                    case -7:
                        pageStack.removeElementAt(pageStack.size() - 1);
                        screenState = 1;
                        worker = new Thread(this);
                        worker.start();
                        handleSearchKey(-4);
                        // Selection mode survives only when canvas typing is enabled; otherwise
                        // the overlay is closed.
                        if (selectionModeFlag) {
                            if (searchResults.typingEnabled) {
                                searchHelper.relayout();
                            } else {
                                searchHelper.close();
                                selectionModeFlag = false;
                            }
                        }
                        break;
                    case -6:
                    case -5: {
                        // The row is remembered so the next menu opening preselects it.
                        int optNumber = ((MenuPage) pageStack.lastElement()).getSelected();
                        lastMenuItem = (byte) optNumber;
                        // map the row to the full option list when items are hidden
                        if (keyboardMode)
                            optNumber++;
                        // Row numbers are mapped onto the full seven-option list. Keyboard mode
                        // removed Reverse (+1), and hidden extras removed the third option "Get
                        // full version" (+1 above 2). With both, row 2 becomes 3 and then 4, "Get
                        // more dictionaries".
                        if (!showExtraButtons && optNumber > 2)
                            optNumber++;

                        switch (optNumber) {
                            case 1: { // Reverse
                                // Toggles the direction and returns straight to the search screen
                                // with a redraw.
                                searchResults.toggleReverse();
                                pageStack.removeElementAt(pageStack.size() - 1);
                                screenState = 1;
                                worker = new Thread(this);
                                worker.start();
                                handleSearchKey(-4);
                                if (selectionModeFlag) {
                                    if (searchResults.typingEnabled) {
                                        searchHelper.relayout();
                                    } else {
                                        searchHelper.close();
                                        selectionModeFlag = false;
                                    }
                                }
                                break;
                            }
                            case 2: { // Font size
                                // Font size list; existing rows 1 to 5 map to fontSize 0 to 4.
                                pageStack.addElement(new MenuPage(0, "Font size", null,
                                        "Select", 0, "Back",
                                        new HelpItem[]{
                                                new HelpItem(0, "Very small"),
                                                new HelpItem(0, "Small"),
                                                new HelpItem(0, "Medium"),
                                                new HelpItem(0, "Large"),
                                                new HelpItem(0, "Very large")}));
                                // move to the current font size
                                if (fontSize == 1) {
                                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                                } else if (fontSize == 2) {
                                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                                } else if (fontSize == 3) {
                                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                                } else if (fontSize == 4) {
                                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                                }
                                // Slide forward (1) into the submenu.
                                drawPageList(bufferGraphics,
                                        ((MenuPage) pageStack.lastElement()));
                                setScreenState(20, 1);
                                break;
                            }
                            // Returns to the search screen first, then shows the purchase dialog
                            // over it.
                            case 3: { // Get full version
                                pageStack.removeElementAt(pageStack.size() - 1);
                                screenState = 1;
                                worker = new Thread(this);
                                worker.start();
                                handleSearchKey(-4);
                                if (selectionModeFlag) {
                                    if (searchResults.typingEnabled) {
                                        searchHelper.relayout();
                                    } else {
                                        searchHelper.close();
                                        selectionModeFlag = false;
                                    }
                                }
                                showPurchaseDialog();
                                break;
                            }
                            case 4: { // Get more dictionaries
                                try {
                                    // Asks the platform to open the site; if the request throws,
                                    // an info dialog with the same address is shown instead.
                                    midlet.platformRequest("http://www.words-app.example");
                                } catch (Exception e2) {
                                    dialog = new EntryPage(0, "Info", null,
                                            "Ok", 0, null, "Please visit" + PILCROW
                                            + "words-app.example" + PILCROW
                                            + "to get more dictionaries like this one",
                                            smallFont, rowHeight,
                                            listHeight);
                                    drawDialog(bufferGraphics, dialog);
                                    // Screen 40 sends any confirm key back to the menu.
                                    setScreenState(40, 1);
                                }
                                break;
                            }
                            case 5: { // Share this app
                                // Info dialog on screen 11, whose confirm keys slide back to the
                                // menu.
                                dialog = new EntryPage(0, "Info", null,
                                        "Ok", 0, null, "This is easy."
                                        + PILCROW + PILCROW
                                        + "Just tell your friend to visit"
                                        + PILCROW + "words-app.example" + PILCROW
                                        + "using his/her phone browser"
                                        + " to download dictionaries like this one.",
                                        smallFont, rowHeight, listHeight);
                                drawDialog(bufferGraphics, dialog);

                                setScreenState(11, 1);
                                break;
                            }
                            case 6: { // About
                                // About dialog; like the Share dialog it is dismissed back to the
                                // menu.
                                dialog = new EntryPage(0, "About", null,
                                        null, 0, "Back", "WordApp" + PILCROW
                                        + "by Sample" + PILCROW + "Software Co"
                                        + PILCROW + PILCROW + "version 2.18"
                                        + PILCROW + PILCROW
                                        + "Download more"
                                        + PILCROW + "dictionaries:" + PILCROW
                                        + "words-app.example" + PILCROW + PILCROW
                                        + "Send us feedback"
                                        + PILCROW + "words-app.example/feedback" + PILCROW
                                        + HelpItem.termsText,
                                        smallFont, rowHeight, listHeight);
                                drawDialog(bufferGraphics, dialog);

                                setScreenState(40, 1);
                                break;
                            }
                            case 7: { // Quit
                                // Settings are saved before the MIDlet is told to end.
                                storage.save();
                                midlet.notifyDestroyed2();
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case -2:
                    case -1:
                        ((MenuPage) pageStack.lastElement()).handleKey(keyCode);
                        // Up and down move the selection, and the list is redrawn and repainted.
                        drawPageList(bufferGraphics,
                                ((MenuPage) pageStack.lastElement()));
                        repaint();
                        break;
                    default:
                        break;
                }
                break;
            }
            case 11: { // share
                switch (keyCode) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        // Any confirm or back key redraws the menu, which is still on top of the
                        // stack, and slides backward.
                        drawPageList(bufferGraphics,
                                ((MenuPage) pageStack.lastElement()));
                        setScreenState(10, -1);
                        break;
                    case -2:
                    case -1:
                        dialog.scroll(keyCode);
                        drawDialog(bufferGraphics, dialog);
                        repaint();
                        break;
                    default:
                        break;
                }
                break;
            }
            case 20: { // font sizes
                switch (keyCode) {
                    case -11:
                    case -7:
                        // Back discards the font list and slides back to the menu.
                        pageStack.removeElementAt(pageStack.size() - 1);
                        drawPageList(bufferGraphics,
                                ((MenuPage) pageStack.lastElement()));
                        setScreenState(10, -1);
                        break;
                    case -6:
                    case -5:
                        // new fontSize
                        switch (((MenuPage) pageStack.lastElement()).getSelected()) {
                            // Rows 1 to 5 set fontSize 0 to 4; any other row keeps the old size
                            // but still rebuilds the fonts.
                            case 1:
                                fontSize = 0;
                                break;
                            case 2:
                                fontSize = 1;
                                break;
                            case 3:
                                fontSize = 2;
                                break;
                            case 4:
                                fontSize = 3;
                                break;
                            case 5:
                                fontSize = 4;
                                break;
                            default:
                                break;
                        }
                        // Fonts, row height and the shared layout values are recomputed, and the
                        // results get the new fonts, so the next search screen draws at the new
                        // size.
                        smallFont = Font.getFont(Font.FACE_PROPORTIONAL,
                                Font.STYLE_PLAIN, TextUtil.toFontSize(fontSize));
                        largeFont = Font.getFont(Font.FACE_PROPORTIONAL,
                                Font.STYLE_BOLD, TextUtil.toFontSize(fontSize));
                        searchResults.setFont(smallFont);
                        searchResults.setBoldFont(largeFont);
                        if (fontSize != 4)
                            rowHeight = TextUtil.max(largeFont.getHeight() + 11, 25);
                        else
                            rowHeight = TextUtil.max(largeFont.getHeight() + 5 + (largeFont.getHeight() / 3), 25);
                        listHeight = screenHeight - 2 * rowHeight;
                        EntryPage.lineWidth = screenWidth;
                        SearchResults.lineWidth = screenWidth;
                        MenuPage.visibleRows = listHeight / rowHeight;
                        // return to the parent menu
                        pageStack.removeElementAt(pageStack.size() - 1);
                        // After the font page is popped, the menu is back on top.
                        drawPageList(bufferGraphics,
                                ((MenuPage) pageStack.lastElement()));
                        setScreenState(10, -1);
                        // The new size is persisted after the transition.
                        storage.save();
                        break;
                    case -2:
                    case -1:
                        ((MenuPage) pageStack.lastElement()).handleKey(keyCode);
                        drawPageList(bufferGraphics,
                                ((MenuPage) pageStack.lastElement()));
                        repaint();
                        break;
                    default:
                        break;
                }
                break;
            }
            case 40: { // about
                switch (keyCode) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        drawPageList(bufferGraphics,
                                ((MenuPage) pageStack.lastElement()));
                        // Unlike Share, returning from About uses no slide.
                        setScreenState(10, 0);
                        break;
                    case -2:
                    case -1:
                        dialog.scroll(keyCode);
                        drawDialog(bufferGraphics, dialog);
                        repaint();
                        break;
                    default:
                        break;
                }
                break;
            }
            case 100: { // sms
                switch (keyCode) {
                    // Declining the purchase returns to the search screen with a fresh worker.
                    case -11:
                    case -7:
                        screenState = 1;
                        worker = new Thread(this);
                        worker.start();
                        handleSearchKey(-4);
                        break;
                    case -6:
                    case -5: {
                        // The busy image is shown and flushed before the blocking send, because
                        // the send runs on the event thread.
                        bufferGraphics.drawImage(HelpItem.getImage(9),
                                screenWidth / 2, screenHeight / 2,
                                Graphics.VCENTER | Graphics.HCENTER);
                        repaint();
                        serviceRepaints();
                        String[] info = getSmsInfo();

                        // A sent message outside US and XX unlocks the full version immediately.
                        if (sendSms(info[0], info[1])) {
                            if (!getSmsInfo()[3].equals("US")
                                    && !getSmsInfo()[3].equals("XX")) {
                                smsMode = false;
                                passwordRequired = false;
                                fullVersion = true;

                                registerFullVersion();

                                storage.save();

                                dialog = new EntryPage(0, "Info", null, "Ok", 0,
                                        null, "Full version activated. Forever. Enjoy!",
                                        smallFont, rowHeight, listHeight);

                                drawDialog(bufferGraphics, dialog);
                                setScreenState(0, 1);
                                break;
                            }
                            // the password arrives after the user confirms by reply
                            smsMode = true;
                            // For US and XX the password comes after a confirmation reply. smsMode
                            // is saved so the next launch asks for it, and smsSent makes Back quit
                            // from now on.
                            storage.save();
                            smsSent = true;

                            String reply = "";
                            if (info[3].equals("US"))
                                reply = "'Y' ";

                            dialog = new EntryPage(0, "Info", null,
                                    "Input", 0, "Exit",
                                    "You should receive text message asking you to reply "
                                            + reply
                                            + "to confirm the transaction."
                                            + PILCROW
                                            + PILCROW
                                            + "After replying you will receive another text message with a password immediately."
                                            + PILCROW
                                            + "Please retype the password now to activate full version."
                                            + PILCROW + PILCROW + "Support:" + PILCROW
                                            + "help@words-app.example",
                                    smallFont, rowHeight, listHeight);

                            drawDialog(bufferGraphics, dialog);
                            // Password screen with slide forward; Input opens the password box.
                            setScreenState(104, 1);
                            break;
                        }
                        // Sending failed: the dialog asks for messaging permission and stays on
                        // screen 100, so Ok tries to send again.
                        if (!info[3].equals("US") && !info[3].equals("XX")) {
                            if (!info[3].equals("PE")
                                    && !info[3].equals("IN")
                                    && !info[3].equals("LU")
                                    && !info[3].equals("ME")
                                    && !info[3].equals("MK")
                                    && !info[3].equals("BO")
                                    && !info[3].equals("EC")
                                    && !info[3].equals("JO")
                                    && !info[3].equals("AE")
                                    && !info[3].equals("QA")
                                    && !info[3].equals("GE")
                                    && !info[3].equals("BR")) {
                                dialog = new EntryPage(0, "Info", null, "Ok", 0,
                                        "Back",
                                        "Could not send the message."
                                                + PILCROW
                                                + PILCROW
                                                + "Please enable 'Messaging permissions' of this app and try again."
                                                + PILCROW + "(One time price " + info[2]
                                                + ").", smallFont, rowHeight,
                                        listHeight);
                                drawDialog(bufferGraphics, dialog);
                                setScreenState(100, 1);
                                break;
                            }
                            dialog = new EntryPage(0, "Info", null, "Ok", 0,
                                    "Back",
                                    "Could not send the message."
                                            + PILCROW
                                            + PILCROW
                                            + "Please enable 'Messaging permissions' of this app and try again."
                                            + PILCROW + "(One time price " + info[2]
                                            + ").", smallFont, rowHeight,
                                    listHeight);
                            drawDialog(bufferGraphics, dialog);
                            setScreenState(100, 1);
                            break;
                        }
                        dialog = new EntryPage(0, "Info", null, "Ok", 0,
                                "Back",
                                "Could not send the message."
                                        + PILCROW
                                        + PILCROW
                                        + "Please enable 'Messaging permissions' of this app and try again."
                                        + PILCROW
                                        + "(One time price "
                                        + info[2]
                                        + ").",
                                smallFont, rowHeight, listHeight);
                        drawDialog(bufferGraphics, dialog);
                        setScreenState(100, 1);
                        break;
                    }
                    case -2:
                    case -1:
                        dialog.scroll(keyCode);
                        drawDialog(bufferGraphics, dialog);
                        repaint();
                        break;
                    default:
                        break;
                }
                break;
            }
            case 101: { // exit dialog
                switch (keyCode) {
                    case -11:
                    case -7:
                    case -6:
                    case -5:
                        // Every confirm or back key quits on the exit dialog.
                        midlet.notifyDestroyed2();
                        break;
                    case -2:
                    case -1:
                        dialog.scroll(keyCode);
                        drawDialog(bufferGraphics, dialog);
                        repaint();
                        break;
                    default:
                        break;
                }
                break;
            }
            case 104: { // enter password
                switch (keyCode) {
                    case -11:
                    case -7:
                        // Without a search screen yet (activation at startup), Later opens it
                        // through handleMenuKey.
                        if (searchResults == null) {
                            handleMenuKey(-5);
                            return;
                        }
                        // After the confirmation SMS was sent, Exit quits instead of returning.
                        if (smsSent) {
                            midlet.notifyDestroyed2();
                            return;
                        }
                        screenState = 1;
                        worker = new Thread(this);
                        worker.start();
                        handleSearchKey(-4);
                        break;
                    case -6:
                    case -5:
                        // Up to 32 characters; commandAction case 104 checks the entry against the
                        // generated code.
                        searchBox = new TextBox("Password", null, 32, TextField.ANY);
                        searchBox.addCommand(okCommand);
                        searchBox.addCommand(backCommand);
                        searchBox.setCommandListener(this);
                        midlet.display.setCurrent(searchBox);
                        return;
                    case -2:
                    case -1:
                        dialog.scroll(keyCode);
                        drawDialog(bufferGraphics, dialog);
                        repaint();
                        return;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    private void handleMenuKey(int keyCode) {
        switch (keyCode) {
            case -11:
            case -7:
            case -6:
            case -5:
                // open the search screen
                searchResults = new SearchResults("", "Menu", 0, "Clear", listHeight,
                        smallFont, largeFont, screenWidth, keyboardMode);
                // The new results start with an empty query and footer labels Menu and Clear.
                searchResults.setSearchWidth(searchWidth);
                // screenState must be 1 before drawing, because drawSearchResults returns without
                // drawing on any other screen.
                screenState = 1;
                drawSearchResults(bufferGraphics, searchResults);
                setScreenState(1, 0);
                // A new overlay is bound to the new results.
                searchHelper = new SelectionOverlay(searchResults, bufferGraphics, this);
                animState = 0;
                // Each new search screen gets its own worker for blink, multi-tap and fling.
                worker = new Thread(this);
                worker.start();
                // Selection mode stays only when canvas typing is enabled.
                if (selectionModeFlag) {
                    if (searchResults.typingEnabled) {
                        searchHelper.open();
                        searchHelper.relayout();
                        return;
                    }
                    searchHelper.close();
                    selectionModeFlag = false;
                }
                break;
            case -2:
            case -1:
                // Scrolls the intro dialog on the front screen.
                dialog.scroll(keyCode);
                drawDialog(bufferGraphics, dialog);
                repaint();
                return;
            default:
                break;
        }
    }

    private void handleSearchKey(int keyCode) {
        switch (keyCode) {
            // delete the last character
            case -11:
            case -7:
            case -3:
            case 8:
            case 42: {
                // An empty query makes the delete keys do nothing.
                if (searchResults.getQuery().length() > 0) {
                    searchResults.setQuery(searchResults.getQuery()
                            .substring(0,
                                    searchResults.getQuery().length() - 1));
                    // When the delete empties the query and credits equal 5, 10 or 15, warnShown
                    // is raised; keyReleased shows the purchase dialog.
                    if (credits > 0 && searchResults.getQuery().length() == 0)
                        for (int i = 0; i < CREDIT_WARNINGS.length; i++)
                            if (credits == CREDIT_WARNINGS[i]) {
                                warnShown = true;
                                break;
                            }
                    System.out.println(credits);
                    // Any pending multi-tap is abandoned, and only the field is repainted;
                    // keyReleased refreshes the results.
                    tapIndex = 0;
                    animState = 0;
                    updateSearchField(false);
                    repaint();
                    serviceRepaints();
                    return;
                }
                break;
            }
            case -6: { // open the menu
                // The worker exits before the menu is drawn, so the cursor blink does not draw
                // over the list.
                runState = 2;
                MenuPage page = new MenuPage(0, "wordapp", null, "Select", 0, "Back",
                        new HelpItem[]{
                                new HelpItem(5, "Reverse"),
                                new HelpItem(10, "Font size"),
                                new HelpItem(16, "Get full version"),
                                new HelpItem(12, "Get more dictionaries"),
                                new HelpItem(15, "Share this app"),
                                new HelpItem(7, "About"),
                                new HelpItem(8, "Quit")});
                // Removing Reverse in keyboard mode moves "Get full version" from index 2 to 1, so
                // the second removal is offset by shift.
                int shift = 0;
                if (keyboardMode) {
                    page.removeItem(0);
                    shift = -1;
                }
                if (!showExtraButtons)
                    page.removeItem(shift + 2);
                pageStack.addElement(page);
                // Steps down lastMenuItem - 1 times from the first row.
                for (int i = 1; i < lastMenuItem; i++)
                    ((MenuPage) pageStack.lastElement()).handleKey(-2);
                screenState = 10;
                drawPageList(bufferGraphics, ((MenuPage) pageStack.lastElement()));
                setScreenState(10, 0);
                return;
            }
            case -5: {
                // Without keyboard mode the centre key reverses the lookup direction: directly on
                // key-only devices, through the reverse button on touch devices. In keyboard mode
                // it does nothing.
                if (!keyboardMode) {
                    if (!this.touchEnabled) {
                        searchResults.toggleReverse();
                    } else {
                        if (!keyboardMode)
                            reverseButton.press();
                        // Selection mode is closed when canvas typing is disabled.
                        if (!searchResults.typingEnabled && selectionModeFlag) {
                            searchHelper.close();
                            selectionModeFlag = false;
                        }
                    }
                    // reset the search and draw results
                    handleSearchKey(-4);
                    // Redraws everything through the -4 path.
                    return;
                }
                break;
            }
            case -4: { // redraw
                // Full redraw: clears multi-tap state, repaints the field, re-runs the lookup and
                // draws the results.
                tapIndex = 0;
                animState = 0;
                updateSearchField(false);
                searchResults.refresh();
                drawSearchResults(bufferGraphics, searchResults);
                repaint();
                serviceRepaints();
                return;
            }
            case -2:
            case -1: {
                // A character still being tapped is committed before scrolling, so the list
                // matches the query.
                if (animState == 1)
                    handleSearchKey(-4);
                searchResults.scroll(keyCode);
                drawSearchResults(bufferGraphics, searchResults);
                repaint();
                return;
            }
            // Character keys: space, #, digits 0 to 9, and the letters A to Z and a to z.
            case 32: case 35:
            case 48: case 49: case 50: case 51: case 52:
            case 53: case 54: case 55: case 56: case 57:
            case 65: case 66: case 67: case 68: case 69: case 70: case 71:
            case 72: case 73: case 74: case 75: case 76: case 77: case 78:
            case 79: case 80: case 81: case 82: case 83: case 84: case 85:
            case 86: case 87: case 88: case 89: case 90:
            case 97: case 98: case 99: case 100: case 101: case 102: case 103:
            case 104: case 105: case 106: case 107: case 108: case 109: case 110:
            case 111: case 112: case 113: case 114: case 115: case 116: case 117:
            case 118: case 119: case 120: case 121: case 122: {
                // The first character of a search with no credits and no full version opens the
                // purchase dialog instead of typing.
                if (searchResults.getQuery().length() == 0
                        && credits == 0 && !fullVersion
                        && getSmsInfo() != null) {
                    showPurchaseDialog();
                    return;
                }

                // each new search costs one credit
                if (searchResults.typingEnabled && credits > 0
                        && searchResults.getQuery().length() == 0) {
                    // Charged once per new search, when the first character is typed. For example
                    // credits 20 become 19.
                    credits--;
                    storage.save();
                    CreditsPanel.setCredits(credits);
                }

                // When canvas typing is disabled any character opens the TextBox instead.
                if (!searchResults.typingEnabled) {
                    openSearch();
                    return;
                }

                boolean multiTap = true;
                // Digits and # go through multi-tap; letters and space from a full keyboard are
                // appended directly.
                if (keyCode != 32 && (keyCode < 97 || keyCode > 122)
                        && (keyCode < 65 || keyCode > 90)) {
                    // keypad digit: multi-tap input
                    if (animState == 0) {
                        // The first press appends the first character of the key's cycle and opens
                        // the 800 ms window that run() watches.
                        lastTickTime = new Date().getTime();
                        tapIndex = 0;
                        searchResults.setQuery(searchResults.getQuery()
                                + keyToText(keyCode));
                        animState = 1;
                    } else if (animState == 1) {
                        // Pressing the same key again inside the window swaps the last character
                        // for the next one in the cycle; a different key restarts at the first
                        // slot and appends.
                        if (searchResults.getQuery().length() > 0
                                && lastKeyCode == keyCode) {
                            // replace the character of the same key
                            searchResults.setQuery(searchResults.getQuery()
                                    .substring(0,
                                            searchResults.getQuery().length() - 1));
                        } else
                            tapIndex = 0;
                        // Each press restarts the 800 ms window.
                        lastTickTime = new Date().getTime();
                        searchResults.setQuery(searchResults.getQuery()
                                + keyToText(keyCode));
                    }
                } else {
                    // character from a full keyboard
                    searchResults.setQuery(searchResults.getQuery()
                            + (char) keyCode);
                    // Direct characters are committed and looked up at once, with no grey
                    // highlight.
                    redrawResults();
                    multiTap = false;
                }
                // true paints the grey highlight behind the character still being tapped.
                updateSearchField(multiTap);
                break;
            }
            default:
                break;
        }
    }

    private void updateSearchField(boolean paintNewChar) {
        // Plain repaint of the field and query without highlight, followed by an immediate screen
        // flush.
        if (!paintNewChar) {
            bufferGraphics.setColor(255, 255, 255);
            if (this.touchEnabled && !keyboardMode) {
                Painter.drawField(3, 3, screenWidth - 9 - reverseButton.getWidth(),
                        rowHeight - 7, 16777215, 0);
            } else {
                Painter.drawField(3, 3, screenWidth - 6, rowHeight - 7,
                        16777215, 0);
            }
            drawMenuIcons(bufferGraphics);
            bufferGraphics.setFont(largeFont);
            bufferGraphics.setColor(0, 0, 0); // black
            bufferGraphics.drawString(searchResults.getQuery(), 10, rowHeight - 5,
                    Graphics.BOTTOM | Graphics.LEFT);
            repaint();
            serviceRepaints();
            return;
        }
        // With an empty query nothing is drawn in multi-tap mode.
        if (searchResults.getQuery().length() > 0) {
            bufferGraphics.setColor(255, 255, 255);
            if (this.touchEnabled && !keyboardMode) {
                Painter.drawField(3, 3, screenWidth - 9 - reverseButton.getWidth(),
                        rowHeight - 7, 16777215, 0);
            } else {
                Painter.drawField(3, 3, screenWidth - 6, rowHeight - 7,
                        16777215, 0);
            }
            drawMenuIcons(bufferGraphics);
            // highlight the character still being multi-tapped
            bufferGraphics.setColor(150, 150, 150);
            // The highlight box starts after all but the last character and is as wide as that
            // character. For the query "ca" it starts at 10 + width("c") and spans width("a").
            int pos = 10
                    + largeFont.substringWidth(searchResults.getQuery(), 0,
                    searchResults.getQuery().length() - 1);
            int w = largeFont.substringWidth(searchResults.getQuery(),
                    searchResults.getQuery().length() - 1, 1);
            bufferGraphics.fillRect(pos, 5, w, rowHeight - 11);
            bufferGraphics.setFont(largeFont);
            bufferGraphics.setColor(0, 0, 0); // black
            bufferGraphics.drawString(searchResults.getQuery(), 10, rowHeight - 5,
                    Graphics.BOTTOM | Graphics.LEFT);
            repaint();
            serviceRepaints();
        }
    }

    // multi-tap character for a keypad key, cycling with tapIndex
    private String keyToText(int keyCode) {
        // Recorded so handleSearchKey can tell a repeat of the same key from a new key.
        lastKeyCode = keyCode;
        // Each branch returns the character for slot tapIndex and advances it. After the key's
        // digit the cycle wraps to slot 1 while returning slot 0's character again, because that
        // character is being consumed by this call.
        if (keyCode == 49) { // 1
            if (tapIndex == 0) {
                tapIndex = 1;
                return " ";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return ".";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return ",";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "?";
            } else if (tapIndex == 4) {
                tapIndex = 5;
                return "!";
            } else if (tapIndex == 5) {
                tapIndex = 6;
                return "'";
            } else if (tapIndex == 6) {
                tapIndex = 7;
                return "-";
            } else if (tapIndex == 7) {
                tapIndex = 8;
                return "+";
            } else if (tapIndex == 8) {
                tapIndex = 9;
                return "(";
            } else if (tapIndex == 9) {
                tapIndex = 10;
                return ")";
            } else if (tapIndex == 10) {
                tapIndex = 11;
                return "/";
            } else if (tapIndex == 11) {
                tapIndex = 12;
                return "*";
            } else if (tapIndex == 12) {
                tapIndex = 13;
                return "#";
            } else if (tapIndex == 13) {
                tapIndex = 14;
                return "1";
            } else if (tapIndex == 14) {
                // Wraps like the other keys: the first character is returned and the next press
                // continues with the second.
                tapIndex = 1;
                return " ";
            }
        } else if (keyCode == 50) { // 2
            if (tapIndex == 0) {
                tapIndex = 1;
                return "a";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return "b";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return "c";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "\u00e5";
            } else if (tapIndex == 4) {
                tapIndex = 5;
                return "\u00e4";
            } else if (tapIndex == 5) {
                tapIndex = 6;
                return "\u0107";
            } else if (tapIndex == 6) {
                tapIndex = 7;
                return "\u00e7";
            } else if (tapIndex == 7) {
                tapIndex = 8;
                return "\u0393";
            } else if (tapIndex == 8) {
                tapIndex = 9;
                return "2";
            } else if (tapIndex == 9) {
                tapIndex = 1;
                return "a";
            }
        } else if (keyCode == 51) { // 3
            if (tapIndex == 0) {
                tapIndex = 1;
                return "d";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return "e";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return "f";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "\u00e9";
            } else if (tapIndex == 4) {
                tapIndex = 5;
                return "\u0394";
            } else if (tapIndex == 5) {
                tapIndex = 6;
                return "\u03a6";
            } else if (tapIndex == 6) {
                tapIndex = 7;
                return "3";
            } else if (tapIndex == 7) {
                tapIndex = 1;
                return "d";
            }
        } else if (keyCode == 52) { // 4
            if (tapIndex == 0) {
                tapIndex = 1;
                return "g";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return "h";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return "i";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "\u00ed";
            } else if (tapIndex == 4) {
                tapIndex = 5;
                return "4";
            } else if (tapIndex == 5) {
                tapIndex = 1;
                return "g";
            }
        } else if (keyCode == 53) { // 5
            if (tapIndex == 0) {
                tapIndex = 1;
                return "j";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return "k";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return "l";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "\u039b";
            } else if (tapIndex == 4) {
                tapIndex = 5;
                return "5";
            } else if (tapIndex == 5) {
                tapIndex = 1;
                return "j";
            }
        } else if (keyCode == 54) { // 6
            if (tapIndex == 0) {
                tapIndex = 1;
                return "m";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return "n";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return "o";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "\u00f1";
            } else if (tapIndex == 4) {
                tapIndex = 5;
                return "\u00f6";
            } else if (tapIndex == 5) {
                tapIndex = 6;
                return "\u00f3";
            } else if (tapIndex == 6) {
                tapIndex = 7;
                return "6";
            } else if (tapIndex == 7) {
                tapIndex = 1;
                return "m";
            }
        } else if (keyCode == 55) { // 7
            if (tapIndex == 0) {
                tapIndex = 1;
                return "p";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return "q";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return "r";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "s";
            } else if (tapIndex == 4) {
                tapIndex = 5;
                return "\u00df";
            } else if (tapIndex == 5) {
                tapIndex = 6;
                return "\u015f";
            } else if (tapIndex == 6) {
                tapIndex = 7;
                return "\u015b";
            } else if (tapIndex == 7) {
                tapIndex = 8;
                return "\u03a0";
            } else if (tapIndex == 8) {
                tapIndex = 9;
                return "\u03a3";
            } else if (tapIndex == 9) {
                tapIndex = 10;
                return "7";
            } else if (tapIndex == 10) {
                tapIndex = 1;
                return "p";
            }
        } else if (keyCode == 56) { // 8
            if (tapIndex == 0) {
                tapIndex = 1;
                return "t";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return "u";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return "v";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "\u00fc";
            } else if (tapIndex == 4) {
                tapIndex = 5;
                return "\u00fa";
            } else if (tapIndex == 5) {
                tapIndex = 6;
                return "8";
            } else if (tapIndex == 6) {
                tapIndex = 1;
                return "t";
            }
        } else if (keyCode == 57) { // 9
            if (tapIndex == 0) {
                tapIndex = 1;
                return "w";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return "x";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return "y";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "z";
            } else if (tapIndex == 4) {
                tapIndex = 5;
                return "\u00fd";
            } else if (tapIndex == 5) {
                tapIndex = 6;
                return "9";
            } else if (tapIndex == 6) {
                tapIndex = 1;
                return "w";
            }
        } else if (keyCode == 48) { // 0
            if (tapIndex == 0) {
                tapIndex = 1;
                return " ";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return ".";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return "-";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "\u03a8";
            } else if (tapIndex == 4) {
                tapIndex = 5;
                return "\u03a9";
            } else if (tapIndex == 5) {
                tapIndex = 6;
                return "0";
            } else if (tapIndex == 6) {
                tapIndex = 1;
                return " ";
            }
        } else if (keyCode == 35) { // #
            if (tapIndex == 0) {
                tapIndex = 1;
                return " ";
            } else if (tapIndex == 1) {
                tapIndex = 2;
                return "#";
            } else if (tapIndex == 2) {
                tapIndex = 3;
                return ".";
            } else if (tapIndex == 3) {
                tapIndex = 4;
                return "-";
            } else if (tapIndex == 4) {
                tapIndex = 1;
                return " ";
            }
        }
        // Keys without a cycle, or a tapIndex past the cycle's end, yield a space.
        return " ";
    }

    private boolean sendSms(String requestMessage, String number) {
        // Stays false unless the send call returns normally.
        boolean success = false;
        try {
            String message = requestMessage;
            // The body is the keyword followed by markers: " D", storage version info, launch
            // count after "pA", a fixed "pV" value, the touch marker, a fixed "pR" value, credits
            // used after "pS", extra storage info and the country code.
            message = message + " D";
            message = message + storage.getVersionInfo();
            message = message + "pA" + launchCount;
            message = message + "pV" + 18;
            try {
                if (this.touchEnabled)
                    message = message + "pTS"; // touch screen
                else
                    message = message + "pNTS"; // no touch screen
            } catch (Exception ignore) {
                message = message + "qNTS";
            }
            message = message + "pR" + 4;
            message = message + "pS" + (20 - credits); // credits used
            message = message + storage.getExtraInfo();
            message = message + "p" + getSmsInfo()[3];

            // For US and XX the seed is appended, so the reply password can be generated from it.
            if (getSmsInfo()[3].equals("US") || getSmsInfo()[3].equals("XX")) {
                message = message + " " + passwordSeed;
            }

            System.out.println(message);

            String connectionString = "sms://" + number;
            MessageConnection smsconn = (MessageConnection) Connector
                    .open(connectionString);
            // A text message is created on the connection and its payload set to the built body.
            TextMessage txtmessage = (TextMessage) smsconn.newMessage("text");
            txtmessage.setPayloadText(message);
            smsconn.send(txtmessage);
            // Any exception during the build or the send, including a refused messaging
            // permission, leaves the result false.
            success = true;
        } catch (Exception ex) {
        }
        return success;
    }

    private void setScreenState(int toScreenId, int slideMode) {

        // Once the error screen is showing, every later transition is ignored, so it cannot be
        // left.
        if (screenState == 1000) {
            return;
        }

        screenState = toScreenId;

        if (wasFull) {
            // Transitions without slide, or requested while a slide is running, just repaint.
            if (slideMode == 0 || slideState != 0) {
                repaint();
                serviceRepaints();
                return;
            }

            // Stored for paint(), which chooses the anchor from it.
            slideState = slideMode;

            long now = new Date().getTime();
            // Each slide lasts about 110 ms and blocks the calling thread for that time.
            final int SLIDE_TIME = 110;

            if (slideState == 1) {
                // Title and footer are painted before the loop and stay in place; the loop
                // repaints only the list area.
                repaint(0, 0, screenWidth, rowHeight);
                serviceRepaints();
                repaint(0, rowHeight + listHeight, screenWidth, rowHeight);
                serviceRepaints();
                while (new Date().getTime() - now <= SLIDE_TIME) {
                    // The forward offset drops linearly from screenWidth to 0. With width 240,
                    // after 55 ms it is 240 - 55 * 240 / 110 = 120.
                    slideOffset = screenWidth
                            - ((int) (new Date().getTime() - now) * screenWidth / SLIDE_TIME);
                    repaint(0, rowHeight, screenWidth, listHeight);
                    serviceRepaints();
                }
                // Reset so the next paint shows the buffer unshifted.
                slideState = 0;
                slideOffset = 0;
                repaint();
                serviceRepaints();
            } else if (slideState == -1) {
                // title and footer are painted without the backward offset
                slideState = 1;
                // With slideState 1 and slideOffset 0, paint uses the left anchor at 0, so title
                // and footer appear unshifted.
                repaint(0, 0, screenWidth, rowHeight);
                serviceRepaints();
                repaint(0, rowHeight + listHeight, screenWidth, rowHeight);
                serviceRepaints();
                // Restored before the loop so the list area uses the right anchor.
                slideState = -1;
                while (new Date().getTime() - now <= SLIDE_TIME) {
                    // The backward offset grows from 0 to screenWidth over the same time.
                    slideOffset = ((int) (new Date().getTime() - now) * screenWidth / SLIDE_TIME);
                    repaint(0, rowHeight, screenWidth, listHeight);
                    serviceRepaints();
                }
                slideState = 0;
                slideOffset = 0;
                repaint();
                serviceRepaints();
            }
        } else {
            // Without wasFull every transition is a plain repaint and flush.
            repaint();
            serviceRepaints();
        }
    }

    public final void showError(String message) {
        runState = 2; // no cursor blink over the error screen
        // A dedicated dialog so sizeChanged can rebuild it; its only button is labelled Exit.
        errorDialog = new EntryPage(0, "!!! ERROR !!!", null, "Exit", 0, null,
                "Error: " + message, smallFont, rowHeight, listHeight);
        drawDialog(bufferGraphics, errorDialog);
        // State 1000 also makes setScreenState ignore every later call.
        setScreenState(1000, 0);
    }

    public final void handleBack() {
        // The overlay is closed first, then the left soft key is handled, which opens the menu on
        // the search screen.
        searchHelper.close();
        handleKey(-6);
    }

    public final void openSearch() {
        // The overlay is deactivated so it does not react while the TextBox is shown.
        searchHelper.setActive(false);
        // Pre-filled with the current query and limited to 32 characters; commandAction case 1
        // applies the result.
        searchBox = new TextBox("Search for:", searchResults.getQuery(), 32,
                TextField.ANY);
        searchBox.addCommand(okCommand);
        searchBox.addCommand(backCommand);
        searchBox.setCommandListener(this);
        midlet.display.setCurrent(searchBox);
    }

    private void enterSelectMode() {
        // The overlay is activated before the flag is set, matching how pointer handlers read
        // them.
        searchHelper.setActive(true);
        selectionModeFlag = true;
        // align the offset to whole lines
        dragOffset = dragOffset
                - (dragOffset % bufferGraphics.getFont().getHeight()) + 2;
        // The offset is aligned to whole lines, then the worker goes back to blinking. For a 15 px
        // font, -22 - (-22 % 15) + 2 = -22 + 7 + 2 = -13.
        animState = 0;
        searchHelper.open();
    }

    private void initSearchButton() {
        // Square side is a quarter of the smaller screen dimension. On 240 x 320 that is 60, so
        // the button sits at x 177 and y 257, raised by the credits bar height when that bar is
        // shown.
        int searchImageSize = Math.min(screenWidth, screenHeight) / 4;
        keyboardButton = new ActionButton(this, searchImageSize,
                searchImageSize, "\u2328", this);
        keyboardButton.setPosition(
                screenWidth - searchImageSize - 3,
                screenHeight - searchImageSize - 3
                        - (showExtraButtons ? creditsBar.getHeight() : 0));
    }

    private void initReverseButton() {
        int reverseWidth = Math.min(screenWidth, screenHeight) / 4;
        // A quarter of the smaller dimension wide and 2 * rowHeight tall, with its top right
        // corner 3 px in from the screen's top right.
        reverseButton = new NavButton(this, reverseWidth,
                rowHeight << 1, "Reverse", this);
        reverseButton.setPosition(screenWidth - reverseWidth - 3,
                3);
    }

    public final boolean isReversed() {
        return searchResults.isReversed();
    }

    // 0: keyword, 1: premium number, 2: price, 3: country code
    private static String[] getSmsInfo() {
        // A new array is built on every call from the current SmsConfig values.
        return new String[]{SmsConfig.getKeyword(),
                SmsConfig.getNumber(), SmsConfig.getPrice(),
                SmsConfig.getCountry()};
    }

    public final void showPurchaseDialog() {
        // The cursor blink stops before the dialog replaces the search screen.
        runState = 2;
        String prefix = "";

        // Without a SIM only a short hint is shown. The state ends up as 0, whose confirm keys go
        // through handleMenuKey.
        if (this.noSim) {
            dialog = new EntryPage(0, "Info", null, "Ok", 0,
                    "Back", prefix + "Please enter your SIM card to get full version.",
                    smallFont, rowHeight, listHeight);
            screenState = 100;
            drawDialog(bufferGraphics, dialog);
            setScreenState(0, 1);

            return;
        }

        // Common offer text with keyword, number and price, reused by most countries.
        String[] info = getSmsInfo();
        String payFor = prefix + "Unlock unlimited version by sending sms '" + info[0]
                + "' to " + info[1] + " price " + info[2] + "?"
                + PILCROW + PILCROW + "Click 'Yes' to continue.";

        // Several country codes get their own support or terms text appended; BR gets a fully
        // translated dialog.
        if (getSmsInfo()[3].equals("FR")) {
            dialog = new EntryPage(2, null, null, "Yes",
                    0, "No", payFor + PILCROW + PILCROW + PILCROW + "Support:" + PILCROW
                    + "help@words-app.example" + PILCROW + "+330000000000",
                    smallFont, rowHeight, listHeight);
        } else if (getSmsInfo()[3].equals("GB")) {
            dialog = new EntryPage(
                    0,
                    "Info",
                    null,
                    "Yes",
                    0,
                    "No",
                    payFor
                            + PILCROW
                            + PILCROW
                            + PILCROW
                            + "Standard network rates for sending sms may apply. This is one time final fee. This is not a subsription service."
                            + PILCROW
                            + PILCROW
                            + "Service promoted by:"
                            + PILCROW
                            + "words-app.example"
                            + PILCROW
                            + "Example House"
                            + PILCROW
                            + "Sample Business Park"
                            + PILCROW
                            + "Sampletown"
                            + PILCROW
                            + "AB1 2CD" + PILCROW + PILCROW + "Support:" + PILCROW
                            + "help@words-app.example"
                            + PILCROW
                            + "01632960000",
                    smallFont, rowHeight, listHeight);
        } else if (getSmsInfo()[3].equals("US")) {
            dialog = new EntryPage(
                    0,
                    "Info",
                    null,
                    "Yes",
                    0,
                    "No",
                    payFor
                            + PILCROW
                            + PILCROW
                            + PILCROW
                            + "Complete terms:"
                            + PILCROW
                            + "Cost is "
                            + info[2]
                            + ". Standard message rates for sending sms may apply. "
                            + "This is not a subscription service. The charge will be "
                            + "billed to your wireless phone bill or deducted from "
                            + "your prepaid balance. You confirm you have read and "
                            + "agree to this Terms and Conditions, and are the owner "
                            + "of the phone. If you are under 18, you confirm that "
                            + "you have parental permission to incur this charge. "
                            + "Supported carriers: AT&T, Sprint, T-mobile, Verizon, Alltel, "
                            + "Cingular, Dobson, Nextel, Boost, Virgin mobile, Cricket, US Cellular. "
                            + "For more information text HELP to 12345 or call us toll free"
                            + " at 1(866)555-0100. ",
                    smallFont, rowHeight, listHeight);
        } else if (getSmsInfo()[3].equals("CA")) {
            dialog = new EntryPage(
                    0,
                    "Info",
                    null,
                    "Yes",
                    0,
                    "No",
                    payFor
                            + PILCROW
                            + PILCROW
                            + PILCROW
                            + "Complete terms:"
                            + PILCROW
                            + "Cost is "
                            + info[2]
                            + ". Standard message rates for sending sms may apply. "
                            + "The charge will be "
                            + "billed to your wireless phone bill or deducted from "
                            + "your prepaid balance. You confirm you have read and "
                            + "agreed to these Terms and Conditions, and are the owner "
                            + "of the phone or have permission of the owner to incur "
                            + "this charge. If you are under 18, you confirm that "
                            + "you have parental permission and consent to incur this charge. "
                            + "Supported Carriers Include: Aliant Mobility, Bell Mobility, Fido, "
                            + "MTS, Northern Tel Mobility, Rogers Wireless, SaskTel Mobility, "
                            + "T\u00e9l\u00e9bec Mobilit\u00e9, TELUS Mobility and Virgin Mobile Canada. "
                            + "For more information text \u2018HELP\u2019, \u2018AIDE\u2019 or \u2018INFO\u2019 to short "
                            + "code 54321 or call us toll free at +1 866 555 0199.",
                    smallFont, rowHeight, listHeight);
        } else if (getSmsInfo()[3].equals("BR")) {
            String hint;
            // The BR hint depends on whether canvas typing is still enabled.
            if (searchResults.typingEnabled)
                hint = "Somente palavras que come\u00e7am A-F s\u00e3o ativadas agora.";
            else
                hint = "Modo de demonstra\u00e7\u00e3o expirou.";

            dialog = new EntryPage(0, "Info", null, "Sim", 0, "N\u00e3o", hint
                    + PILCROW + PILCROW + "Desbloquear a vers\u00e3o ilimitada enviando sms '" + info[0]
                    + "' para o n\u00famero " + info[1] + " pre\u00e7o " + info[2] + "?" + PILCROW
                    + PILCROW + "Clique em 'Sim' para continuar." + PILCROW + PILCROW + PILCROW
                    + SmsConfig.getSupportText(),
                    smallFont, rowHeight, listHeight);
        } else if (SmsConfig.getSupportText() == null) {
            // Other countries get the offer alone, or with SmsConfig's support text when there is
            // one.
            dialog = new EntryPage(0, "Info", null, "Yes", 0, "No",
                    payFor, smallFont, rowHeight, listHeight);
        } else {
            dialog = new EntryPage(0, "Info", null, "Yes", 0, "No",
                    payFor + PILCROW + PILCROW + PILCROW + SmsConfig.getSupportText(), smallFont,
                    rowHeight, listHeight);
        }

        // Set before drawing and again by setScreenState, which slides the dialog in forward; Yes
        // then sends the SMS through handleKey case 100.
        screenState = 100;
        drawDialog(bufferGraphics, dialog);
        setScreenState(100, 1);

        // The first showing is recorded and saved once.
        if (!rated) {
            rated = true;
            storage.save();
        }
    }

    private void registerFullVersion() {
        int searchImageSize = Math.min(screenWidth, screenHeight) / 4;

        // Hiding extras also changes how menu rows are mapped to options in handleKey.
        showExtraButtons = false;
        // The static count drops to 0, which stops credit charging; fullVersion is what keeps the
        // purchase dialog away.
        credits = 0;

        // menu without the purchase item
        MenuPage page = new MenuPage(0, "wordapp", null, "Select", 0,
                "Back", new HelpItem[]{
                new HelpItem(5, "Reverse"),
                new HelpItem(10, "Font size"),
                new HelpItem(12, "Get more dictionaries"),
                new HelpItem(15, "Share this app"),
                new HelpItem(7, "About"),
                new HelpItem(8, "Quit")});

        // Reverse is removed in keyboard mode, as in handleSearchKey.
        if (keyboardMode)
            page.removeItem(0);

        // Pushed onto pageStack; handleSearchKey builds its own menu when the menu is opened.
        pageStack.addElement(page);

        // The credits bar is hidden, and on touch devices the keyboard button moves down into the
        // space it used.
        creditsBar.hide();
        if (this.touchEnabled) {
            keyboardButton.setPosition(screenWidth - searchImageSize
                    - 3, screenHeight - searchImageSize - 3);
        }
    }

    /**
     * Static entry point that lets other classes in the package put a canvas into selection mode.
     */
    static void enterSelectModeFor(DictionaryCanvas canvas) {
        canvas.enterSelectMode();
    }

    /**
     * Exposes the canvas's overlay to callers in the package.
     */
    static SelectionOverlay getSearchHelper(DictionaryCanvas canvas) {
        return canvas.searchHelper;
    }

    /**
     * Runs the -4 redraw path of handleSearchKey on the given canvas.
     */
    static void resetSearchFor(DictionaryCanvas canvas, int x, int y) {
        canvas.handleSearchKey(-4);
    }
}
