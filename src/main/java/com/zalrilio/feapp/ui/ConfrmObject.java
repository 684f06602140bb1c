/*
 * A plain holder pairing a label value with the color and font used to show it, with all fields
 * public and mutable.
 */
package com.zalrilio.feapp.ui;

import java.awt.Color;
import java.awt.Font;

public class ConfrmObject {
    public Object labelText;
    public Color color;
    public Font font;

    public ConfrmObject(Object labelText, Color color, Font font) {
        this.labelText = labelText;
        this.color = color;
        this.font = font;
    }
}
