/*
 * A Thread whose constructor, setStop and run have empty bodies: the freq, order type, AppletMain
 * and RS arguments are not kept, and a started instance ends at once.
 */
package com.zalrilio.feapp.RequestWorker;

import com.zalrilio.feapp.AppletMain;
import com.zalrilio.feapp.ui.RS;

import java.util.logging.Logger;

public class CheckUpdateWorker extends Thread  {

    static {
        Logger.getLogger("Check Update Worker");
    }

    /**
     * Creates a new instance of CheckUpdateWorker
     */
    public CheckUpdateWorker(long freq,String orderType ,AppletMain parent,RS resourceStrings) {
    }


    public void setStop(boolean t) {
    }
    
    @Override
    public void run()
    {
    }
    

        
}
