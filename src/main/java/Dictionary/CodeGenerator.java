/*
 * Turns a two-letter string into a three-letter string. Each input char becomes a Letter, and the
 * two codes are mixed by shifts, masks and XOR into three numbers. Each number becomes a Letter,
 * and two swaps chosen from those numbers set the final order.
 */
package Dictionary;

public final class CodeGenerator {

  // derives a three-letter code from a two-letter input
  public static String generateCode(String input) {
    // Any other length, including empty, yields the empty string, and a null input throws
    // NullPointerException.
    if (input.length() != 2) {
      return "";
    }

    int[] codes = new int[3];
    Letter[] letters = new Letter[3];
    Letter first = null;
    Letter second = null;

    first = new Letter(input.charAt(0));
    second = new Letter(input.charAt(1));


    codes[0] = (first.getCode() >> 2 & 0x3) + (second.getCode() << 2 & 0xC) +
        (second.getCode() & 0xf0) + 1;
    codes[1] = (second.getCode() >> 2 & 0x3) + (first.getCode() << 2 & 0xC) +
        (first.getCode() & 0xf0) + 1;
    codes[2] = (first.getCode() ^ second.getCode()) % 27 + 65;


    letters[0] = new Letter(codes[0]);
    letters[1] = new Letter(codes[1]);
    letters[2] = new Letter(codes[2]);

    int sortType = codes[0] % 3;
    int sortType4Spec = codes[1] % 2;
    if (sortType4Spec == 1) { // swap the first two letters
      Letter temp0 = letters[0];
      letters[0] = letters[1];
      letters[1] = temp0;
    }

    // For "AB" the codes are 73, 69 and 68, giving J, E and D. 69 is odd, so the first two swap to
    // E J D. Then 73 % 3 = 1 swaps slots 1 and 2, and the result is "EDJ".
    Letter temp = letters[sortType];
    letters[sortType] = letters[2];
    letters[2] = temp;

    String str = new StringBuffer().append(letters[0].toString()).append(
        letters[1].toString()).append(letters[2].toString()).toString();
    return str;

  }

}
