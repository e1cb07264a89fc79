package no.qualaza.commons.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A set of util tools for hashing.
 */
public final class HashUtil {

    public static final String ALGORITHM_MD5 = "MD5";
    public static final String ALGORITHM_SHA_1 = "SHA-1";
    public static final String ALGORITHM_SHA_256 = "SHA-256";
    public static final String ALGORITHM_SHA_384 = "SHA-384";
    public static final String ALGORITHM_SHA_512 = "SHA-512";

    public static final String CHARSET_LATIN1 = "ISO-8859-1";
    public static final String CHARSET_UTF8 = "UTF-8";

    /**
     * Lower-case digits, unlike ByteUtil, so the same bytes give "0aff" here and "0AFF" there.
     */
    protected static final char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Hashes the specified string into a byte array using the specified algorithm and character set.
     * <p>
     * Simple example for hashing a String in Latin1 with the MD5 algorithm:
     * <pre>
     * {@code
     *
     *  byte[] messageHash = HashUtil.hash(theString, HashUtil.ALGORITHM_MD5, HashUtil.CHARSET_LATIN1);
     * }
     * </pre>
     *
     * @param string    the string to hash
     * @param algorithm the hash algorithm
     * @param charset   the character set to use when converting the string into a byte array
     * @return a byte array representation of the hashed string
     * @throws IllegalArgumentException     if the string, algorithm or charset argument is {@code null}
     * @throws NoSuchAlgorithmException     if the specified algorithm is unknown
     * @throws UnsupportedEncodingException if the specified character set is not supported
     */
    public static byte[] hash(final String string, final String algorithm, final String charset)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {

        // The checks run in this order, which decides the message when several arguments are
        // missing. An empty string is allowed and hashes zero bytes.
        if (StringUtil.isEmpty(algorithm)) {
            throw new IllegalArgumentException("No algorithm was specified.");

        } else if (string == null) {
            throw new IllegalArgumentException("No string was specified.");

        } else if (charset == null) {
            throw new IllegalArgumentException("No character set was specified.");
        }

        // Each call gets its own MessageDigest, so no digest state is shared between calls. An
        // unknown algorithm name throws NoSuchAlgorithmException.
        final MessageDigest md = MessageDigest.getInstance(algorithm);
        // The charset decides the input bytes, so hashes only agree when the charset does. For
        // example, "æ" is one byte in ISO-8859-1 and two in UTF-8.
        md.update(string.getBytes(charset));

        return md.digest();
    }

    /**
     * Hashes the specified string into a byte array using the specified algorithm and the JVMs default charset.
     *
     * @param string    the string to hash
     * @param algorithm the algorithm to use
     * @return a byte array representation of the hashed string
     * @throws IllegalArgumentException     if any of the arguments are {@code null}
     * @throws NoSuchAlgorithmException     if specified algorithm is unknown
     * @throws UnsupportedEncodingException if the specified character set is not supported
     * @see #hash(String, String, String)
     */
    public static byte[] hash(final String string, final String algorithm)
            throws NoSuchAlgorithmException, UnsupportedEncodingException {

        // The default charset depends on the JVM, so the same string can hash differently on
        // different machines. Pass a charset when hashes are compared across systems.
        return hash(string, algorithm, Charset.defaultCharset().name());
    }

    /**
     * Returns the specified bytes as a hexadecimal String.
     *
     * @param bytes the bytes to convert
     * @return the byte array as a hexadecimal String
     * @throws NullPointerException if the bytes argument is {@code null}
     */
    public static String toHexString(final byte[] bytes) {

        // Two characters per byte. Example: {0x0F, (byte) 0xA0} gives "0fa0". A null array throws
        // NullPointerException.
        final char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {

            final int v = bytes[i] & 0XFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Returns the specified string as a {@code byte[]} and then converts it to a hexadecimal String.
     * This is a shortcut for the sequentially operation:
     * <pre>
     * {code
     *
     *   final byte[] bytes = text.getBytes(charset);
     *   final String hex = HashUtil.toHexString(bytes);
     * }
     * </pre>
     *
     * @param text    the text to convert
     * @param charset the name of a supported {@link java.nio.charset.Charset character set}
     * @return a hexadecimal string
     * @throws UnsupportedEncodingException if the named charset is not supported
     * @throws NullPointerException         if any of the arguments are {@code null}
     * @see #toHexString(byte[])
     */
    public static String toHexString(final String text, final String charset) throws UnsupportedEncodingException {

        // An unknown charset name throws UnsupportedEncodingException from getBytes.
        return toHexString(text.getBytes(charset));
    }
}
