/*
 * Stand-in for the Java Plug-in's applet context interface (the plug-in is gone from the JDK).
 * No applet context here implements it, so JSObject.getWindow finds no window object.
 */
package sun.plugin.javascript;

import netscape.javascript.JSObject;

public interface JSContext {

    JSObject getJSObject();
}
