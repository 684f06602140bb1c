/*
 * A checked exception carrying a message, a cause or both, which callers must catch or declare.
 */
package com.zalrilio.AutoUpdate;

public class AutoUpdateFileDeleteException extends Exception {
    public AutoUpdateFileDeleteException(Throwable cause) {
      super(cause);
   }

   public AutoUpdateFileDeleteException(String message) {
      super(message);
   }

   public AutoUpdateFileDeleteException(String message, Throwable cause) {
      super(message, cause);
   }
}
