/*
 * Japanese variant of the ResMsgE family, chosen by getBundle for a locale whose language is ja.
 * It carries the same keys as ResMsgE, so any key found in the English bundle is also answered
 * here.
 */
package com.zalrilio.AutoUpdate;

import java.util.ListResourceBundle;

public class ResMsgE_ja extends ListResourceBundle {
  public static final Object[][] MSGS = new Object[][] {
{"Cancel","取消" },
{"Checking for update","アップデート状況の確認" },
{"Close","閉じる" },
{"Critical_Update","新バージョン %1をダウンロードして下さい。" },
{"Download","ダウンロード" },
{"Downloading...","ダウンロード中・・・" },
{"Err_Connet_Server"," %1サーバーに接続できません。" },
{"Err_Downlaod_File"," %1ファイルをダウンロードできません。" },
{"Error","エラー" },
{"Err_Remove_File","%1ファイルを削除できません。" },
{"Err_Rename_File"," %1ファイルの名前の変更ができません。" },
{"Err_Server_File_Not_Find","サーバーに %1ファイルがありません。" },
{"Err_Writing_File","%1ファイルを書き込めませんでした。" },
{"OK","はい" },
{"YES","はい" },
{"Yes","はい" },
{"NO","いいえ" },
{"No","いいえ" },
{"Restart","再開してください" },
{"Update","更新" },
{"Update_Completed","完成を更新して、再開してください。" },
{"Update_Completed2","完成を更新して、再開してください。" },
{"Update_Completed3","更新を終了し、再度ログインしてください。" },
{"Update_Completed4","更新が終了しました。再スタートしてください。" },
{"Update completed, please restart","更新したため、再スタートしてください。" },
{"Verify_Fail","%1ファイルが壊れている可能性があります。もう一度ソフトウェアシステムをダウンロードして下さい。" },
{"Version","バージョン"}
};

  /**
   * Returns the static array itself rather than a copy, and ListResourceBundle builds its lookup
   * map from MSGS on the first key request.
   */
  public Object[][] getContents() { return MSGS; }
}
