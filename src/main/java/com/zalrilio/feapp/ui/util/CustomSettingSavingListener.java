/*
 * A callback contract for components that save and restore their layout.
 */
package com.zalrilio.feapp.ui.util;

public interface CustomSettingSavingListener {
    public void saveLayout() throws Exception;
    public void initLayout();
}
