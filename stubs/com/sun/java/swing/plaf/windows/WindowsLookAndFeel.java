/*
 * Stand-in for the Windows JDK's Windows look and feel, which Linux JDKs do not have:
 * a plain Metal look and feel under the Windows class name, so that the project's
 * look and feels that extend it load on any platform.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Inherits Metal's support on every platform; the real one is supported only on Windows.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {

    public String getName() {
        return "Windows";
    }

    public String getID() {
        return "Windows";
    }
}
