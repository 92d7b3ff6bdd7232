/*
 * Checks the alipay Base64 helper: one fixed encoding with padding, round trips for lengths 1 to
 * 6, which cover each padding case twice, and null from decode for input of wrong length or with a
 * character outside the alphabet.
 */
package com.galnovio.sdk.pay.chargement.alipay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Base64Test {
    @Test
    public void roundTripsBytesOfEachPaddingLength() {
        assertEquals("AP9/gA==", Base64.encode(new byte[] {0, -1, 127, -128}));
        for (int length = 1; length <= 6; length++) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                // Gives varied values, negatives included, truncated to a byte.
                data[i] = (byte) (i * 77 - 100);
            }
            assertArrayEquals(data, Base64.decode(Base64.encode(data)));
        }
    }

    @Test
    public void textThatIsNotBase64DecodesToNull() {
        assertNull(Base64.decode("abc"));
        assertNull(Base64.decode("ab$d"));
    }
}
