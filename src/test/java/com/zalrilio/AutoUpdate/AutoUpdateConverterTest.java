/*
 * Checks that AutoUpdateConverter turns the comma-separated per-source settings of a properties
 * file into one numbered key per source. The test writes the input file, runs the converter's main
 * with that file's name, then loads the file written beside it under an underscore-prefixed name.
 */
package com.zalrilio.AutoUpdate;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.junit.Test;

public class AutoUpdateConverterTest {

    @Test
    public void writesTheCommaListsAsNumberedEntries() throws Exception {
        File in = new File("converter-test.properties");
        File out = new File("_converter-test.properties");
        try {
            FileOutputStream fOut = new FileOutputStream(in);
            // The space after the comma in APP.SOURCE is kept on purpose: the assertion on
            // APP.SOURCE.2.FILE expects it trimmed to lib.jar.
            fOut.write(("APP.SOURCE=client.jar, lib.jar\nAPP.SOURCE.VERSION=1.2.0,1.0.0\n"
                    + "APP.SOURCE.UPDATE=TRUE,FALSE\nAPP.SOURCE.LOCALCODEBASE=/lib,/lib\n"
                    + "APP.SOURCE.SERVERNUMBER=2\nAPP.SOURCE.SERVERCODEBASE=http://a/,http://a/lib/\n"
                    + "APP.SOURCE.SERVERCODEBASE2=http://b/,http://b/lib/\n").getBytes());
            fOut.close();

            AutoUpdateConverter.main(new String[] {in.getName()});

            Properties converted = new Properties();
            FileInputStream fIn = new FileInputStream(out);
            converted.load(fIn);
            fIn.close();
            assertEquals("TRUE", converted.getProperty("APP.SOURCE.NEWVERSION"));
            // The position in each list picks the number, so the second items, lib.jar, 1.0.0 and
            // FALSE, become APP.SOURCE.2.FILE, .VERSION and .UPDATE.
            assertEquals("lib.jar", converted.getProperty("APP.SOURCE.2.FILE"));
            assertEquals("1.0.0", converted.getProperty("APP.SOURCE.2.VERSION"));
            assertEquals("FALSE", converted.getProperty("APP.SOURCE.2.UPDATE"));
            assertEquals("http://a/", converted.getProperty("APP.SOURCE.1.SERVERCODEBASE"));
            assertEquals("http://b/lib/", converted.getProperty("APP.SOURCE.2.SERVERCODEBASE2"));
            assertEquals("/lib", converted.getProperty("APP.SOURCE.1.LOCALCODEBASE"));
        } finally {
            // Both files are deleted even when an assertion fails.
            in.delete();
            out.delete();
        }
    }
}
