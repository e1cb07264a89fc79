/*
 * Covers small shared helpers: organisation-number checks, hashing and byte conversion, folder
 * copy and delete, data URIs and classpath resources, build details, and StreamUtil's asynchronous
 * pipe. The pipe test uses a thread factory that runs work at once, so the pipe's contents are
 * fixed before the assertions read them.
 */
package no.qualaza.commons.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.ThreadFactory;

import no.qualaza.commons.util.io.FileUtils;
import no.qualaza.commons.util.io.Resources;
import no.qualaza.commons.util.io.StreamUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.rules.TemporaryFolder;

@RunWith(RobolectricTestRunner.class)
public class CommonsHelpersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void organisationNumbers() {
        // The two nine-digit numbers differ only in the last digit, so exactly one of them can
        // pass the check; the eight-digit number is refused for its length.
        assertTrue(OrganisationNumberUtil.validate("974760673"));
        assertFalse(OrganisationNumberUtil.validate("974760674"));
        assertFalse(OrganisationNumberUtil.validate("97476067"));
    }

    @Test
    public void hashingAndBytes() throws Exception {
        // The digest is expected as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                HashUtil.toHexString(HashUtil.hash("abc", HashUtil.ALGORITHM_MD5)));
        // 1536 bytes are 1.5 × 1024; one decimal place and the English locale give "1.5 KB".
        assertEquals("1.5 KB", ByteUtil.format(1536, 1, Locale.ENGLISH));
        // intToBytes puts the most significant byte first: 0x01020304 becomes 1, 2, 3, 4.
        byte[] bytes = ByteUtil.intToBytes(0x01020304);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, bytes);
        // With the flag set to true, the same four bytes are read with the least significant byte
        // first, giving 0x04030201.
        assertEquals(0x04030201, ByteUtil.bytesToInt(bytes, 0, true));
        // Bit 0 of zero is set, which gives 1, and isBitSet then reports that bit.
        assertTrue(ByteUtil.isBitSet(0, ByteUtil.setBit(0, (byte) 0)));
    }

    @Test
    public void filesResourcesAndBuildDetails() throws Exception {
        // The source holds a file two folders deep, so copyFolder must recreate the nested folders
        // under a target that does not exist yet.
        Path source = tmp.newFolder("src").toPath();
        Files.createDirectories(source.resolve("a/b"));
        Files.write(source.resolve("a/b/c.txt"), "content".getBytes());
        Path target = tmp.getRoot().toPath().resolve("copy");
        FileUtils.copyFolder(source, target, true);
        assertEquals("content", new String(Files.readAllBytes(target.resolve("a/b/c.txt"))));
        FileUtils.deleteFolder(target);
        assertFalse(Files.exists(target));
        // A relative path resolves against the working directory, so the finally block removes the
        // file even if the assertion fails.
        Path relative = Paths.get("copied-by-test.txt");
        try {
            FileUtils.copyFile(source.resolve("a/b/c.txt"), relative);
            assertEquals("content", new String(Files.readAllBytes(relative)));
        } finally {
            Files.deleteIfExists(relative);
        }

        // "hi" encodes in base64 as "aGk=", placed after the media type.
        assertEquals("data:text/plain;base64,aGk=",
                Resources.createDataURI("text/plain", new ByteArrayInputStream("hi".getBytes())));
        // Reads the value on the first line of a classpath resource; ConfigLoaderTest expects the
        // same "resource" value from this file.
        assertEquals("resource", Resources.getResourceAsString("confloader.properties").split("\n")[0].split("=")[1]);

        BuildDetails details = BuildDetails.load(new ByteArrayInputStream("build.version=2025.1\ngit.hash=0d88d03\n".getBytes()));
        assertEquals("2025.1", details.getVersion());
        assertEquals("0d88d03", details.getGitHash());
        // The stream has no builder key, and the getter gives an empty string instead of null.
        assertEquals("", details.getBuilder());
    }

    @Test
    public void theAsyncPipeHandsOnTheDataOrTheFailure() throws Exception {
        // a thread that runs at once, before performAsyncPipe goes on
        ThreadFactory inline = r -> new Thread(r) {
            @Override
            public void start() {
                run();
            }
        };
        InputStream piped = StreamUtil.performAsyncPipe(new ByteArrayInputStream("Rv4 m120".getBytes()), null, inline)
                .getInputStream();
        assertEquals(8, piped.available());
        assertEquals("Rv4 m120", new String(StreamUtil.load(piped)));

        // The stream yields "Rv4 " and then throws. The pipe must pass this failure on to the
        // reader, so load throws instead of returning the four bytes as complete data.
        InputStream broken = new SequenceInputStream(new ByteArrayInputStream("Rv4 ".getBytes()), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("card removed");
            }
        });
        InputStream truncated = StreamUtil.performAsyncPipe(broken, null, inline).getInputStream();
        assertThrows(IOException.class, () -> StreamUtil.load(truncated));
    }
}
