/*
 * Passes a JSON string with a non-ASCII key through b and then a, expecting it back, and checks a
 * against a fixed three-byte array.
 */
package com.netease.mobsec.e;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class g_2Test {
    @Test
    public void encodeThenDecodeGivesTheTextBackAndBytesBecomeLowerHex() throws Exception {
        String text = "{\"appId\":\"demo\",\"名\":1}";
        assertEquals(text, g_2.a(g_2.b(text)));
        assertEquals("00ff7f", g_2.a(new byte[] {0, -1, 127}));
    }
}
