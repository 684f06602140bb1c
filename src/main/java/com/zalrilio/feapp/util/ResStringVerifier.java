/*
 * Checks two message bundles against source code and prints the results to standard output. main
 * first prints the keys that appear in only one of the two bundles. It then reads every regular
 * file in each given directory and collects literal lookups written as rs.t("key") or RS.T("key").
 * For each file it prints the keys that a bundle lacks, and after all files it prints each
 * bundle's keys that no file referenced. It can optionally print both bundles as Java array
 * entries in one shared key order.
 */
package com.zalrilio.feapp.util;

import com.zalrilio.feapp.ui.ResMsgE;
import com.zalrilio.feapp.ui.ResMsgE_ja;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/*
 * Localized String verifier.
 *
 * Compares the keys of two resource bundles, and checks if these keys are being referenced in the source files.
 *
 */
public class ResStringVerifier
{
    private static void println(Object o)
    {
        System.out.println(o);
    }

    private String[] fileExts;

    public ResStringVerifier(String[] fileExts)
    {
        this.fileExts = fileExts;
    }

    /**
     * The key lists from getKey are trimmed in place here, so the optional pretty output only
     * includes keys that some scanned file referenced.
     */
    private void check(String[] dirsName,  ListResourceBundle bundle1, ListResourceBundle bundle2, boolean pretty, boolean reorderByFirst) throws FileNotFoundException, IOException
    {
        ArrayList listKey1 = getKey(bundle1);
        ArrayList listKey2 = getKey(bundle2);
        // Gathers the keys of every scanned file. A key is unique within one file's list, but it
        // can repeat when several files use it.
        ArrayList listKeyFoundAll = new ArrayList();
        FilenameFilter javaFilter = new FilenameFilter()
        {
            public boolean accept(File thisDir, String name)
            {
                int i = fileExts.length;
                while(i-- > 0)
                {
                    if (name.endsWith(fileExts[i])) return true;
                }
                return false;
            }
        };
        // Directories are processed from the last argument to the first. Subdirectories are
        // skipped by the isFile test, so the scan does not recurse.
        int q = dirsName.length;
        while(q-- > 0)
        {
            String dirName = dirsName[q];
            println("Check Direcotry " + dirName);
            File dir = new File(dirName);
            // listFiles returns null when the path is not a readable directory. files.length then
            // throws NullPointerException, which main catches and prints.
            File[] files = dir.listFiles();
            int i = files.length;
            while(i-- > 0)
            {
                if (!files[i].isFile())
                    continue;

                checkMissing(files[i], listKey1, listKey2, listKeyFoundAll);
            }
            println("Done Direcotry " + dirName);
        }

        // A bundle key that no scanned file contains is reported as dead and dropped from listKey1
        // before the pretty output.
        if (!listKeyFoundAll.containsAll(listKey1))
        {
            // Remove unreferenced keys
            ArrayList listDead1 = (ArrayList) listKey1.clone();
            listDead1.removeAll(listKeyFoundAll);
            println("Dead 1st Bundle Resource Strings");
            println(listDead1);
            listKey1.removeAll(listDead1);
        }
        if (!listKeyFoundAll.containsAll(listKey2))
        {
            // Remove unreferenced keys
            ArrayList listDead2 = (ArrayList) listKey2.clone();
            listDead2.removeAll(listKeyFoundAll);
            println("Dead 2nd Bundle Resource Strings");
            println(listDead2);
            listKey2.removeAll(listDead2);
        }

        println("Done Check");

        // Pretty output needs equal counts because both loops index a single list. With
        // reorderByFirst both bundles follow listKey1's order, otherwise listKey2's. A key that is
        // missing from a bundle makes getString throw MissingResourceException.
        if (pretty && listKey1.size() == listKey2.size())
        {
            ResourceBundle res1 = bundle1;
            println("1st Bundle ===== Pretty Begin =====");
            for(int i = 0; i < listKey1.size(); i++)
            {
                String key = (String)(reorderByFirst ? listKey1.get(i) : listKey2.get(i));
                String val = res1.getString(key);
                println("{ \"" + key + "\", \"" + val + "\" },");
            }
            println("1st Bundle ===== Pretty End =====");

            ResourceBundle res2 = bundle2;
            println("2nd Bundle ===== Pretty Begin =====");
            for(int i = 0; i < listKey2.size(); i++)
            {
                String key = (String)(reorderByFirst ? listKey1.get(i) : listKey2.get(i));
                String val = res2.getString(key);
                println("{ \"" + key + "\", \"" + val + "\" },");
            }
            println("2nd Bundle ===== Pretty End =====");
        }
    }

