/*
 * Checks that Bootstrap.main takes two triples of class directory, class name and config file. It
 * boots the first class it can load and hands that class its own config followed by the remaining
 * arguments.
 */
package com.zalrilio.Bootstrap;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Before;
import org.junit.Test;

public class BootstrapTest {

    /** A bootstrap class that keeps the arguments it was booted with. */
    public static class RecordingBoot implements BootstrapSupport {
        /**
         * Static because Bootstrap creates the instance itself, which leaves the test no reference
         * to it.
         */
        static String[] booted;

        public void boot(String[] s) {
            booted = s;
        }

        public void shutdown() {
        }
    }

    @Before
    public void reset() {
        // Cleared before each test so that one test never sees arguments recorded by the other.
        RecordingBoot.booted = null;
    }

    @Test
    public void bootsTheClassWithItsConfigFirst() {
        Bootstrap.main(new String[] {"target/test-classes", RecordingBoot.class.getName(), "main.properties",
                "target/test-classes", "no.such.Backup", "backup.properties", "a", "b"});
        assertArrayEquals(new String[] {"main.properties", "a", "b"}, RecordingBoot.booted);
    }

    @Test
    public void fallsBackToTheBackupWhenTheFirstCannotBeLoaded() {
        Bootstrap.main(new String[] {"target/test-classes", "no.such.Boot", "main.properties",
                "target/test-classes", RecordingBoot.class.getName(), "backup.properties", "a"});
        assertArrayEquals(new String[] {"backup.properties", "a"}, RecordingBoot.booted);
    }
}
