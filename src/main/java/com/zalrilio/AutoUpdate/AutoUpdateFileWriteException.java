/*
 * A checked exception holding a message, a cause or both; callers have to catch or declare it.
 */
package com.zalrilio.AutoUpdate;

public class AutoUpdateFileWriteException extends Exception {
    public AutoUpdateFileWriteException(Throwable cause) {
      super(cause);
   }

    public AutoUpdateFileWriteException(String message) {
      super(message);
   }

   public AutoUpdateFileWriteException(String message, Throwable cause) {
      super(message, cause);
   }
}
