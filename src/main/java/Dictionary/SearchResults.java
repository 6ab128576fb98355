package Dictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The dictionary lookup for the search screen and the lines that show its result.
 */
public final class SearchResults {
  /**
   * Shared by all results; the senses are wrapped to it.
   */
  public static int lineWidth;
  // entries shown from the first headword found
  private static final int ENTRY_COUNT = 10;
  private static final int MARGIN = 4;
  // each entry: headword, then its senses
  private static Vector dictionary;
  public boolean typingEnabled;
  private String query;
  private String leftLabel;
  private int footerIcon;
  private String rightLabel;
  private int height;
  private Font font;
  private Font boldFont;
  private int searchWidth;
  private boolean reversed;
  private Vector lines = new Vector();
  private int firstLine;

  public SearchResults(String query, String leftLabel, int footerIcon, String rightLabel,
                       int height, Font font, Font boldFont, int width, boolean keyboardMode) {
    this.query = query;
    this.leftLabel = leftLabel;
    this.footerIcon = footerIcon;
    this.rightLabel = rightLabel;
    this.height = height;
    this.font = font;
    this.boldFont = boldFont;
    this.searchWidth = width;
    this.typingEnabled = keyboardMode;
  }

  public final String getQuery() {
    return query;
  }

  /**
   * Keeps as much of the query as fits the search field.
   */
  public final void setQuery(String query) {
    while (query.length() > 0 && 10 + boldFont.stringWidth(query) > searchWidth) {
      query = query.substring(0, query.length() - 1);
    }
    this.query = query;
  }

  public final void setSearchWidth(int searchWidth) {
    this.searchWidth = searchWidth;
  }

  public final void setHeight(int height) {
    this.height = height;
  }

  public final void setFont(Font font) {
    this.font = font;
  }

  public final void setBoldFont(Font boldFont) {
    this.boldFont = boldFont;
  }

  /**
   * Lays out the entries from the first headword not below the query (case ignored), and shows
   * them from their first line.
   */
  public final void refresh() {
    Vector entries = getDictionary();
    String key = query.toLowerCase();
    int first = 0;
    while (first < entries.size() && ((String[]) entries.elementAt(first))[0].compareTo(key) < 0) {
      first++;
    }
    lines.removeAllElements();
    firstLine = 0;
    for (int i = first; i < TextUtil.min(entries.size(), first + ENTRY_COUNT); i++) {
      String[] entry = (String[]) entries.elementAt(i);
      lines.addElement(new TextLine(entry[0], boldFont, MARGIN, boldFont.getHeight()));
      for (int j = 1; j < entry.length; j++) {
        wrap(entry[j]);
      }
      lines.addElement(new TextLine(null, null, 0, font.getHeight() / 2));
    }
  }

  // splits a sense into lines that fit lineWidth, leaving room for the scroll bar
  private void wrap(String sense) {
    String line = "";
    Vector words = split(sense, ' ');
    for (int i = 0; i < words.size(); i++) {
      String word = (String) words.elementAt(i);
      if (line.length() > 0 && MARGIN + font.stringWidth(line + " " + word) > lineWidth - 8) {
        lines.addElement(new TextLine(line, font, MARGIN, font.getHeight()));
        line = word;
      } else {
        line = line.length() == 0 ? word : line + " " + word;
      }
    }
    lines.addElement(new TextLine(line, font, MARGIN, font.getHeight()));
  }

  public final Vector getLines() {
    return lines;
  }

  public final int getFirstLine() {
    return firstLine;
  }

  /**
   * -1 moves one line up, -2 one line down while lines below are hidden.
   */
  public final void scroll(int keyCode) {
    if (keyCode == -1 && firstLine > 0) {
      firstLine--;
    } else if (keyCode == -2) {
      int below = 0;
      for (int i = firstLine; i < lines.size(); i++) {
        below += ((TextLine) lines.elementAt(i)).getHeight();
      }
      if (below > height) {
        firstLine++;
      }
    }
  }

  public final void toggleReverse() {
    reversed = !reversed;
  }

  public final boolean isReversed() {
    return reversed;
  }

  public final String getLeftLabel() {
    return leftLabel;
  }

  public final int getFooterIcon() {
    return footerIcon;
  }

  public final String getRightLabel() {
    return rightLabel;
  }

  // reads /dictionary.txt once: one entry a line, its headword and senses split by tabs
  private static Vector getDictionary() {
    if (dictionary == null) {
      dictionary = new Vector();
      try {
        InputStream in = SearchResults.class.getResourceAsStream("/dictionary.txt");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
          out.write(buffer, 0, n);
        }
        in.close();
        Vector rows = split(new String(out.toByteArray(), "UTF-8"), '\n');
        for (int i = 0; i < rows.size(); i++) {
          Vector fields = split((String) rows.elementAt(i), '\t');
          if (fields.size() > 1) {
            String[] entry = new String[fields.size()];
            fields.copyInto(entry);
            dictionary.addElement(entry);
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return dictionary;
  }

  private static Vector split(String text, char separator) {
    Vector parts = new Vector();
    int start = 0;
    int end;
    while ((end = text.indexOf(separator, start)) >= 0) {
      parts.addElement(text.substring(start, end));
      start = end + 1;
    }
    parts.addElement(text.substring(start));
    return parts;
  }
}
