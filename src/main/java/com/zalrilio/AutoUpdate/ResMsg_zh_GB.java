/*
 * Simplified-Chinese strings for the ResMsg family under the zh_GB locale suffix, with the same
 * pairs as ResMsgE_zh_GB.
 */
package com.zalrilio.AutoUpdate;

import java.util.ListResourceBundle;

public class ResMsg_zh_GB extends ListResourceBundle {
/**
 * Keys stay in English and must be looked up exactly as spelled, including the spaces and the
 * trailing dots of Downloading..., and only the second element of each row is localized.
 */
public static final Object[][] MSGS = new Object[][] {
{"Cancel","取消" },
{"Checking for update","正在检查更新元件" },
{"Close","关闭" },
{"Critical_Update","请下载最新版本 %1" },
{"Download","下载" },
{"Downloading...","下载中..." },
{"Err_Connet_Server","连接系统伺服器失败 %1" },
{"Err_Downlaod_File","下载档案 %1 失败" },
{"Error","错误" },
{"Err_Remove_File","移除档案 %1 失败" },
{"Err_Rename_File","重新命名档案 %1 失败" },
{"Err_Server_File_Not_Find","伺服器缺少了档案 %1" },
{"Err_Writing_File","写入档案 %1 失败" },
{"OK","确定" },
{"YES","是" },
{"Yes","是" },
{"NO","否" },
{"No","否" },
{"Restart","请重新启动" },
{"Update","更新" },
{"Update_Completed","更新完成，请重新启动交易平台。" },
{"Update_Completed2","更新完成，请重新启动\"%1\"。" },
{"Update_Completed3","更新完成，请重新启动交易平台。" },
{"Update_Completed4","更新完成，请重新启动\"%1\"。" },
{"Update completed, please restart","更新完成，请重新启动。" },
{"Verify_Fail","档案 %1 验證失败，请重新启动程式再试一次" },
{"Version","版本"}
};

  public Object[][] getContents() { return MSGS; }
}