    /**
     * Adds each text found between start and stop to foundKeys, skipping keys already present. For
     * the line rs.t("OK"), start matches at 0 and its length is 6. The stop search begins at 7 and
     * finds at 8, so the key is substring(6,8), which is "OK". Because the search begins one
     * character past the key, rs.t("") does not yield an empty key.
     */
    private void extract(String line, String start, String stop, ArrayList foundKeys)
    {
        int lastPos = 0;
        while(true)
        {
            int pos = line.indexOf(start, lastPos);
            if (pos < 0) break;
            int posStop = line.indexOf(stop, pos + start.length() + 1);
            if (posStop < 0) break;

            String key = line.substring(pos + start.length(), posStop);
            if (!foundKeys.contains(key))
                foundKeys.add(key);
            // Resuming at the stop position finds later lookups on the same line.
            lastPos = posStop;
        }
    }

    private void checkMissing(File file, ArrayList listKey1, ArrayList listKey2, ArrayList listKeyFoundAll) throws IOException
    {
        ArrayList foundKeys = new ArrayList();
        // The file is read with the platform default charset.
        BufferedReader fi = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
        String start = "rs.t(\"";
        String stop = "\")";
        while (true)
        {
            String line = fi.readLine();
            if (line == null) break;

            extract(line, start, stop, foundKeys);
            // and the keys of the upper-case form of the lookup
            extract(line, start.toUpperCase(), stop, foundKeys);
        }
        fi.close();

        // Look for for each key if it should be found in both or one of the bundle
        Collections.sort(foundKeys);
        // The sorted keys are added to the shared list before the checks below. Those checks
        // compare them against each bundle's full key list, because dead keys are removed only
        // after every file is read.
        listKeyFoundAll.addAll(foundKeys);

        if (!listKey1.containsAll(foundKeys))
        {
            // A copy is used here because foundKeys is still needed for the second bundle's check.
            ArrayList temp = (ArrayList)foundKeys.clone();
            temp.removeAll(listKey1);
            println(file + " missing resources in first bundle");
            println(temp);
        }

        if (!listKey2.containsAll(foundKeys))
        {
            // Trimming foundKeys in place is fine at this point, since the list is not used
            // afterwards.
            foundKeys.removeAll(listKey2);
            println(file + " missing resources in second bundle");
            println(foundKeys);
        }
    }

    /**
     * ResourceBundle.getKeys also returns keys inherited from a parent bundle.
     */
    private ArrayList getKey(ListResourceBundle bundle)
    {
        ArrayList listKey = new ArrayList();
        Enumeration e = bundle.getKeys();
        while(e.hasMoreElements())
        {
            listKey.add(e.nextElement());
        }
        return listKey;
    }

    /**
     * Prints the keys found in only one bundle, in each direction. The messages identify each
     * bundle by its toString value.
     */
    private void compareLocales(ListResourceBundle bundle1, ListResourceBundle bundle2)
    {
        ArrayList listKey1 = getKey(bundle1);
        ArrayList listKey2 = getKey(bundle2);
        if (!listKey1.containsAll(listKey2))
        {
            ArrayList list = (ArrayList) listKey1.clone();
            list.removeAll(listKey2);
            println("Key in " + bundle1 + " but not in " + bundle2);
            println(list);
        }

        if (!listKey2.containsAll(listKey1))
        {
            ArrayList list = (ArrayList) listKey2.clone();
            list.removeAll(listKey1);
            println("Key in " + bundle2 + " but not in " + bundle1);
            println(list);
        }

        println("Done Compare Locales");
    }


    /**
     * Each argument is a directory to scan. Pretty output is off, so only missing and dead keys
     * are printed. compareLocales runs outside the try, so any exception it throws is not caught.
     */
    public static final void main(String[] args)
    {
        if (args.length == 0)
        {
            System.out.println("Usage directory of the Frontend source code");
            return;
        }

        ResStringVerifier verifier = new ResStringVerifier(new String[]{".java", ".jsp"});
        verifier.compareLocales(new ResMsgE(), new ResMsgE_ja());
        try
        {
            verifier.check(args, new ResMsgE(), new ResMsgE_ja(), false, false);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
