/*
 * Holds menu rows, each a text plus an image index, and the static resources they share: an icon
 * table loaded from numbered PNG resources and the terms-of-use text. loadResources has to run
 * first. It fills the image table and then builds termsText, picking one of two versions from the
 * canvas's keyboardMode. The terms text puts char 182 between paragraphs, the same mark
 * EntryPage.layoutLines ends a line at, while getText shows that mark as '|' for menu rows.
 */
package Dictionary;

import javax.microedition.lcdui.Image;

/**
 * A menu row: its text plus an index into a shared image table.
 */
public final class HelpItem {
  /**
   * Seventeen slots indexed by icon id. loadResources never fills slot 0, so getImage(0), or an
   * item with index 0, gives null. An index of 17 or more throws ArrayIndexOutOfBoundsException.
   */
  private static Image[] images = new Image[17];
  /**
   * A one-character string of char 182. Every paragraph break in termsText is this string, so when
   * EntryPage lays that text out, each break ends a line of type 2. Two in a row give a line that
   * holds only the mark, which shows as a blank line between sections.
   */
  private static String lineSeparator = new StringBuffer().append('\u00b6').toString(); // 182 - the paragraph symbol
  /**
   * Stays null if an image load throws, because it is assigned only after the image loop has
   * finished.
   */
  public static String termsText;
  /**
   * Index into the shared images table. It is not checked here, so a bad value surfaces only when
   * getIcon reads it.
   */
  private int index;
  /**
   * May contain char 182; it is stored as given, and getText converts that char only on output.
   */
  private String text;

