/*
 * Runs the auto-update bootloader as a separate Java process in a temporary folder, against an
 * HTTP server stub that serves a codebase folder, and then checks the files and settings the run
 * leaves behind. Every test goes through runBootloader, which starts the stub and writes an
 * AutoUpdate.properties pointed at the stub's port with the UI off. It then launches the process
 * and waits up to a minute for it. The server field is shared so that stopServer can stop the stub
 * after each test. Booted is the class the bootloader is told to boot, and the "booted" file it
 * writes shows whether booting happened and with which arguments.
 */
package com.zalrilio.AutoUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrilio.Bootstrap.BootstrapSupport;
import com.zalrilio.stubs.http.HttpServerStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class AutoUpdateTest {
    /**
     * The codebase folder the stub serves; the tests compare the downloaded client.properties
     * against it byte for byte.
     */
    private static final File SHIPPED = new File("stubs/data/codebase");

    /** The main class the bootloader boots: leaves the arguments it got in a file. */
    public static class Booted implements BootstrapSupport {
        /**
         * The process is started with the temporary folder as its working directory, so this
         * relative file lands beside the downloaded files; the newline join is undone by the split
         * in the first test.
         */
        public void boot(String[] s) throws Exception {
            Files.write(new File("booted").toPath(), String.join("\n", s).getBytes());
        }

        public void shutdown() {
        }
    }

    private HttpServerStub server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void downloadsTheNewerFileVerifiesItAndBoots() throws Exception {
        // With no extra settings, the shipped codebase is served as it is, so the run is expected
        // to download, verify and boot.
        File dir = runBootloader(SHIPPED);
        assertArrayEquals(Files.readAllBytes(new File(SHIPPED, "client.properties").toPath()),
                Files.readAllBytes(new File(dir, "client.properties").toPath()));
        // After a successful update, the bootloader records version 1.1 for source 2 in the config
        // it rewrote.
        assertEquals("1.1", config(dir).getProperty("APP.SOURCE.2.VERSION"));
        String[] bootArgs = new String(Files.readAllBytes(new File(dir, "booted").toPath())).split("\n");
        // The first boot argument is the trailing "client.properties" from the command line;
        // comparing canonical paths accepts it whether it arrives relative to the folder or
        // absolute.
        assertEquals(new File(dir, "client.properties").getCanonicalPath(), new File(bootArgs[0]).getCanonicalPath());
    }

    @Test
    public void stopsWhenTheChecksumDoesNotMatch() throws Exception {
        // A private copy of the codebase, so that its checksum file can be replaced without
        // touching the shipped one.
        File codebase = Files.createTempDirectory("codebase").toFile();
        for (String name : new String[] {"AppVersion.properties", "client.properties"})
            Files.copy(new File(SHIPPED, name).toPath(), new File(codebase, name).toPath());
        // The checksum file no longer matches the copied client.properties, so verification has to
        // fail.
        Files.write(new File(codebase, "client.properties.chk").toPath(), new byte[16]);

        File dir = runBootloader(codebase);
        assertFalse(new File(dir, "booted").exists());
        // The version stays at "0" and Booted never runs, so a failed check neither records the
        // update nor boots.
        assertEquals("0", config(dir).getProperty("APP.SOURCE.2.VERSION"));
    }

    @Test
    public void restartOnUpdateWithoutUiClearsTheRestartFlag() throws Exception {
        // Extra settings are key, value pairs that override the stub config before it is written.
        File dir = runBootloader(SHIPPED, "BOOTLOADER.RESTART_ON_UPDATE", "TRUE");
        // runBootloader always sets BOOTLOADER.UI to FALSE, so this covers the restart flag being
        // written back as FALSE when no UI is shown.
        assertEquals("FALSE", config(dir).getProperty("BOOTLOADER.RESTART_ON_UPDATE"));
    }

    @Test
    public void replacesAnOlderFileWhoseNewChecksumFileIsAlreadyThere() throws Exception {
        // The folder is prepared before the run with an older client.properties and the new
        // checksum file already present, so the bootloader cannot treat a matching checksum file
        // as proof that the file is current.
        File dir = Files.createTempDirectory("boot").toFile();
        Files.write(new File(dir, "client.properties").toPath(), "old=1\n".getBytes());
        Files.copy(new File(SHIPPED, "client.properties.chk").toPath(), new File(dir, "client.properties.chk").toPath());
        // This uses the overload that takes the prepared folder instead of a fresh one.
        runBootloader(SHIPPED, dir);
        assertArrayEquals(Files.readAllBytes(new File(SHIPPED, "client.properties").toPath()),
                Files.readAllBytes(new File(dir, "client.properties").toPath()));
        assertTrue(new File(dir, "booted").exists());
    }

    private File runBootloader(File codebase, String... settings) throws Exception {
        // Each run gets its own new temporary folder, so runs never see each other's files.
        return runBootloader(codebase, Files.createTempDirectory("boot").toFile(), settings);
    }

    /** Runs the bootloader as its own program in the folder against the HTTP stand-in; settings are key, value pairs. */
    private File runBootloader(File codebase, File dir, String... settings) throws Exception {
        // Port 0 lets the stub pick a free port, and getPort reads it back for the URLs below.
        server = new HttpServerStub(0, codebase, new File("stubs/data/announcement.properties"));
        server.start();
        new File(dir, "lib").mkdir();
        Properties config = new Properties();
        config.load(new FileInputStream("stubs/data/AutoUpdate.properties"));
        // The server codebase and those of sources 1 to 3 all point at this run's stub.
        String codebaseUrl = "http://127.0.0.1:" + server.getPort() + "/";
        config.setProperty("SERVER.CODEBASE", codebaseUrl);
        config.setProperty("APP.SOURCE.1.SERVERCODEBASE", codebaseUrl);
        config.setProperty("APP.SOURCE.2.SERVERCODEBASE", codebaseUrl);
        config.setProperty("APP.SOURCE.3.SERVERCODEBASE", codebaseUrl);
        // With no UI, the process works headless and needs no window to be closed before it ends.
        config.setProperty("BOOTLOADER.UI", "FALSE");
        // The settings must come in an even count; an odd one left over makes settings[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2)
            config.setProperty(settings[i], settings[i + 1]);
        FileOutputStream out = new FileOutputStream(new File(dir, "AutoUpdate.properties"));
        config.store(out, null);
        out.close();

        // The child process uses the same Java binary and classpath as the test, with modules
        // limited to java.se and jdk.httpserver. Its arguments are the config file name, "-", the
        // class to boot, and the argument handed on to Booted.boot.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "--limit-modules", "java.se,jdk.httpserver", "-cp", System.getProperty("java.class.path"),
                AutoUpdate.class.getName(), "AutoUpdate.properties", "-", Booted.class.getName(), "client.properties")
                .directory(dir).inheritIO().start();
        // waitFor returns false on timeout, which fails the test with this message.
        assertTrue("bootloader finished", p.waitFor(60, TimeUnit.SECONDS));
        return dir;
    }

    /**
     * Reads back the AutoUpdate.properties in the folder as the bootloader left it after the run.
     */
    private static Properties config(File dir) throws Exception {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(new File(dir, "AutoUpdate.properties"));
        p.load(in);
        in.close();
        return p;
    }
}
