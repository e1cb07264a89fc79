package no.qualaza.commons.util;

import java.util.Objects;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

/**
 * A set of utilities when working with bytes.
 */
@SuppressWarnings("WeakerAccess")
public class ByteUtil {

    /**
     * Upper-case digits, so output looks like "0AFF". HashUtil uses lower case.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Hidden constructor!
     */
    private ByteUtil() {
    }

    /**
     * Formats the number of bytes to a String representation of the number of its biggest unit for the for the
     * default {@link Locale}.
     *
     * @param size           the number of bytes
     * @param decimalAccount the number of decimals to include in the response
     * @return a string representation of the number of bytes
     */
    public static String format(final double size, final int decimalAccount) {

        // The default locale decides the decimal separator, so 1536 bytes can come out as "1.5 KB"
        // or "1,5 KB".
        return format(size, decimalAccount, Locale.getDefault());
    }

    /**
     * Formats the number of bytes to a String representation of the number of its biggest unit for the specified
     * {@link Locale}.
     *
     * @param size           the number of bytes
     * @param decimalCount   the number of decimals to include in the response
     * @param locale         the locale to use when formatting the double
     * @return a string representation of the number of bytes
     * @throws NullPointerException     if the locale argument is {@is null}
     */
    public static String format(final double size, final int decimalCount, final Locale locale) {

        Objects.requireNonNull(locale);
        
        // The index equals the number of times the size was divided by 1024.
        final String[] suffixes = new String[] {
                "bytes", // 0
                "KB",    // 1
                "MB",    // 2
                "GB",    // 3
                "TB",    // 4
                "PB",    // 5
                "EB",    // 6
                "ZB",    // 7
                "YB"     // 8
        };
        // Binary units: 1 KB is 1024 bytes, 1 MB is 1024 * 1024 bytes.
        final int divisor = 1024;
        double total = size;

        int i = 0;
        // Example: 1536 with one decimal gives 1536 / 1024 = 1.5 at i = 1, so "1.5 KB". Sizes
        // under 1024, including negative ones, are never divided and stay in "bytes".
        while (i < suffixes.length && total >= divisor) {

            total = total / divisor;
            ++i;
        }

        // decimalCount goes straight into the pattern, e.g. 2 gives "%.2f". A negative value makes
        // the pattern invalid and String.format throws.
        return String.format( locale, "%." + decimalCount + "f", total) + " " + suffixes[i];
    }

    /**
     * Converts a short to a byte array of length 2. Big endian!
     *
     * @param s the short to convert
     * @return a new byte array of length 2
     */
    public static byte[] shortToBytes(final short s) {

        // The shift is arithmetic, so negative values sign-extend; the mask and cast keep only the
        // low 8 bits. Example: 0x1234 gives {0x12, 0x34}.
        return new byte[] {
                (byte) ((s >> 8) & 0xFF),
                (byte) (s & 0xFF)
        };
    }

    /**
     * Converts an int to a byte array of length 4. Big endian!
     *
     * @param i the int to convert
     * @return a new byte array of length 4
     */
    public static byte[] intToBytes(final int i) {

        // Most significant byte first. Example: 0x01020304 gives {1, 2, 3, 4}.
        return new byte[] {
                (byte) ((i >> 24) & 0xFF),
                (byte) ((i >> 16) & 0xFF),
                (byte) ((i >> 8) & 0xFF),
                (byte) (i & 0xFF)
        };
    }

    /**
     * Adds a short to the specified position in the specified byte array.
     *
     * @param s the short to add
     * @param bytes the target array
     * @param pos the starting position to insert the first byte
     * @return the number of bytes inserted
     */
    public static int shortToBytes(final short s, final byte[] bytes, final int pos) {

        // The caller must leave room for pos and pos + 1, or ArrayIndexOutOfBoundsException is
        // thrown. The return value lets callers advance pos.
        final byte[] bs = shortToBytes(s);
        bytes[pos] = bs[0];
        bytes[pos + 1] = bs[1];

        return 2;
    }

    /**
     * Adds an int to the specified position in the specified byte array.
     *
     * @param i the int to add
     * @param bytes the target array
     * @param pos the starting position to insert the first byte
     * @return the number of bytes inserted
     */
    public static int intToBytes(final int i, final byte[] bytes, final int pos) {

        // Needs pos through pos + 3 to be in range. The return value of 4 lets callers advance
        // pos.
        final byte[] bs = intToBytes(i);
        bytes[pos] = bs[0];
        bytes[pos + 1] = bs[1];
        bytes[pos + 2] = bs[2];
        bytes[pos + 3] = bs[3];

        return 4;
    }

    /**
     * Converts an integer into a hex String. Big endian.
     *
     * @param i the integer to convert
     * @return a hex String with 8 hex chars
     */
    public static String intToHex(final int i) {

        // Always 8 characters. Example: 255 gives "000000FF" and -1 gives "FFFFFFFF".
        return bytesToHex(intToBytes(i));
    }

