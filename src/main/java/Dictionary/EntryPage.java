/*
 * Splits a block of text into display lines for a page of fixed height and scrolls a window over
 * them. The constructor works out lines per page from the font height and characters per line from
 * the static lineWidth and the width of 'u'. It then runs layoutLines once. The line ends go into
 * lineOffsets and their kinds into lineTypes, and callers combine these with scrollOffset to draw
 * the visible lines. scroll moves that window by one line or by one page.
 */
package Dictionary;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * A text dialog: its title and footer, its text split into display lines, and a scroll position.
 */
public final class EntryPage {
  /**
   * Shared by all pages. When true, scroll moves a whole page and wraps around at both ends.
   */
  public static boolean pagedScroll;
  /**
   * Pixel width of a line, shared by all pages. It must be set before a page is built, because the
   * constructor reads it.
   */
  public static int lineWidth;
  private int titleIcon;
  private String title;
  private String titleRight;
  private String leftLabel;
  private String rightLabel;
  private String text;
  private int footerIcon;
  private Vector lineOffsets;
  private Vector lineTypes;
  private int lineCount;
  private int linesPerPage;
  /**
   * Index of the first visible line. In line mode, scroll keeps it between 0 and lineCount -
   * linesPerPage.
   */
  private int scrollOffset;
  private Font font;
  private int top;
  private int areaHeight;

  public EntryPage(int titleIcon,
                   String title,
                   String titleRight,
                   String leftLabel,
                   int footerIcon,
                   String rightLabel,
                   String text,
                   Font font,
                   int top,
                   int areaHeight) {
    scrollOffset = 0;
    lineOffsets = new Vector();
    lineTypes = new Vector();
    this.titleIcon = titleIcon;
    this.title = title;
    this.titleRight = titleRight;
    this.leftLabel = leftLabel;
    this.footerIcon = footerIcon;
    this.rightLabel = rightLabel;
    this.text = text;
    this.font = font;
    this.top = top;
    this.areaHeight = areaHeight;
    // Integer division: an area 100 px tall with a 13 px font gives 7 lines.
    linesPerPage = areaHeight / font.getHeight();
    // Characters per line are estimated from the width of 'u'. For example, lineWidth 176 and a 6
    // px 'u' give 175 / 6 = 29.
    layoutLines( (lineWidth - 1) / font.charWidth('u'));
  }

  public final int getTitleIcon() {
    return titleIcon;
  }

  public final String getTitle() {
    return title;
  }

  public final String getTitleRight() {
    return titleRight;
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

  public final String getText() {
    return text;
  }

  /**
   * Returns the page's own Vector rather than a copy, so any change by a caller alters this page's
   * layout.
   */
  public final Vector getLineOffsets() {
    return lineOffsets;
  }

  public final Vector getLineStyles() {
    return lineTypes;
  }

  public final int getLineCount() {
    return lineCount;
  }

  public final int getVisibleLines() {
    return linesPerPage;
  }

  public final int getFirstLine() {
    return scrollOffset;
  }

  public final Font getFont() {
    return font;
  }

  public final int getLineHeight() {
    return font.getHeight();
  }

  public final int getTop() {
    return top;
  }

  public final int getHeight() {
    return areaHeight;
  }

  /**
   * Stores the value exactly as given, with no range check.
   */
  public final void setFirstLine(int scrollOffset) {
    this.scrollOffset = scrollOffset;
  }

  /**
   * -1 moves up and -2 moves down. Any other code, or text that fits on one page, leaves the
   * position unchanged.
   */
  public final void scroll(int keyCode) {
    if (lineCount > linesPerPage) {
      if (keyCode == -1) {
        if (pagedScroll) {
          // Paging up from the first page wraps to the start of the last page. With 25 lines and
          // 10 per page, 0 steps to 10, then 20, and stops there.
          if (scrollOffset >= linesPerPage) {
            scrollOffset -= linesPerPage;
          } else {
            while (scrollOffset + linesPerPage < lineCount) {
              scrollOffset += linesPerPage;
            }
          }
        } else {
          if (scrollOffset > 0) {
            --scrollOffset;
          }
        }
      } else if (keyCode == -2) {
        if (pagedScroll) {
          if (scrollOffset + linesPerPage < lineCount) {
            scrollOffset += linesPerPage;
          } else {
            // Paging down from the last page wraps back to the top.
            scrollOffset = 0;
          }
        } else {
          if (scrollOffset < lineCount - linesPerPage) {
            ++scrollOffset;
          }
        }
      }
    }
  }

  /**
   * Each offset is the index of the last character of a line, so line i runs from offsets[i] + 1
   * to offsets[i + 1]. lineCount ends one below the number of offsets, and an empty text gives no
   * lines.
   */
  private void layoutLines(int stringWidth) {
    // offsets start with a -1 entry; line types: 0 hard break or text end,
    // 1 break at a space, 2 paragraph end
    lineCount = 0;
    lineOffsets.addElement(new Integer( -1));
    lineTypes.addElement(new Byte( (byte) 0));
    boolean moreLines = true;
    int lineEnd = -1;
    int lastSpace = -1;
    int length = text.length();
    while (moreLines) {
      // The text after lineEnd is longer than one line, so the break is looked for within the next
      // stringWidth characters.
      if (length - lineEnd > stringWidth) { // rest does not fit on one line
        boolean scanning = true;
        int pos = lineEnd + 1;
        while (scanning) {
          // The latest space is recorded before the other tests, so a space at the limit itself
          // can still serve as the break.
          if (text.charAt(pos) == ' ') {
            lastSpace = pos;
          }
          if (text.charAt(pos) == 182) { // 182 - paragraph end
            lineCount++;
            lineOffsets.addElement(new Integer(pos));
            lineTypes.addElement(new Byte( (byte) 2));
            lineEnd = pos;
            scanning = false;
          } else if (pos < lineEnd + stringWidth) {
            pos++;
          } else if (lastSpace > lineEnd + 2) {
            lineCount++;
            lineOffsets.addElement(new Integer(lastSpace));
            lineTypes.addElement(new Byte( (byte) 1));
            lineEnd = lastSpace;
            scanning = false;
          } else {
            lineCount++;
            lineOffsets.addElement(new Integer(lineEnd + stringWidth));
            lineTypes.addElement(new Byte( (byte) 0));
            lineEnd = lineEnd + stringWidth;
            scanning = false;
          }
        }
      } else if (length - 1 > lineEnd) { // last line of the text
        boolean scanning = true;
        int pos = lineEnd + 1;
        while (scanning) {
          if (text.charAt(pos) == 182) {
            lineCount++;
            lineOffsets.addElement(new Integer(pos));
            lineTypes.addElement(new Byte( (byte) 2));
            lineEnd = pos;
            scanning = false;
          } else if (pos < length - 2) {
            pos++;
          } else {
            lineCount++;
            lineOffsets.addElement(new Integer(length - 1));
            lineTypes.addElement(new Byte( (byte) 0));
            scanning = false;
            moreLines = false;
          }
        }
      } else {
        moreLines = false;
      }
    }

  }
}
