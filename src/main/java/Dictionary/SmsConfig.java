package Dictionary;

/**
 * The premium-SMS offer of each country, chosen by the SIM's SMS centre number. The numbers and
 * prices are made up.
 */
public final class SmsConfig {
  // prefix, country, keyword, number, price, support text; longer prefixes first
  private static final String[][] OFFERS = {
      {"1416", "CA", "WORDS", "00010", "CAD 3.00", null},
      {"1514", "CA", "WORDS", "00010", "CAD 3.00", null},
      {"1604", "CA", "WORDS", "00010", "CAD 3.00", null},
      {"1613", "CA", "WORDS", "00010", "CAD 3.00", null},
      {"1", "US", "WORDS", "00011", "USD 2.99", null},
      {"44", "GB", "WORDS", "00012", "GBP 1.50", null},
      {"33", "FR", "WORDS", "00013", "EUR 1.50", null},
      {"55", "BR", "PALAVRAS", "00014", "BRL 4.99", "Suporte:\u00b6help@words-app.example"},
      {"51", "PE", "WORDS", "00015", "PEN 5.00", "Soporte:\u00b6help@words-app.example"},
      {"91", "IN", "WORDS", "00016", "INR 99", null},
      {"352", "LU", "WORDS", "00017", "EUR 2.00", null},
      {"382", "ME", "WORDS", "00018", "EUR 1.00", null},
      {"389", "MK", "WORDS", "00019", "MKD 120", null},
      {"591", "BO", "WORDS", "00020", "BOB 10", null},
      {"593", "EC", "WORDS", "00021", "USD 2.00", null},
      {"962", "JO", "WORDS", "00022", "JOD 1.50", null},
      {"971", "AE", "WORDS", "00023", "AED 10", null},
      {"974", "QA", "WORDS", "00024", "QAR 10", null},
      {"995", "GE", "WORDS", "00025", "GEL 3.00", null},
      {"", "XX", "WORDS", "00026", "USD 3.00", null}};
  private static String[] offer;

  /**
   * Picks the country from the number's international prefix ("+" or "00"); a number that
   * matches none gives "XX".
   */
  public static void setSmsCenter(String smsCenter) {
    String number = smsCenter.trim();
    if (number.startsWith("+")) {
      number = number.substring(1);
    } else if (number.startsWith("00")) {
      number = number.substring(2);
    }
    int i = 0;
    while (!number.startsWith(OFFERS[i][0])) {
      i++;
    }
    offer = OFFERS[i];
  }

  /**
   * null until an SMS centre is set.
   */
  public static String getCountry() {
    return field(1);
  }

  public static String getKeyword() {
    return field(2);
  }

  public static String getNumber() {
    return field(3);
  }

  public static String getPrice() {
    return field(4);
  }

  public static String getSupportText() {
    return field(5);
  }

  private static String field(int index) {
    return offer == null ? null : offer[index];
  }
}
