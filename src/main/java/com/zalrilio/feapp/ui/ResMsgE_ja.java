package com.zalrilio.feapp.ui;

import java.util.ListResourceBundle;

/**
 * Japanese table of the trading client. A key it lacks shows its English text (ResMsgE).
 */
public class ResMsgE_ja extends ListResourceBundle {
  public static final Object[][] MSGS = new Object[][] {
{"OK","OK" },
};
  public Object[][] getContents() { return MSGS; }
}
