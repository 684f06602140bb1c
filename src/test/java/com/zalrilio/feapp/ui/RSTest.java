package com.zalrilio.feapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class RSTest {

    @Test
    public void textOfKeyWithParameters() {
        RS rs = new RS("en");
        assertEquals("Buy", rs.t("Buy"));
        assertEquals("Bid", rs.t("Quote-Bid"));
        assertEquals("Please select a client.", rs.t("Val_Select_Client"));
        assertEquals("The password must be at least 8 characters long.", rs.t("Err_Min_Length", "8"));
        assertEquals("Only 20 Charts can be viewed.", rs.t("Only %1 %2s can be viewed.", "20", "Chart"));
        // A parameter is put in as it is, "$" included.
        assertEquals("Set \"Limit Price\" as \"$1.5\"", rs.t("Set \"Limit Price\" as \"%1\"", "$1.5"));
        // A key of [[part]]s is the text of each part; a part no table has stays as it is.
        assertEquals("Open Buy", rs.t("[[Open]] [[Buy]]"));
        assertEquals(rs.t("Err_Market_Price_Changed") + "(201)", rs.t("[[Err_Market_Price_Changed]][[(201)]]"));
        // A key no table has comes back as itself.
        assertEquals("No Such Key %1", rs.t("No Such Key %1"));
        assertEquals("No Such Key x", rs.t("No Such Key %1", "x"));
    }

    @Test
    public void switchingLanguageFallsBackToEnglish() {
        RS rs = new RS("en");
        rs.set("ja");
        assertEquals("ja", rs.getLangCode());
        // ja has its own text for Cancel.
        assertNotEquals("Cancel", rs.t("Cancel"));
        // ja has no text for this key, so the English one is shown.
        assertEquals("Please select a client.", rs.t("Val_Select_Client"));
        // The static T follows the language set on the instance, here ja.
        assertEquals(rs.t("Cancel"), RS.T("Cancel"));
        assertEquals("Cancel", rs.tLang("en", "Cancel"));
        // tLang uses the language given, not the current one.
        assertEquals(rs.t("Cancel"), rs.tLang("ja", "Cancel"));
        // A language with no table of its own shows English.
        rs.set("kr");
        assertEquals("Cancel", rs.t("Cancel"));
        // getKey maps shown text back to its key; under kr the text is English.
        assertEquals("Workspace-1", rs.getKey(rs.t("Workspace-1")));
        assertEquals(null, rs.getKey("No such text"));
        assertEquals("ja", rs.getLangCodeByName(rs.getNameByLangCode("ja")));
    }

    /** Every key written as a literal in rs.t(...), RS.T(...) or tLang(..., ...) has an English text. */
    @Test
    public void everyKeyInTheSourcesHasEnglishText() throws Exception {
        Set keys = new HashSet();
        Object[][] msgs = ResMsgE.MSGS;
        for (int i = 0; i < msgs.length; i++) {
            keys.add(msgs[i][0]);
        }
        // Matches name or name(), a dot, then t(, T( or tLang(x, followed by a string literal
        // ending at , or ). Group 1 is t or T, and null for tLang; group 2 is the key. Keys not
        // written as a literal are not checked.
        Pattern call = Pattern.compile("\\w+(?:\\(\\))?\\s*\\.\\s*(?:(t|T)\\s*\\(|tLang\\s*\\(\\s*[^,()]+\\s*,)\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*[,)]");
        List files = new ArrayList();
        // Relative path: the test runs from the project root.
        collect(new File("src/main/java/com/zalrilio"), files);
        List missing = new ArrayList();
        int found = 0;
        for (int f = 0; f < files.size(); f++) {
            File file = (File) files.get(f);
            String src = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // The boot loader has its own table (com.zalrilio.AutoUpdate.RS).
            boolean otherRS = src.contains("import com.zalrilio.AutoUpdate.RS;");
            Matcher m = call.matcher(src);
            while (m.find()) {
                // Only T calls are skipped in such files; their t calls are still checked.
                if (otherRS && "T".equals(m.group(1))) continue;
                // Only \" and \\ are unescaped; any other escape stays as written.
                String key = m.group(2).replace("\\\"", "\"").replace("\\\\", "\\");
                found++;
                // a key of [[part]]s needs the text of each part
                String[] parts = key.contains("[[") ? key.replaceAll("^.*?\\[\\[|\\]\\][^\\]]*$", "").split("\\]\\].*?\\[\\[") : new String[]{key};
                for (int p = 0; p < parts.length; p++) {
                    if (!keys.contains(parts[p])) missing.add(file.getName() + ": " + parts[p]);
                }
            }
        }
        // A lower bound, so a regex or path that matches nothing cannot pass with an empty missing
        // list.
        assertTrue("too few calls found: " + found, found > 4000);
        assertEquals("keys without English text", new ArrayList(), missing);
    }

    private static void collect(File dir, List files) {
        File[] list = dir.listFiles();
        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                // AutoUpdate directories are skipped at every depth, as they use their own table.
                if (!list[i].getName().equals("AutoUpdate")) collect(list[i], files);
            } else if (list[i].getName().endsWith(".java")) {
                files.add(list[i]);
            }
        }
    }
}
