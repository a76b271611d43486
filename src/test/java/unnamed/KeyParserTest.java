package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class KeyParserTest {

    /** Its checksum is right, but the registration form refuses it: platform 0, valid for 0 days. */
    private static final String CHECKSUM_OK = "8ympjdl2";

    @Test
    public void onlyAKeyWhoseChecksumMatchesItsNibblesIsParsed() {
        final LicenseKey key = KeyParser.parse(CHECKSUM_OK);
        assertEquals(0, key.platformCode);
        assertEquals(0, key.versionCode);
        assertEquals(0, key.daysValid);
        assertNull("checksum changed", KeyParser.parse("8ympjdl0"));
        assertNull("days valid changed", KeyParser.parse("8ympjd02"));
    }
}
