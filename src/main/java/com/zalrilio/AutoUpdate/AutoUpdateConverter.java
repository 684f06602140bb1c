/*
 * Reads a properties file in which each key holds one comma-separated list: file names, versions,
 * update flags, local paths, and one list per server. It writes the same data to a new file with
 * one numbered group of keys per file. The i-th entry of every list belongs to the i-th file. Any
 * failure, such as a missing key or a list shorter than APP.SOURCE, is caught and printed, and
 * whatever output was written before it stays in the file.
 */
package com.zalrilio.AutoUpdate;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Properties;

public class AutoUpdateConverter {
    public AutoUpdateConverter(String fileName) {
        try {
            Properties prop = new Properties();
            FileInputStream fIn = new FileInputStream(fileName);
            try {
                prop.load(fIn);
            } finally {
                try {
                    fIn.close();
                } catch (Throwable ce) {}
            }

            // The number of server lists to read. It defaults to 1 when the key is absent.
            int serverNum = Integer.parseInt(prop.getProperty("APP.SOURCE.SERVERNUMBER", "1"));
            String[] fileArr = prop.getProperty("APP.SOURCE").split(",");
            String[] versionArr = prop.getProperty("APP.SOURCE.VERSION").split(",");
            String[] updateArr = prop.getProperty("APP.SOURCE.UPDATE").split(",");
            String[] localPathArr = prop.getProperty("APP.SOURCE.LOCALCODEBASE").split(",");
            String[] tmpArr = null;
            ArrayList serverPaths = new ArrayList(serverNum);

            for (int i = 0; i < serverNum; i++) {
                // Server list keys run SERVERCODEBASE, SERVERCODEBASE2, SERVERCODEBASE3 and so on.
                // Only the first has no number, and the writer below uses the same suffix rule.
                tmpArr = prop.getProperty("APP.SOURCE.SERVERCODEBASE" + (i > 0 ? String.valueOf(i + 1) : "")).split(",");
                serverPaths.add(tmpArr);
            }
            // The output name is the input name as given with an underscore in front, e.g.
            // app.properties becomes _app.properties.
            FileOutputStream fOut = new FileOutputStream("_" + fileName);
            try {
                String nl = "\r\n";
                fOut.write("APP.SOURCE.NEWVERSION=TRUE".concat(nl).concat(nl).getBytes());
                // Example: APP.SOURCE=a.jar,b.jar yields APP.SOURCE.1.FILE=a.jar and
                // APP.SOURCE.2.FILE=b.jar. Each is followed by its VERSION, UPDATE, server and
                // LOCALCODEBASE keys and a blank line.
                for (int i = 0; i < fileArr.length; i++) {
                    String fileNum = "APP.SOURCE." + (i + 1);
                    fOut.write(fileNum.concat(".FILE=").concat(escape(fileArr[i].trim())).concat(nl).getBytes());
                    fOut.write(fileNum.concat(".VERSION=").concat(escape(versionArr[i].trim())).concat(nl).getBytes());
                    fOut.write(fileNum.concat(".UPDATE=").concat(escape(updateArr[i].trim())).concat(nl).getBytes());
                    for (int j = 0; j < serverPaths.size(); j++) {
                        String localfile = (j > 0 ? String.valueOf(j + 1) : "");
                        tmpArr = (String[])serverPaths.get(j);
                        fOut.write(fileNum.concat(".SERVERCODEBASE").concat(localfile).concat("=").concat(escape(tmpArr[i].trim())).concat(nl).getBytes());
                    }
                    fOut.write(fileNum.concat(".LOCALCODEBASE=").concat(escape(localPathArr[i].trim())).concat(nl).concat(nl).getBytes());
                }
                fOut.flush();
            } finally {
                fOut.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Doubles each backslash, e.g. C:\dir becomes C:\\dir. Properties.load treats a single
     * backslash as an escape and would drop it when the file is read back.
     */
    private static String escape(String s) {
        return s.replaceAll("\\\\", "\\\\\\\\");
    }

    public static void main(String[] args) {
        new AutoUpdateConverter(args[0]);
    }
}
