/*
 * Checks AutoUpdateEx's answer to whether the codebase holds a newer version. An HTTP stub serves
 * the codebase directory. Each check writes a config that points sources 1 and 2 at the stub,
 * copies the codebase's client.properties in as the local file, varies only source 2's version,
 * and reads isUpdated from a new AutoUpdateEx.
 */
package com.zalrilio.feapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalrilio.stubs.http.HttpServerStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

public class AutoUpdateExTest {

    /** The login-time check answers whether the codebase holds a newer version than the config. */
    @Test
    public void answersNewerVersionOnlyWhenTheCodebaseHoldsOne() throws Exception {
        // Port 0 lets the stub take a free port, which getPort reads back when the codebase URL is
        // built.
        HttpServerStub server = new HttpServerStub(0, new File("stubs/data/codebase"),
                new File("stubs/data/announcement.properties"));
        server.start();
        try {
            // The pair of assertions passes only if the codebase's version lies above 1.0 and not
            // above 1.1.
            assertTrue(check(server, "1.0"));
            assertFalse(check(server, "1.1"));
        } finally {
            server.stop();
        }
    }

    private static boolean check(HttpServerStub server, String localVersion) throws Exception {
        File dir = new File("target/autoupdate-ex");
        dir.mkdirs();
        Files.copy(new File("stubs/data/codebase/client.properties").toPath(),
                new File(dir, "client.properties").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Properties config = new Properties();
        config.load(new FileInputStream("stubs/data/AutoUpdate.properties"));
        String codebase = "http://127.0.0.1:" + server.getPort() + "/";
        config.setProperty("SERVER.CODEBASE", codebase);
        config.setProperty("BOOTLOADER.LOG", "target/autoupdate-ex/AutoUpdate.log");
        for (int i = 1; i <= 2; i++) {
            config.setProperty("APP.SOURCE." + i + ".SERVERCODEBASE", codebase);
            config.setProperty("APP.SOURCE." + i + ".LOCALCODEBASE", "/target/autoupdate-ex");
            // the files are there and not marked for update, so the check at construction finds nothing to do
            config.setProperty("APP.SOURCE." + i + ".UPDATE", "FALSE");
        }
        // Source 2's version is the only value that differs between the two checks.
        config.setProperty("APP.SOURCE.2.VERSION", localVersion);
        // Dropping the third source's file entry leaves sources 1 and 2 as they were set above.
        config.remove("APP.SOURCE.3.FILE");
        FileOutputStream out = new FileOutputStream(new File(dir, "AutoUpdate.properties"));
        config.store(out, null);
        out.close();
        return new AutoUpdateEx(null, "target/autoupdate-ex/AutoUpdate.properties").isUpdated();
    }
}