  /**
   * Must run before getImage or getIcon can return an image.
   */
  public static void loadResources(DictionaryCanvas dictionary) {
    // A single try covers both steps. The first image that fails to load stops the loop, leaves
    // the later slots null and skips building the terms text.
    try {
      // Starts at 1 because resource names are numbered from 01.
      for (int i = 1; i < images.length; ++i) {
        if (i < 40 || i > 62) {
          // Numbers below 10 get a leading zero: 5 loads /05.png, while 12 loads /12.png.
          if (i <= 9) {
            images[i] = Image.createImage(new StringBuffer().append("/0").append(String.valueOf(i)).append(".png").toString());
          } else {
            images[i] = Image.createImage(new StringBuffer().append("/").append(String.valueOf(i)).append(".png").toString());
          }
        }
      }
      // Cleared before the branch, so a call that gets past the images always replaces the
      // previous text.
      termsText = "";
      // With keyboardMode set, the text opens with three separators instead of one, and section 3
      // carries a long third-party database licence notice split over many short lines. Without
      // it, section 3 ends with a one-sentence note on the source of the vocabulary data. Sections
      // 4 to 8 and the closing line match in both versions.
      if (dictionary.keyboardMode) {

        // Each sentence group is followed by lineSeparator, and two separators in a row mark the
        // gap between sections. Sentences longer than a display line are left whole here, because
        // EntryPage wraps them at spaces when laying the text out.
        termsText = new StringBuffer().append(lineSeparator).append(lineSeparator).append(lineSeparator).
            append("Terms of use:").append(lineSeparator).
            append("Before using please read carefully the following conditions and terms of use. By installation, download, copying or using the product, you agree with following terms.").
            append(lineSeparator).
            append("Agreement with the end user of the application software. This agreement on the use of the Software (hereafter also referred to as the \"Agreement\") concluded between Example Labs Ltd. ").
            append(lineSeparator).
            append("(hereafter also referred to as \"Provider\") and you, an individual, (hereafter also referred to as \"end user\") entitles you to use the Software defined in meaning of Article 1 of this Agreement.").
            append(lineSeparator).
            append("This is not a sales contract, but an agreement on the rights of the end user that provides end user with licence to use the software under terms and conditions defined by law and this agreement. ").
            append(lineSeparator).append("The provider remains the owner of copy of this software.").append(
                lineSeparator).append(lineSeparator).append(
                "By clicking \"Ok\", \"Yes\", \"I agree\" or other confirming button when installing, downloading, copying or using of Software you express your approval to the terms and conditions of this Agreement. ").
            append(lineSeparator).
            append("If you do not agree with certain provisions of this Agreement, promptly click \"Exit\", \"No\" or (if there is no such button) exit the application. In this case you cannot and must not use the Software, to which the Agreement applies.").
            append(lineSeparator).
            append("You agree that your use of the software is confirmation that you read this agreement, you undersood it and agreed with it and you are bounded by its provisions.").
            append(lineSeparator).append(lineSeparator).
            append("1. Software in this Agreement means:").append(lineSeparator).
            append("a. a program dictionary9 (including dictionary9 and others), including all its components except elsewhere excluded parts").
            append(lineSeparator).
            append("b. explanatory materials related to the Software and any documentation, any description of the Software, its specification, a description of the properties, a description of control, a description ").
            append(lineSeparator).
            append("of the operational environment in which is the software used, instructions for use or install the Software or any description of the proper use of the Software (hereafter also referred to as \"Documentation\")").
            append(lineSeparator).append(lineSeparator).
            append("2. License. Assuming you agree with this Agreement, Provider grants you a non-exclusive and non-transferable right to run software on your phone or other media that enable running. ").
            append(lineSeparator).
            append("We welcome if you recommend this software to other people.").
            append(lineSeparator).append(lineSeparator).append(
                "3. Copyright. Software and all rights, especially property rights and intellectual property rights in them, are the property of Example Labs Ltd. or its licensors. ").
            append(lineSeparator).
            append("These rights are protected by the provisions of the legislation of the Czech Republic and international agreements and all other applicable laws of the country in which the software is used. ").
            append(lineSeparator).
            append("The structure, organization and code of the software business secrets and confidential information of Example Labs Ltd. or its licensors. Company Example Labs Ltd. ").
            append(lineSeparator).
            append("declares that it will seek all damages and loss of profit, which will be conducted by unfair competition practices and it is prepared to use legal sanctions on such conduct, even in cases of non-enterpreneurs, when they does not use the ").
            append(lineSeparator).append("Software ajar to this Agreement.").
            append(lineSeparator).
            append("WordNet 1.7 Copyright 2001 by Princeton University.  All").
            append(lineSeparator).
            append("rights reserved.").append(lineSeparator).
            append("THIS SOFTWARE AND DATABASE IS PROVIDED &quot;AS IS&quot; AND").
            append(lineSeparator).
            append("PRINCETON UNIVERSITY MAKES NO REPRESENTATIONS OR").
            append(lineSeparator).
            append("WARRANTIES, EXPRESS OR IMPLIED.  BY WAY OF EXAMPLE, BUT").
            append(lineSeparator).
            append("NOT LIMITATION, PRINCETON UNIVERSITY MAKES NO").append(
                lineSeparator).append("REPRESENTATIONS OR WARRANTIES OF MERCHANT- ABILITY OR").
            append(lineSeparator).
            append("FITNESS FOR ANY PARTICULAR PURPOSE OR THAT THE USE OF THE").
            append(lineSeparator).
            append("LICENSED SOFTWARE, DATABASE OR DOCUMENTATION WILL NOT").
            append(lineSeparator).
            append("INFRINGE ANY THIRD PARTY PATENTS, COPYRIGHTS, TRADEMARKS").
            append(lineSeparator).append("OR OTHER RIGHTS.").append(
                lineSeparator).
            append("The name of Princeton University or Princeton may not be").
            append(lineSeparator).append("used in advertising or publicity pertaining to").
            append(lineSeparator).
            append("distribution of the software and/or database.  Title to").
            append(lineSeparator).append("copyright in this software, database and any associated").
            append(lineSeparator).append("documentation shall at all times remain with Princeton").
            append(lineSeparator).append("University and LICENSEE agrees to preserve same.").
            append(lineSeparator)
            .append("All rights to the Software except for rights which have been the end-user Software expressly ").
            append(lineSeparator).
            append("granted or not in conflict with above mentioned in this Agreement, are reserved for Provider.").
            append(lineSeparator).append(lineSeparator).
            append("4. Position Software. The software contains a feature that is used to purchase advanced functionality of the product. End-user declares that he understands that after purchasing this ").
            append(lineSeparator).
            append("advanced functionality the money cannot be refunded. If the application is uninstalled or is unusable due to any other reason is it necessary to reinstall the app ").
            append(lineSeparator).
            append("and any advanced (purchased) functionality will have to be purchased and paid for again to be enabled (if this functionality is still offered by provider, otherwise it cannot be purchased again). ").
            append(lineSeparator).
            append("Purchased functionality cannot be transfered to other phone or different device.").
            append(lineSeparator).append(lineSeparator).
            append("5. Period of validity and effectiveness of the Agreement. This agreement is valid and effective from the first day, when you agree with this, installed the software onto your mobile ").
            append(lineSeparator).append("phone or take other steps to use the Software. This Agreement may be terminated at any time, so that permanently delete or destroy Software, ").
            append(lineSeparator).append("any back-up copies and all related materials that come from the provider.The abolition of registration at the provider agreement is terminated.").
            append(lineSeparator).append("any back-up copies and all related materials that come from the provider.The abolition of registration at the provider agreement is terminated.").
            append(lineSeparator).append("End user rights automatically and immediately terminate without notice by the Provider, if end-user fails any provision of this Agreement. ").
            append(lineSeparator).append("In this case, the end-user software, and any backup copies and all accompanying materials immediately delete or destroy, end-user can not dispose of the Software.").
            append(lineSeparator).append(lineSeparator).
            append("6. No other liabilities. This Agreement does to providers in addition to the obligations specifically set out in this Agreement, any other commitments.").
            append(lineSeparator).append(lineSeparator).
            append("7. Liabilities. Provider assumes no responsibility for damages caused to an end user or third parties directly, indirectly or accidentally as a result of or in connection with the use of this software.").
            append(lineSeparator).append(lineSeparator).
            append("8. Governing Law. This Agreement shall be governed and be interpreted in accordance with the laws of the Czech Republic. End users and providers agree that the collision ").
            append(lineSeparator).append("of a provision of the rule of law and the United Nations on Contracts for the International Sale of Goods shall not apply. End User expressly agrees that the solution to any disputes or claims ").
            append(lineSeparator).append("under this Agreement to the provider and service towards the end user or disputes and claims relating to the application software is the Municipal Court in Brno (possibly in the first instance Regional Court in Brno), ").
            append(lineSeparator).append("and both parties expressly agree with the exercise of jurisdiction by that court.").
            append(lineSeparator).append(lineSeparator).
            append("If you accept these terms please continue using this app. Otherwise exit the application.").
            toString();

      } else {
        // The same structure as the keyboardMode branch, with one leading separator. The two
        // versions are separate literals, so a change to shared wording must be made in both.
        termsText = new StringBuffer().append(lineSeparator).append(
            "Terms of use:").append(lineSeparator).
            append("Before using please read carefully the following conditions and terms of use. By installation, download, copying or using the product, you agree with following terms.").
            append(lineSeparator).
            append("Agreement with the end user of the application software. This agreement on the use of the Software (hereafter also referred to as the \"Agreement\") concluded between Example Labs Ltd. ").
            append(lineSeparator).
            append("(hereafter also referred to as \"Provider\") and you, an individual, (hereafter also referred to as \"end user\") entitles you to use the Software defined in meaning of Article 1 of this Agreement.").
            append(lineSeparator).
            append("This is not a sales contract, but an agreement on the rights of the end user that provides end user with licence to use the software under terms and conditions defined by law and this agreement. ").
            append(lineSeparator).append("The provider remains the owner of copy of this software.").append(
                lineSeparator).append(lineSeparator).append(
                "By clicking \"Ok\", \"Yes\", \"I agree\" or other confirming button when installing, downloading, copying or using of Software you express your approval to the terms and conditions of this Agreement. ").
            append(lineSeparator).
            append("If you do not agree with certain provisions of this Agreement, promptly click \"Exit\", \"No\" or (if there is no such button) exit the application. In this case you cannot and must not use the Software, to which the Agreement applies.").
            append(lineSeparator).
            append("You agree that your use of the software is confirmation that you read this agreement, you undersood it and agreed with it and you are bounded by its provisions.").
            append(lineSeparator).append(lineSeparator).
            append("1. Software in this Agreement means:").append(lineSeparator).
            append("a. a program dictionary9 (including dictionary9 and others), including all its components except elsewhere excluded parts").
            append(lineSeparator).
            append("b. explanatory materials related to the Software and any documentation, any description of the Software, its specification, a description of the properties, a description of control, a description ").
            append(lineSeparator).
            append("of the operational environment in which is the software used, instructions for use or install the Software or any description of the proper use of the Software (hereafter also referred to as \"Documentation\")").
            append(lineSeparator).append(lineSeparator).
            append("2. License. Assuming you agree with this Agreement, Provider grants you a non-exclusive and non-transferable right to run software on your phone or other media that enable running. ").
            append(lineSeparator).
            append("We welcome if you recommend this software to other people.").
            append(lineSeparator).append(lineSeparator).append(
                "3. Copyright. Software and all rights, especially property rights and intellectual property rights in them, are the property of Example Labs Ltd. or its licensors. ").
            append(lineSeparator).
            append("These rights are protected by the provisions of the legislation of the Czech Republic and international agreements and all other applicable laws of the country in which the software is used. ").
            append(lineSeparator).
            append("The structure, organization and code of the software business secrets and confidential information of Example Labs Ltd. or its licensors. Company Example Labs Ltd. ").
            append(lineSeparator).
            append("declares that it will seek all damages and loss of profit, which will be conducted by unfair competition practices and it is prepared to use legal sanctions on such conduct, even in cases of non-enterpreneurs, when they does not use the ").
            append(lineSeparator).append("Software ajar to this Agreement. Vocabulary database was imported from dicts.info under gfdl licence. All rights to the Software except for rights which have been the end-user Software expressly ").
            append(lineSeparator).
            append("granted or not in conflict with above mentioned in this Agreement, are reserved for Provider.").
            append(lineSeparator).append(lineSeparator).
            append("4. Position Software. The software contains a feature that is used to purchase advanced functionality of the product. End-user declares that he understands that after purchasing this ").
            append(lineSeparator).
            append("advanced functionality the money cannot be refunded. If the application is uninstalled or is unusable due to any other reason is it necessary to reinstall the app ").
            append(lineSeparator).
            append("and any advanced (purchased) functionality will have to be purchased and paid for again to be enabled (if this functionality is still offered by provider, otherwise it cannot be purchased again). ").
            append(lineSeparator).
            append("Purchased functionality cannot be transfered to other phone or different device.").
            append(lineSeparator).append(lineSeparator).
            append("5. Period of validity and effectiveness of the Agreement. This agreement is valid and effective from the first day, when you agree with this, installed the software onto your mobile ").
            append(lineSeparator).append("phone or take other steps to use the Software. This Agreement may be terminated at any time, so that permanently delete or destroy Software, ").
            append(lineSeparator).append("any back-up copies and all related materials that come from the provider.The abolition of registration at the provider agreement is terminated.").
            append(lineSeparator).append("any back-up copies and all related materials that come from the provider.The abolition of registration at the provider agreement is terminated.").
            append(lineSeparator).append("End user rights automatically and immediately terminate without notice by the Provider, if end-user fails any provision of this Agreement. ").
            append(lineSeparator).append("In this case, the end-user software, and any backup copies and all accompanying materials immediately delete or destroy, end-user can not dispose of the Software.").
            append(lineSeparator).append(lineSeparator).
            append("6. No other liabilities. This Agreement does to providers in addition to the obligations specifically set out in this Agreement, any other commitments.").
            append(lineSeparator).append(lineSeparator).
            append("7. Liabilities. Provider assumes no responsibility for damages caused to an end user or third parties directly, indirectly or accidentally as a result of or in connection with the use of this software.").
            append(lineSeparator).append(lineSeparator).
            append("8. Governing Law. This Agreement shall be governed and be interpreted in accordance with the laws of the Czech Republic. End users and providers agree that the collision ").
            append(lineSeparator).append("of a provision of the rule of law and the United Nations on Contracts for the International Sale of Goods shall not apply. End User expressly agrees that the solution to any disputes or claims ").
            append(lineSeparator).append("under this Agreement to the provider and service towards the end user or disputes and claims relating to the application software is the Municipal Court in Brno (possibly in the first instance Regional Court in Brno), ").
            append(lineSeparator).append("and both parties expressly agree with the exercise of jurisdiction by that court.").
            append(lineSeparator).append(lineSeparator).
            append("If you accept these terms please continue using this app. Otherwise exit the application.").
            toString();
      }

    } catch (Exception e) {
      // Any failure, such as a missing image resource, is passed to the canvas's showError with
      // the exception text appended, and the method then returns normally.
      dictionary.showError(new StringBuffer().append(" ERROR, chyba pri nacitani obrazku:").append(e.toString()).toString());
    }
  }

  /**
   * Reads the shared table directly and gives null for slot 0 or for any slot a failed load left
   * empty.
   */
  public static Image getImage(int index) {
    return images[index];
  }

  /**
   * No check is made here that index falls inside the image table.
   */
  public HelpItem(int index, String text) {
    this.index = index;
    this.text = text;
  }

  /**
   * Returns the stored index unchanged, even when it has no loaded image.
   */
  public final int getIconId() {
    return index;
  }

  /**
   * The same lookup as getImage(index), so it needs loadResources to have run and otherwise
   * returns null.
   */
  public final Image getIcon() {
    return images[index];
  }

  /**
   * Builds a new string with every char 182 replaced by '|', so a menu row shows a visible bar
   * instead of the paragraph mark; the stored text is unchanged.
   */
  public final String getText() {
    return text.replace( (char) 182, '|');
  }
}