    /**
     * Returns the bit representation of a byte.
     * Converting Java Bytes to 8 Bit String.
     *
     * @param b the byte to convert to bits
     * @return the bit representation of the byte
     */
    public static String byteToBin(final byte b) {

        // The mask keeps negative bytes from sign-extending, so (byte) -1 becomes 255 and prints
        // as "11111111".
        int bInt = b & 0xff;
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 8; i++) {

            // Most significant bit first. The output always has 8 digits with leading zeros, so 5
            // gives "00000101".
            sb.append((bInt >> (7 - i)) & 1);
        }

        return sb.toString();
    }

    /**
     * Outputs all bits of all bytes in the array to a new String instance with a line break for each {@code
     * maxCharsPerLine characters}.
     *
     * @param bytes           the byte array to convert
     * @param maxCharsPerLine the maximum number of characters per line
     * @return a new String instance
     */
    public static String bytesToBin(final byte[] bytes, final int maxCharsPerLine) {

        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {

            if (i > 0) {
                // The line length counts bytes, not characters: a newline comes before every
                // maxCharsPerLine-th byte, otherwise a space. Example: 3 bytes with a limit of 2
                // give "b0 b1\nb2". A limit of 0 throws ArithmeticException once a second byte is
                // reached.
                sb.append(i % maxCharsPerLine == 0 ? "\n" : " ");
            }

            sb.append(byteToBin(bytes[i]));
        }

        return sb.toString();
    }

    /**
     * Outputs the next number of bytes as bits in a new String instance with a line break for each {@code
     * maxCharsPerLine characters}.
     *
     * @param bytes           the byte array to convert
     * @param startIndex      the starting position of the array
     * @param numberOfBytes   the number of bytes to convert
     * @param maxCharsPerLine the maximum number of characters per line
     * @return a new String instance
     */
    public static String nBytesToBin(final byte[] bytes, final int startIndex,
                                     final int numberOfBytes, final int maxCharsPerLine) {

        final byte[] bs = new byte[numberOfBytes];
        // If startIndex + numberOfBytes runs past the array, arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(bytes, startIndex, bs, 0, numberOfBytes);

        return ByteUtil.bytesToBin(bs, maxCharsPerLine);
    }


    /**
     * Converts a byte array into a String representation of hex characters.
     *
     * @param b the byte to convert
     * @return a String representation of hex characters
     */
    public static String byteToHex(final byte b) {

        final char[] hexChars = new char[2];
        // Masked so that negative bytes index the table within 0..15. Example: (byte) 0xAB gives
        // "AB".
        int v = b & 0xFF;
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0x0F];

        return new String(hexChars);
    }

    /**
     * Converts an array of bytes into a String representation of hex characters.
     *
     * @param bytes the bytes to convert
     * @return a String representation of hex characters
     * @throws NullPointerException     if the bytes argument is {@null}
     */
    public static String bytesToHex(final byte[] bytes) {

        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {

            sb.append(byteToHex(bytes[i]));
        }

        // An empty array gives "".
        return new String(sb);
    }

    /**
     * Converts the next number of bytes in the specified byte array into a String representation of hex characters.
     *
     * @param bytes         the bytes to convert
     * @param startIndex    the starting position of the array
     * @param numberOfBytes the number of bytes to convert
     * @param innerLength   the number of bytes per line
     * @return a new String instance
     * @throws NullPointerException     if the bytes argument is {@null}
     */
    public static String nBytesToHex(final byte[] bytes, final int startIndex,
                                     final int numberOfBytes, final int innerLength) {

        final byte[] bs = new byte[numberOfBytes];
        System.arraycopy(bytes, startIndex, bs, 0, numberOfBytes);

        // innerLength is passed on as the number of bytes per row.
        return ByteUtil.bytesToHex(bs, innerLength);
    }

    /**
     * Converts an array of bytes into a String representation of hex characters.
     *
     * @param bytes       the bytes to convert
     * @param bytesPerRow bytes per line
     * @return a String representation of hex characters
     * @throws NullPointerException     if the bytes argument is {@null}
     */
    public static String bytesToHex(final byte[] bytes, final int bytesPerRow) {

        final StringBuffer sb = new StringBuffer();
        // One buffer is reused for every byte; new String copies the chars, so earlier output is
        // not overwritten.
        final char[] hexChars = new char[2];
        for (int j = 0; j < bytes.length; j++) {

            final int v = bytes[j] & 0xFF;
            hexChars[0] = hexArray[v >>> 4];
            hexChars[1] = hexArray[v & 0x0F];

            if (j > 0) {
                // Same layout as bytesToBin: a newline before every bytesPerRow-th byte, otherwise
                // a space. bytesPerRow of 0 throws ArithmeticException.
                sb.append(j % bytesPerRow == 0 ? "\n" : " ");
            }

            sb.append(new String(hexChars));
        }

        return sb.toString();
    }

    /**
     * Converts a byte array starting from the given index to a Big endian short.
     *
     * @param bytes    a byte array to be converted
     * @param startPos the start position to convert from
     * @return a new Big endian short instance
     */
    public static short bytesToShort(final byte[] bytes, final int startPos) {

        // ByteBuffer reads big-endian unless told otherwise.
        return bytesToShort(bytes, startPos, false);
    }

    /**
     * Converts a byte array starting from the given index to a Big endian integer.
     *
     * @param bytes    a byte array to be converted
     * @param startPos the start position to convert from
     * @return a new Big endian integer instance
     */
    public static int bytesToInt(final byte[] bytes, final int startPos) {

        return bytesToInt(bytes, startPos, false);
    }

    /**
     * Converts a byte array starting from the given index to a short.
     *
     * @param bytes     a byte array to be converted
     * @param startPos  the start position to convert from
     * @param littleEnd true if order is to be Little endian. Default is Big endian
     * @return a new short instance
     */
    public static short bytesToShort(final byte[] bytes, final int startPos, final boolean littleEnd) {

        // wrap sets the position to startPos and the limit 2 bytes later. Too few bytes from
        // startPos throws IndexOutOfBoundsException. Example: {0x12, 0x34} gives 0x1234, or 0x3412
        // when little-endian.
        final ByteBuffer buffer = ByteBuffer.wrap(bytes, startPos, 2);
        if (littleEnd) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        return buffer.getShort();
    }

    /**
     * Converts a byte array starting from the given index to an integer.
     *
     * @param bytes     a byte array to be converted
     * @param startPos  the start position
     * @param littleEnd true if order is to be Little endian. Default is Big endian
     * @return New integer
     */
    public static int bytesToInt(final byte[] bytes, final int startPos, final boolean littleEnd) {

        // Needs 4 bytes from startPos. Example: {0, 0, 1, 0} gives 256 big-endian, or 65536
        // little-endian.
        final ByteBuffer buffer = ByteBuffer.wrap(bytes, startPos, 4);
        if (littleEnd) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        return buffer.getInt();
    }

    /**
     * Checks if the specified byte array has all its bytes set to zero.
     *
     * @param bs the bytes to check
     * @return true if all bytes are set to zero
     */
    public static boolean isAllZero(final byte[] bs) {

        // An empty array has no non-zero byte, so it returns true.
        for (int i = 0; i < bs.length; i++) {

            if (bs[i] != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the bit values of the byte as a String. Most significant bit first.
     *
     * @param b a byte
     * @return the bit values of the byte as a String
     */
    @SuppressWarnings("NonJREEmulationClassesInClientCode")
    public static String asBitString(final byte b) {

        final StringBuilder sb = new StringBuilder();
        for (int i = 7; i >= 0; i--) {

            // Same output as byteToBin: most significant bit first, 8 characters.
            final int test = 1 << i;
            sb.append((b & test) == test ? "1" : "0");
        }

        return sb.toString();
    }

    /**
     * Converts a byte to an int and clears the sign bit on the byte.
     *
     * @param b the byte to convert
     * @return an unsigned int
     */
    public static int byteToInt(final byte b) {

        // Example: (byte) -1 gives 255 rather than -1.
        return b & 0xFF;
    }

    /**
     * Unsets a bit in a byte and returns a new byte instance, index starting from least significant bit.
     *
     * @param index the index of the bit to unset, starting from least significant bit
     * @param b     the byte to unset the bit on
     * @return the new byte instance with the bit unset
     */
    public static byte clearBit(final int index, final byte b) {

        // Index 7 gives the mask (byte) -128, whose complement 127 clears only the top bit. For
        // index 8 to 31 the mask truncates to 0, so b comes back unchanged.
        return (byte) (b & ~(byte) (1 << index));
    }

    /**
     * Checks if a bit is set in the specified byte. Index starts from least significant bit.
     *
     * @param index the index of the bit to check if is set
     * @param b     the byte to check
     * @return {@code true} if the bit is set, otherwise {@code false}
     */
    public static boolean isBitSet(final int index, final byte b) {

        // For index 7 the mask is -128. Both sides sign-extend the same way, so b = (byte) 0x80
        // matches and 0x7F does not.
        final byte mask = (byte) (1 << index);

        return (b & mask) == mask;
    }

    /**
     * Sets a bit in a byte and returns a new byte instance, index starting from least significant bit.
     *
     * @param index the index of the bit to set, starting from least significant bit
     * @param b     the byte to set the bit on
     * @return the new byte instance
     */
    public static byte setBit(final int index, final byte b) {

        // For index 8 to 31 the mask truncates to 0, so b comes back unchanged.
        return (byte) (b | (byte) (1 << index));
    }
}
