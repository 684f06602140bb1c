/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalrilio.feapp.ui.util;

public class PanelDisclaimer {
}
