package com.zalrilio.feapp.ui;

/**
 * Text lookup handed to table cells (ButtonRenderer, ButtonEditor) so they can show translated
 * button captions without depending on RS itself.
 */
public interface RSInterface {
    /**
     * Returns the text of key in the current language, or the key itself when no table has it.
     */
    String t(String key);
}
