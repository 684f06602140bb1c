/*
 * Holds the default English strings for the updater's prompts, progress text and error messages.
 * ResourceBundle.getBundle loads it for the ResMsgE family and falls back to it when no
 * locale-suffixed class, such as ResMsgE_ja, matches the requested locale.
 */
package com.zalrilio.AutoUpdate;

import java.util.ListResourceBundle;

public class ResMsgE extends ListResourceBundle {
  /**
   * Each row is a key followed by its text, and keys are case-sensitive, so YES and Yes are
   * separate lookups. The bundle does no substitution, so %1 reaches the caller as literal text.
   */
  public static final Object[][] MSGS = new Object[][] {
{"Cancel","Cancel" },
{"Checking for update","Checking for update" },
{"Close","Close" },
{"Critical_Update","New Version %1 is available." },
{"Download","Download" },
{"Downloading...","Downloading..." },
{"Err_Connet_Server","Cannot connect to server %1" },
{"Err_Downlaod_File","Cannot download %1" },
{"Error","Error" },
{"Err_Remove_File","Cannot remove %1" },
{"Err_Rename_File","Cannot rename %1" },
{"Err_Server_File_Not_Find","Cannot find %1 in server" },
{"Err_Writing_File","Cannot write to %1" },
{"OK","OK" },
{"YES","YES" },
{"Yes","Yes" },
{"NO","NO" },
{"No","No" },
{"Restart","Please Restart" },
{"Update","Update" },
{"Update_Completed","Update completed, please restart the trading platform." },
{"Update_Completed2","Update completed, please restart \"%1\"" },
{"Update_Completed3","Update completed, please restart the trading platform." },
{"Update_Completed4","Update completed, please restart \"%1\"" },
{"Update completed, please restart","Update completed, please restart" },
{"Verify_Fail","Verification fail for %1. Please restart the application to download the file again" },
{"Version","Version"}
};
  public Object[][] getContents() { return MSGS; }
}
