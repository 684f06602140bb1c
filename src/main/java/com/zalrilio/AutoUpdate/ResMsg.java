/*
 * Supplies English texts for the updater as a key-to-text table. It works either as a
 * ListResourceBundle or, through the public MSGS array, with RS.set(Object[][]). Keys are the
 * strings RS.T receives, and %1 marks where RS.T inserts its first parameter.
 */
package com.zalrilio.AutoUpdate;

import java.util.ListResourceBundle;

public class ResMsg extends ListResourceBundle {
    /**
     * Each row is a key then its text. Keys are case-sensitive, so "YES" and "Yes" are separate
     * entries, and any key absent here comes back from RS.T unchanged.
     */
    public static final Object[][] MSGS = {
        {"Cancel", "Cancel"},
        {"Checking for update", "Checking for update"},
        {"Close", "Close"},
        {"Critical_Update", "New Version %1 is available."},
        {"Download", "Download"},
        {"Downloading...", "Downloading..."},
        {"Err_Connet_Server", "Cannot connect to server %1"},
        {"Err_Downlaod_File", "Cannot download %1"},
        {"Error", "Error"},
        {"Err_Remove_File", "Cannot remove %1"},
        {"Err_Rename_File", "Cannot rename %1"},
        {"Err_Server_File_Not_Find", "Cannot find %1 in server"},
        {"Err_Writing_File", "Cannot write to %1"},
        {"OK", "OK"},
        {"YES", "YES"},
        {"Yes", "Yes"},
        {"NO", "NO"},
        {"No", "No"},
        {"Restart", "Please Restart"},
        {"Update", "Update"},
        {"Update_Completed", "Update completed, please restart the trading platform."},
        {"Update_Completed2", "Update completed, please restart \"%1\""},
        {"Update_Completed3", "Update completed, please restart the trading platform."},
        {"Update_Completed4", "Update completed, please restart \"%1\""},
        {"Update completed, please restart", "Update completed, please restart"},
        {"Verify_Fail", "Verification fail for %1. Please restart the application to download the file again"},
        {"Version", "Version"}
    };

    public ResMsg() {
    }

    /**
     * Returns the same static array as MSGS, so both routes read identical rows.
     */
    public Object[][] getContents() {
        return MSGS;
    }
}
