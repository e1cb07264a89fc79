/*
 * Sends lines through slf4j and checks them in a BlackBox rotating file: the level threshold,
 * blacklisting of a logger name, and rollover to app.log.old once the size limit is passed.
 */
package no.qualaza.android.blackbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import no.qualaza.android.blackbox.handlers.RotatingFileLogHandler;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.slf4j.LoggerFactory;

@RunWith(RobolectricTestRunner.class)
public class BlackBoxTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void reset() {
        // BlackBox keeps handlers, level and blacklist in static state, so each test clears it.
        BlackBox.reset();
    }

    @Test
    public void slf4jLinesReachTheRotatingFile() throws Exception {
        File log = new File(tmp.getRoot(), "app.log");
        BlackBox.addHandler(new RotatingFileLogHandler(log.getPath(), 200));
        BlackBox.setLogLevel(LogLevel.INFO);

        // The {} placeholders are filled in order, giving "matched Rv4 at 120" after the logger
        // name and level.
        LoggerFactory.getLogger("road").info("matched {} at {}", "Rv4", 120);
        LoggerFactory.getLogger("road").debug("below the threshold");
        String text = new String(Files.readAllBytes(log.toPath()));
        assertTrue(text, text.contains("[road] [INFO] matched Rv4 at 120"));
        assertFalse(text.contains("below the threshold"));

        // After blacklisting, anything logged under "noisy" is expected to be absent, even at
        // ERROR.
        BlackBox.blacklist("noisy");
        LoggerFactory.getLogger("noisy").error("dropped");
        // Five more WARN lines push the file past the 200 given to the handler, which should leave
        // an app.log.old.
        for (int i = 0; i < 5; i++) {
            LoggerFactory.getLogger("road").warn("line {} to fill the file past its size", i);
        }
        assertTrue(new File(tmp.getRoot(), "app.log.old").exists());
        assertFalse(new String(Files.readAllBytes(log.toPath())).contains("dropped"));
    }
}
