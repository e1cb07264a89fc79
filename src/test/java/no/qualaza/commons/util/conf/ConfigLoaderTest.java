/*
 * Tests ConfigLoader, which stacks sources with a later one winning over an earlier one. The order
 * is: the defaults given to the constructor, a classpath resource, a file, a file named by an
 * environment variable, environment variables, and the properties passed to load. Config.get
 * checks each value with the key's isValid and throws ConfigValidationException when a message
 * comes back. An override of a default is logged through BlackBox by key, without its value.
 */
package no.qualaza.commons.util.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import no.qualaza.android.blackbox.BlackBox;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.junit.rules.TemporaryFolder;

@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Takes key and value pairs in turn; an odd number of arguments would run past the end of the
     * array.
     */
    private static Properties props(String... keyValues) {
        Properties p = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return p;
    }

    @Test
    public void laterLayersOverrideEarlierOnes() throws Exception {
        File file = tmp.newFile("app.properties");
        // The file sets three keys, and later sources override two of them, so each key shows one
        // source at work.
        Files.write(file.toPath(), "from.file=file\nfrom.env=file\nfrom.override=file\n".getBytes());
        File envFile = tmp.newFile("env.properties");
        Files.write(envFile.toPath(), "from.envfile=envfile\n".getBytes());

        Map<String, String> env = new HashMap<>();
        // APP_CONF holds the path of a second properties file. It is read only because
        // addEnvironmentFileVariable names it below.
        env.put("APP_CONF", envFile.getPath());
        // FROM_ENV is expected to set "from.env", so environment names are matched to keys in
        // upper case with "_" for ".".
        env.put("FROM_ENV", "env");
        ConfigLoader loader = new ConfigLoader(props("from.default", "default", "from.resource", "default",
                                                     "from.file", "default", "from.envfile", "default"))
                .withResource("confloader.properties")
                .withFile(file)
                .withEnvironment(env);
        loader.addEnvironmentFileVariable("APP_CONF");
        Config config = loader
                .load(props("from.override", "override"));

        // Each key is set only up to one source, so each assertion shows that this source beats
        // every earlier one.
        assertEquals("default", config.get(new SimpleKey("from.default")));
        assertEquals("resource", config.get(new SimpleKey("from.resource")));
        assertEquals("file", config.get(new SimpleKey("from.file")));
        assertEquals("envfile", config.get(new SimpleKey("from.envfile")));
        assertEquals("env", config.get(new SimpleKey("from.env")));
        assertEquals("override", config.get(new SimpleKey("from.override")));
    }

    @Test
    public void anOverriddenSecretIsNotLogged() {
        List<String> lines = new ArrayList<>();
        // The handler collects each logged message; BlackBox.reset() in the finally block removes
        // it even when an assertion fails.
        BlackBox.addHandler(record -> lines.add(record.getMessage()));
        try {
            Map<String, String> env = new HashMap<>();
            env.put("DB_PASSWORD", "s3cret-from-env");
            // A system property also overrides a default. It is cleared afterwards so other tests
            // do not see it.
            System.setProperty("api.token", "s3cret-from-prop");
            Config config = new ConfigLoader(props("db.password", "default", "api.token", "default"))
                    .withEnvironment(env).load();
            assertEquals("s3cret-from-env", config.get(new SimpleKey("db.password")));
            assertEquals("s3cret-from-prop", config.get(new SimpleKey("api.token")));
        } finally {
            System.clearProperty("api.token");
            BlackBox.reset();
        }
        // The override log must name the key, but neither secret value (both contain "s3cret") may
        // appear in any message.
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.contains("db.password")));
        assertFalse(lines.toString(), lines.stream().anyMatch(line -> line.contains("s3cret")));
    }

    @Test
    public void keysValidateTheirValues() {
        // The key accepts only digits. Config.get runs isValid and turns its message into a
        // ConfigValidationException.
        ConfigKey number = new SimpleKey("port") {
            @Override
            public Optional<String> isValid(String value) {
                return value != null && value.matches("\\d+") ? Optional.empty()
                        : Optional.of("not a number: " + value);
            }
        };
        Config config = new ConfigLoader(props("port", "eighty")).load();
        assertThrows(ConfigValidationException.class, () -> config.get(number));

        // The second argument false lets the key be absent. validate returns an outcome with the
        // cause instead of throwing.
        ConfigKey optional = new SimpleKey("port", false) {
            @Override
            public Optional<String> isValid(String value) {
                return number.isValid(value);
            }
        };
        ConfigValidationOutcome outcome = optional.validate("eighty");
        assertFalse(outcome.isValid());
        assertEquals("not a number: eighty", outcome.getInvalidationCause().get());
        // A loader with no sources answers null for an absent key built with false.
        assertNull(new ConfigLoader().load().get(new SimpleKey("absent", false)));
        // A blank key name is refused when the key is built.
        assertThrows(IllegalArgumentException.class, () -> new SimpleKey(" "));

        // A runtime exception thrown by isValid, here with a null value, reaches the caller as
        // ConfigValidationException.
        ConfigKey failing = new SimpleKey("host") {
            @Override
            public Optional<String> isValid(String value) {
                throw new UnsupportedOperationException();
            }
        };
        assertThrows(ConfigValidationException.class, () -> failing.validate(null));
    }
}
