/*
 * Declares an abstract script-object bridge, with a static lookup that gets an applet's window
 * object from its applet context.
 */
package netscape.javascript;

import java.applet.Applet;
import java.applet.AppletContext;

import sun.plugin.javascript.JSContext;

public abstract class JSObject {
    protected JSObject() { }
    public abstract Object getSlot(int index) throws JSException;
    public abstract void setSlot(int index, Object value) throws JSException;
    public abstract void removeMember(String name) throws JSException;
    public abstract Object eval(String s) throws JSException;
    public abstract Object getMember(String name) throws JSException;
    public abstract void setMember(String name, Object value) throws JSException;
    public static JSObject getWindow(Applet applet)  throws JSException
    {
        try {
	    if (applet != null) {
		applet.getParameter("MAYSCRIPT");
		AppletContext context = applet.getAppletContext();
		JSObject win = null;
		// Only a JSContext can supply a window; any other context, or a null applet, reaches the
		// plain exception at the end.
		if (context instanceof JSContext) {
		    JSContext jsc = (JSContext) context;
		    win = jsc.getJSObject();
		}
		if (win != null) {
		    return win;
		}
	    }
	} catch (Throwable t) {
	    // Any throwable during lookup is wrapped with its cause.
	    throw new JSException(6,
				  t);
	}
	throw new JSException();
    }
    public abstract Object call(String methodName, Object args[]) throws JSException;
}
