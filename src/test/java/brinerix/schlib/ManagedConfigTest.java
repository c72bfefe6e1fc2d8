/*
 * Tests ManagedConfig's file handling: defaults written on first load, immediate saves when a
 * widget changes a value, recovery from an unreadable file, version migration, and button actions
 * after a reload. Each test gets a fresh temporary directory, and ScreenTester drives the built
 * screen with clicks at fixed coordinates. The static runs counter is shared across tests, so the
 * button test compares against its value just before the click.
 */
package brinerix.schlib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import brinerix.schlib.annotations.Button;
import brinerix.schlib.annotations.Category;
import brinerix.schlib.annotations.ConfigOption;
import brinerix.schlib.annotations.Switch;
import brinerix.schlib.config.ManagedConfig;

class ManagedConfigTest {
    static int runs;

    @TempDir
    Path dir;

    static class Cfg extends ManagedConfig {
        Main main = new Main();

        Cfg(Path dir) {
            // The file is expected to resolve to test.json inside dir, as the first test asserts.
            super("test", ScreenTester.file(dir));
        }

        @Category(name = "Main")
        class Main {
            @ConfigOption(name = "Flag")
            @Switch
            boolean flag;

            @ConfigOption(name = "Go")
            @Button
            transient Runnable go = () -> runs += Cfg.this.getModId().length();
        }
    }

    static class Versioned extends ManagedConfig {
        int newName = 1;
        transient int migratedFrom = -1;

        Versioned(Path dir) {
            super("test", ScreenTester.file(dir));
        }

        @Override
        protected int getCurrentVersion() {
            // Version 2 is newer than a file marked 1, and newer than an unmarked file, which the
            // migration test expects to be read as version 0.
            return 2;
        }

        @Override
        protected void migrate(JsonObject json, int fromVersion) {
            migratedFrom = fromVersion;
            if (json.has("oldName")) {
                // Renames the old key before field values are read, so the loaded field receives
                // the old value.
                json.add("newName", json.remove("oldName"));
            }
        }
    }

    @Test
    void defaultsAreWrittenChangesSavedAtOnceAndLoadedBack() throws Exception {
        Cfg config = (Cfg) new Cfg(dir).load();
        assertEquals(dir.resolve("test.json"), config.getConfigPath());
        assertFalse(ScreenTester.saved(config).getAsJsonObject("main").get("flag").getAsBoolean());

        ScreenTester tester = new ScreenTester(config);
        // The click at x 447, in the middle of the Flag row, is expected to land on its switch and
        // save the change at once.
        tester.click(447, tester.row("Flag") + 10);
        assertTrue(ScreenTester.saved(config).getAsJsonObject("main").get("flag").getAsBoolean());

        // A new instance loading the same file sees the value that the click saved.
        assertTrue(((Cfg) new Cfg(dir).load()).main.flag);
    }

    @Test
    void corruptFileIsKeptAsBakAndRewrittenWithDefaults() throws Exception {
        Files.writeString(dir.resolve("test.json"), "{\"main\": {\"flag\": tru");
        Cfg config = (Cfg) new Cfg(dir).load();
        assertFalse(config.main.flag);
        assertFalse(ScreenTester.saved(config).getAsJsonObject("main").get("flag").getAsBoolean());
        // The unreadable text is kept unchanged in test.json.bak.
        assertEquals("{\"main\": {\"flag\": tru", Files.readString(dir.resolve("test.json.bak")));
    }

    @Test
    void olderFileIsMigratedBeforeItsValuesAreReadAndSavedWithTheVersion() throws Exception {
        Files.writeString(dir.resolve("test.json"), "{\"oldName\": 7, \"__schlib_version\": 1}");
        Versioned config = (Versioned) new Versioned(dir).load();
        assertEquals(1, config.migratedFrom);
        assertEquals(7, config.newName);
        JsonObject saved = ScreenTester.saved(config);
        assertEquals(2, saved.get("__schlib_version").getAsInt());
        assertEquals(7, saved.get("newName").getAsInt());
        assertFalse(saved.has("oldName"));

        Files.writeString(dir.resolve("test.json"), "{\"oldName\": 3}");
        Versioned unversioned = (Versioned) new Versioned(dir).load();
        assertEquals(0, unversioned.migratedFrom);
        assertEquals(3, unversioned.newName);

        // The previous load saved the unversioned file at the current version, so this load runs
        // no migration and migratedFrom stays at -1.
        Versioned current = (Versioned) new Versioned(dir).load();
        assertEquals(-1, current.migratedFrom);
    }

    @Test
    void buttonStillRunsWithItsConfigAfterLoadingFromAnExistingFile() throws Exception {
        new Cfg(dir).load();
        Cfg loaded = (Cfg) new Cfg(dir).load();
        ScreenTester tester = new ScreenTester(loaded);
        int before = runs;
        // The button in a config loaded from an existing file must still run a closure bound to
        // that instance, which adds 4 to runs.
        tester.click(437, tester.row("Go") + 10);
        assertEquals(before + "test".length(), runs);
    }
}
