/*
 * Converts text to and from a hex string using a byte transform keyed by six bytes. b encodes: it
 * takes the UTF-8 bytes, XORs them with the key repeating every six bytes, negates them and writes
 * lowercase hex. a(String) undoes these steps in reverse order and decodes the result as UTF-8.
 */
package com.netease.mobsec.e;

public class g_2 {
    private static final char[] a =
            new char[] {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
            };

    /**
     * Maps one hex digit of either case to its value. Any other character becomes 0 rather than
     * causing a failure.
     */
    private static int a(char chr) {
        if (chr >= '0' && chr <= '9') {
            return (chr - '0');
        } else if (chr >= 'A' && chr <= 'F') {
            return (chr - 'A' + 10);
        } else if (chr >= 'a' && chr <= 'f') {
            return (chr - 'a' + 10);
        }
        return 0;
    }

    /**
     * Null gives "" instead of an exception, and any failure inside is rethrown as a checked
     * Exception with the cause attached.
     */
    public static String a(String encrypt) throws Exception {
        if (encrypt == null) {
            return "";
        }
        byte k0 = 0;
        byte k1 = 0;
        byte k2 = 0;
        byte k3 = 0;
        byte k4 = 0;
        byte k5 = 0;
        byte[] keys = {k0, k1, k2, k3, k4, k5};

        try {
            byte[] data = c(encrypt);
            byte[] result = new byte[data.length];

            int i = 0, j = 0;

            // negate each byte, then XOR with the repeating key
            while (i < data.length) {
                // Negating undoes b's final negation, and the XOR then undoes b's first step,
                // because XOR with the same key byte is its own inverse.
                result[i] = (byte) (0 - data[i]);
                result[i] = (byte) (result[i] ^ keys[j % 6]);

                i++;
                j++;
            }

            return new String(result, "UTF-8");

        } catch (Exception ex) {
            throw new Exception("Configuration decrypt error", ex);
        }
    }

    public static String a(byte[] bytes) {
        // Each byte gives two lowercase digits, high nibble first. For example, byte 0xAF gives
        // "af", and the mask keeps sign extension out of the high digit.
        char[] result = new char[bytes.length * 2];
        int index = 0;
        for (int i = 0; i < bytes.length; i++) {
            result[index++] = a[0x0F & (bytes[i] >>> 4)];
            result[index++] = a[0x0F & bytes[i]];
        }
        return new String(result);
    }

    public static String b(String encrypt) throws Exception {
        if (encrypt == null) {
            return "";
        }
        byte k0 = 0;
        byte k1 = 0;
        byte k2 = 0;
        byte k3 = 0;
        byte k4 = 0;
        byte k5 = 0;
        byte[] keys = {k0, k1, k2, k3, k4, k5};

        try {
            byte[] data = encrypt.getBytes("UTF-8");
            byte[] r = new byte[data.length];

            int j = 0;
            int i = 0;

            // XOR with the repeating key, then negate each byte
            while (i < data.length) {
                r[i] = (byte) (data[i] ^ keys[j % 6]);
                r[i] = (byte) (0 - r[i]);
                i++;
                j++;
            }

            return a(r);
        } catch (Exception ex) {
            throw new Exception("Configuration encrypt error", ex);
        }
    }

    /**
     * In an odd-length string the first digit becomes a byte of its own. For example, "abc" gives
     * 0x0A and 0xBC.
     */
    private static byte[] c(String hex) {
        int length = hex.length();
        byte[] buffer = new byte[(length + 1) / 2];
        int i = 0, j = 0;
        if (length % 2 == 1) {
            buffer[j++] = (byte) a(hex.charAt(i++));
        }
        while (i < length) {
            buffer[j++] =
                    (byte)
                            (a(hex.charAt(i++)) << 4
                                    | a(hex.charAt(i++)));
        }
        return buffer;
    }
}
