package com.zalrilio.feapp.ui;

import java.util.ListResourceBundle;

/**
 * English table of the trading client, and the base every other language falls back to.
 */
public class ResMsgE extends ListResourceBundle {
  public static final Object[][] MSGS = new Object[][] {
{"OK","OK" },
};
  public Object[][] getContents() { return MSGS; }
}
