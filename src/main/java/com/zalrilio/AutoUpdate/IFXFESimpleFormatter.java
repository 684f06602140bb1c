/*
 * A java.util.logging formatter that writes each record as date and time, source class (or logger
 * name) and method, then level and message, then any exception trace. A configurable separator
 * goes between the parts. With the default " | ", each record takes one line ending in a newline.
 * With the line separator, every part and every stack frame gets its own line. Cause chains fold
 * the frames they share with the enclosing trace into a "... n more" line.
 */
package com.zalrilio.AutoUpdate;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.AccessController;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;


public class IFXFESimpleFormatter extends Formatter {

    /**
     * The Date, argument array and MessageFormat are reused by every call. format is synchronized,
     * so concurrent calls cannot interleave on them.
     */
    Date dat = new Date();
    private MessageFormat formatter;
    private Object[] args = new Object[1];

    // Value of the line.separator property when this formatter was created.
    private String lineSeparator = System.lineSeparator();
    private String separator = " | ";

    public IFXFESimpleFormatter() {
    }

    public IFXFESimpleFormatter(String separator) {
        setSeparator(separator);
    }

    /**
     * Any value that starts with LINE, in any case, selects the platform line separator; anything
     * else is used literally. A null argument throws.
     */
    public void setSeparator(String separator) {
        if (separator.toUpperCase().startsWith("LINE")) {
            this.separator = lineSeparator;
        } else {
            this.separator = separator;
        }
    }

    public synchronized String format(LogRecord record) {
        StringBuffer sb = new StringBuffer();
        dat.setTime(record.getMillis());
        args[0] = dat;
        StringBuffer text = new StringBuffer();
        if (formatter == null) {
            formatter = new MessageFormat("{0,date} {0,time}");
        }
        formatter.format(args, text, null);
        sb.append(text);
        sb.append(" ");
        if (record.getSourceClassName() != null) {
            sb.append(record.getSourceClassName());
        } else {
            sb.append(record.getLoggerName());
        }
        if (record.getSourceMethodName() != null) {
            sb.append(" ");
            sb.append(record.getSourceMethodName());
        }
        sb.append(separator);
        String message = formatMessage(record);
        sb.append(record.getLevel().getLocalizedName());
        sb.append(": ");
        sb.append(message);
        sb.append(separator);
        // The trace is appended only after printing finishes. If printing throws, the exception is
        // swallowed and the record has no trace.
        if (record.getThrown() != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                synchronized(pw) {
                    pw.print(record.getThrown());
                    pw.print(separator);
                    StackTraceElement[] parentSTE = record.getThrown().getStackTrace();
                    StackTraceElement[] childSTE = parentSTE;
                    for (int i = 0; i < childSTE.length; i++) {
                        pw.print("\tat " + childSTE[i]);
                        pw.print(separator);
                    }
                    Throwable cause = record.getThrown().getCause();
                    if (cause != null) {
                        appendCause(cause, pw, parentSTE);
                    }
                }
                pw.close();
                sb.append(sw.toString());
            }
            catch (Exception ex) {}
        }
        // Adds a closing line break unless the separator already is one, so line-separator mode
        // adds no blank line.
        sb.append(separator.equals(lineSeparator) ? "" : lineSeparator);
        return sb.toString();
    }

    /**
     * Matches frames from the bottom of both traces until they differ, prints the cause's
     * remaining frames, then summarises the shared tail. For example, a 5-frame cause whose last 3
     * frames match the parent ends with n = 1, so frames 0 and 1 print, followed by "... 3 more".
     * Each deeper cause is compared against this cause's trace.
     */
    private void appendCause(Throwable cause, PrintWriter pw, StackTraceElement[] parentSTE) {
        StackTraceElement[] childSTE = cause.getStackTrace();
        int n = childSTE.length - 1;
        int m = parentSTE.length - 1;
        while (n >= 0 && m >= 0 && childSTE[n].equals(parentSTE[m])) {
            n--;
            m--;
        }
        int framesInCommon = childSTE.length - 1 - n;
        pw.print("Caused by: " + cause);
        pw.print(separator);
        for (int i = 0; i <= n; i++) {
            pw.print("\tat " + childSTE[i]);
            pw.print(separator);
        }
        if (framesInCommon != 0) {
            pw.print("\t... " + framesInCommon + " more");
            pw.print(separator);
        }
        cause = cause.getCause();
        if (cause != null) {
            appendCause(cause, pw, childSTE);
        }
    }
}
