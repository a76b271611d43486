/*
 * Decodes a base-36 licence key into a LicenseKey. The number is XORed with a fixed mask and its
 * bit fields are extracted; a 4-bit checksum over the other nibbles must match, or null is
 * returned. Input that is not base 36 or does not fit a long makes parseLong throw
 * NumberFormatException.
 */
package unnamed;

import java.util.Calendar;

public final class KeyParser {
  public KeyParser() {
  }

  public static LicenseKey parse(final String s) {
    long l = Long.parseLong(s, 36);
    final long mask = 0xa3fd2abc86L;
    l = l ^ mask;

	/* bits 4-7: checksum */
    final int checksum = (int) ((l >> 4) & 0xf);

	/* bits 8-19: days valid */
    final int daysValid = (int) ((l >> 8) & 0xfff);

	/* bits 20-31: date info */
    final int daySince = (int) ((l >> 20) & 0xfff);

	/* bits 32-35: version code */
    final int version = (int) ((l >> 32) & 0xf);

	/* bits 36-39: OS code */
    final int OSCode = (int) ((l >> 36) & 0xf);

	/*now, calculate the checksum */
    long checkSum = (l);
    // Clears bits 4-7 so the stored checksum nibble adds nothing to its own sum.
    long checkMask = 0xffffffff0fL;
    checkSum = checkSum & checkMask;
    int calc = 0;
    // Adds the ten low nibbles modulo 16; nibbles 3, 14 and 5 give 3+14=17, kept as 1, then 6.
    for (int i = 0; i < 10; i++) {
      int newNibble = (int) (checkSum & 0xf);
      calc = (calc + newNibble) & 0xf;
      checkSum = checkSum >> 4;
    }
    if (calc == checksum) {
      LicenseKey lk = new LicenseKey();
      lk.setPlatformCode((byte) OSCode);
      lk.setVersionCode((byte) version);
      lk.truncateToDay(dayToMillis(daySince));
      lk.daysValid = daysValid;
      return lk;
    } else {
      return null;
    }
  }

  /* day is encoded as (year - 2005) * 373 + month * 31 + (day of month - 1) */
  private static long dayToMillis(final int day) {
    // For 400: 400 % 373 = 27, so the month index is 0, the day of month is 28, and one year is
    // added to the base.
    int jaar = 2005;
    int maand = (day % 373) / 31;
    int dag = (day % 373) - (maand * 31) + 1;
    jaar += (day - (day % 373)) / 373;
    Calendar c = Calendar.getInstance();
    c.set(Calendar.MILLISECOND, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.YEAR, jaar);
    c.set(Calendar.MONTH, maand);
    c.set(Calendar.DAY_OF_MONTH, dag);
    return c.getTime().getTime();
  }
}
