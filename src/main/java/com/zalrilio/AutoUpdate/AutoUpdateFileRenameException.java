/*
 * A checked exception that wraps a message, an underlying cause or both for the caller.
 */
package com.zalrilio.AutoUpdate;

public class AutoUpdateFileRenameException extends Exception {
    public AutoUpdateFileRenameException(Throwable cause) {
      super(cause);
   }

    public AutoUpdateFileRenameException(String message) {
      super(message);
   }

   public AutoUpdateFileRenameException(String message, Throwable cause) {
      super(message, cause);
   }
}
