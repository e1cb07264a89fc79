/*
 * Loads RSA keys: PKCS#8 private keys from binary DER and X.509 public keys from PEM text, from a
 * file path or a classpath resource. Each loader opens its source as an InputStream and reads it
 * into bytes or base64 text. loadPrivateKey or loadPublicKey then builds the key through an RSA
 * KeyFactory. A missing file raises FileNotFoundException; a missing classpath resource raises
 * IllegalArgumentException wrapping one.
 */
package no.qualaza.commons.security.util;

import java.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import no.qualaza.commons.util.Require;
import no.qualaza.commons.util.io.StreamUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CryptoUtil {
    private static final Logger LOG = LoggerFactory.getLogger(CryptoUtil.class);

    private CryptoUtil() {
    }

    public static RSAPrivateKey loadPKCS8KeyFromClasspath(final String classpath)
            throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        // Resolves the resource through CryptoUtil's own class loader.
        return loadPKCS8KeyFromClasspath(CryptoUtil.class, classpath);
    }

    /**
     * load a pkcs8 private key file from the classpath
     *
     * @param classpath path to key
     * @return loaded private key
     */
    public static RSAPrivateKey loadPKCS8KeyFromClasspath(final Class clazz, final String classpath)
            throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        // Nothing on this path strips PEM lines or decodes base64, so the resource must hold the
        // binary DER bytes.
        return loadPrivateKey(getBytesFromInputStream(getResource(clazz, Require.notBlank(classpath, "Missing classpath argument."))));
    }

    public static RSAPrivateKey loadPKCS8KeyFromFile(final Path file)
            throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        Require.notNull(file, "Missing path argument.");
        // Checking existence first makes a missing file fail with FileNotFoundException naming the
        // path.
        if (Files.exists(file)) {
            return loadPrivateKey(getBytesFromInputStream(Files.newInputStream(file)));
        }
        throw new FileNotFoundException(String.format("File %s does not exist.", file.toString()));
    }

    /**
     * load a pkcs8 private key file from the file system
     *
     * @param file path to key
     * @return loaded private key
     */
    public static RSAPrivateKey loadPKCS8KeyFromFile(final String file)
            throws IOException, InvalidKeySpecException, NoSuchAlgorithmException {
        // A relative path is resolved against the working directory before the Path overload runs.
        return loadPKCS8KeyFromFile(new File(Require.notBlank(file, "Missing path argument.")).toPath().toAbsolutePath());
    }

    /**
     * encoded must be the DER bytes of a PKCS#8 key; other bytes make generatePrivate throw
     * InvalidKeySpecException.
     */
    public static RSAPrivateKey loadPrivateKey(final byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException {
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoded);
        return (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
    }

    /**
     * encoded must be the DER bytes of an X.509 public key structure, which a decoded PEM public
     * key body is.
     */
    private static RSAPublicKey loadPublicKey(byte[] encoded) throws NoSuchAlgorithmException, InvalidKeySpecException {
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        final X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encoded);
        return (RSAPublicKey) keyFactory.generatePublic(keySpec);
    }

    /**
     * Collects the whole stream in memory; an IOException is rethrown wrapped in RuntimeException,
     * so callers see an unchecked error.
     */
    public static byte[] getBytesFromInputStream(final InputStream is) {
        try(final ByteArrayOutputStream os = new ByteArrayOutputStream()) {
            StreamUtil.copy(is, os);
            return os.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    public static RSAPublicKey loadPEMPublicKeyFromFile(final Path file)
            throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        Require.notNull(file, "Missing path argument.");
        if (Files.exists(file)) {
            return loadPEMPublicKey(readPEMFile(Files.newInputStream(file)));
        }
        throw new FileNotFoundException(String.format("File %s does not exist.", file.toString()));
    }

    /**
     * load a PEM format public key file from file system
     *
     * @param file path to file
     * @return loaded public key
     */
    public static RSAPublicKey loadPEMPublicKeyFromFile(final String file)
            throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        // A relative path is resolved against the working directory, as for the private key
        // loader.
        return loadPEMPublicKeyFromFile(new File(Require.notBlank(file, "Missing path argument.")).toPath()
                                                                                                  .toAbsolutePath());
    }

    public static RSAPublicKey loadPEMPublicKey(final String key)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        // key must be the base64 body without header, footer or line breaks, as readPEMFile builds
        // it; the basic decoder rejects whitespace with IllegalArgumentException.
        return loadPublicKey(Base64.getDecoder().decode(Require.notBlank(key, "Missing key argument.")));
    }

    public static RSAPublicKey loadPEMPublicKeyFromClasspath(final String classpath)
            throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        return loadPEMPublicKeyFromClasspath(CryptoUtil.class, classpath);
    }

    /**
     * Loads from classpath
     *
     * @param classpath path on classpath
     * @return loaded public key
     * @throws IOException              failed to load file
     * @throws NoSuchAlgorithmException algorithm does not exist
     * @throws InvalidKeySpecException  failed to create key
     */
    public static RSAPublicKey loadPEMPublicKeyFromClasspath(final Class clazz, final String classpath)
            throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        // clazz only picks the class loader, so the path is taken from the loader's root, not from
        // clazz's package.
        return loadPEMPublicKey(readPEMFile(getResource(clazz, Require.notBlank(classpath, "Missing classpath argument."))));
    }

    private static String readPEMFile(final InputStream fis) throws IOException {
        final List<String> lines = readAllLines(fis);
        final StringBuilder certStr = new StringBuilder();
        // Drops lines beginning with five dashes and joins the rest with no separator: lines
        // -----BEGIN PUBLIC KEY-----, abc, def and -----END PUBLIC KEY----- give abcdef.
        lines.stream().filter((l) -> !l.startsWith("-----")).forEach(certStr::append);
        return certStr.toString();
    }

    private static InputStream getResource(final Class clazz, final String classpath) {
        final InputStream is = clazz.getClassLoader().getResourceAsStream(classpath);
        // A null stream means no such resource; it becomes an unchecked IllegalArgumentException,
        // although callers declare IOException.
        if (is != null) {
            return is;
        }
        throw new IllegalArgumentException(new FileNotFoundException(
                String.format("File at classpath %s could not be found!", classpath)));
    }

    private static List<String> readAllLines(final InputStream fis) throws IOException {
        // Decodes with the platform default charset, and closing the reader also closes fis.
        try (final BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
            final List<String> lines = new ArrayList<>();
            while (reader.ready()) {
                lines.add(reader.readLine());
            }
            return lines;
        }
    }

}
