/*
 * An appending java.util.logging file handler that rotates rollingError.log across three 2 MB
 * files, in the working directory when standalone and in the user's home otherwise.
 */
package com.zalrilio.feapp.util;

import java.util.logging.FileHandler;

public class IFXFELogHandler extends FileHandler {
    private static final int MAX_LOG_SIZE = 2097152;        //2MB

    public IFXFELogHandler(boolean isStandalone)
        throws Exception {
        super(isStandalone ? "rollingError.log":"%h/rollingError.log", MAX_LOG_SIZE, 3, true);
    }
}
