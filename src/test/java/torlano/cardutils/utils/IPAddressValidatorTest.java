/*
 * Checks that IPAddressValidator.isVaidIPAdd accepts only dotted quads of 0 to 255.
 */
package torlano.cardutils.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class IPAddressValidatorTest {

    @Test
    void fourNumbersFrom0To255() {
        assertTrue(IPAddressValidator.isVaidIPAdd("0.0.0.0"));
        assertTrue(IPAddressValidator.isVaidIPAdd("255.255.249.10"));
        for (String invalid : new String[] { "256.1.1.1", "1.2.3", "1.2.3.4.5", "1.2.3.", "a.b.c.d", " 1.2.3.4", "1,2,3,4", "", null }) {
            // Each invalid input is also the failure message, so a failing case names itself.
            assertFalse(IPAddressValidator.isVaidIPAdd(invalid), invalid);
        }
    }
}
