/*
 * Traditional-Chinese strings for the ResMsg family under the zh_TW suffix, holding the same pairs
 * as ResMsgE_zh_TW.
 */
package com.zalrilio.AutoUpdate;

import java.util.ListResourceBundle;

public class ResMsg_zh_TW extends ListResourceBundle {
  public static final Object[][] MSGS = new Object[][] {
{"Cancel","取消" },
{"Checking for update","正在檢查更新元件" },
{"Close","關閉" },
{"Critical_Update","請下載最新版本 %1" },
{"Download","下載" },
{"Downloading...","下載中..." },
{"Err_Connet_Server","連接系統伺服器失敗 %1" },
{"Err_Downlaod_File","下載檔案 %1 失敗" },
{"Error","錯誤" },
{"Err_Remove_File","移除檔案 %1 失敗" },
{"Err_Rename_File","重新命名檔案 %1 失敗" },
{"Err_Server_File_Not_Find","伺服器缺少了檔案 %1" },
{"Err_Writing_File","寫入檔案 %1 失敗" },
{"OK","確定" },
{"YES","是" },
{"Yes","是" },
{"NO","否" },
{"No","否" },
{"Restart","請重新啓動" },
{"Update","更新" },
{"Update_Completed","更新完成，請重新啓動交易平台。" },
{"Update_Completed2","更新完成，請重新啓動\"%1\"。" },
{"Update_Completed3","更新完成，請重新啓動交易平台。" },
{"Update_Completed4","更新完成，請重新啓動\"%1\"。" },
{"Update completed, please restart","更新完成，請重新啓動。" },
{"Verify_Fail","檔案 %1 驗證失敗，請重新啓動程式再試一次" },
{"Version","版本"}
};

  /**
   * Returns the static table itself, and changes made to MSGS after the first lookup are not seen,
   * because ListResourceBundle keeps the map it built on that first call.
   */
  public Object[][] getContents() { return MSGS; }
}
