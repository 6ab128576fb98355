/*
 * Maps a character code to a letter, moving C, G, I, O and Q each to the next code. It keeps both
 * the letter and its code as a byte. The int constructor also takes 26 off values above 90, so 93
 * becomes 67 'C' and then 68 'D'. Each test sees the value after the earlier ones, and the char
 * constructor does no subtraction.
 */
package Dictionary;

final class Letter {
  private char letter;
  private byte code;

  public final byte getCode() {
    return code;
  }

  public Letter() {
  }

  public Letter(int x) {
    if (x > 90) {
      x -= 26;
    }
    if (x == 67) { // C
      x++;
    }
    if (x == 71) { // G
      x++;
    }
    if (x == 73) { // I
      x++;
    }
    if (x == 79) { // O
      x++;
    }
    if (x == 81) { // Q
      x++;
    }
    code = (byte) (letter = (char) x);
  }

  public Letter(char x) {
    if (x == 'C') { // 67
      x++;
    }
    if (x == 'G') { // 71
      x++;
    }
    if (x == 'I') { // 73
      x++;
    }
    if (x == 'O') { //79
      x++;
    }
    if (x == 'Q') { //81
      x++;
    }
    code = (byte) (letter = x);
  }

  public final String toString() {
    return new StringBuffer().append(letter).append("").toString();
  }
}
