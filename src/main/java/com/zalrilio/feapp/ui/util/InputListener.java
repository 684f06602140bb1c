/*
 * Declares one callback method that receives input as an ActionEvent.
 */
package com.zalrilio.feapp.ui.util;

import java.awt.event.ActionEvent;

public interface InputListener
{
    public void inputHandler(ActionEvent actionEvent);
}
