/*
 * Holds one process-wide table that maps Swing defaults keys to colour strings of the form
 * "r,g,b", filled from one of two fixed presets by set. The static initializer loads the "Default"
 * preset when the class is first used, so the table exists before any other static method runs.
 * getIFXColor returns the preset colour for a key when there is one and otherwise falls back to
 * whatever UIManager currently holds.
 */
package com.zalrilio.feapp.LookAndFeel.IFX;

import java.awt.Color;
import java.util.Hashtable;

import javax.swing.UIManager;

public class IFXLookAndFeelConfig  {
    
    /**
     * Each row is {key, "r,g,b"}. The strings are parsed only when a colour is requested, so a
     * malformed entry fails at that point rather than at class load.
     */
    public static final Object[][] defaultColorConfigArray = 
    {
        {"Menu.background","204,204,204"},
        {"MenuBar.background","204,204,204"},
        {"Menu.foreground","0,0,0"},
        {"MenuBar.foreground","0,0,0"},
        {"TabbedPane.background","153,153,153"},
        {"TabbedPane.selected","204,204,204"},
        {"TabbedPane.foreground","0,0,0"},
        {"Button.background","204,204,204"},
        {"Button.foreground","0,0,0"},
        {"Viewport.background","204,204,204"},
        {"SplitPane.background","204,204,204"},
        {"TableHeader.background","204,204,204"}, 
        {"TableHeader.foreground","204,204,204"}, 

    };
    
    
    public static final Object[][] ccclColorConfigArray = 
    {
        {"Menu.background","255,255,0"},
        {"MenuBar.background","255,255,0"},
        {"Menu.foreground","0,0,0"},
        {"MenuBar.foreground","0,0,0"},
        {"TabbedPane.background","242,218,134"},
        {"TabbedPane.selected","0,244,0"},
        {"TabbedPane.foreground","0,0,0"},
        {"Button.background","242,218,134"},
        {"Button.foreground","0,0,0"},
        {"Viewport.background","242,218,134"},
        {"SplitPane.background","242,218,134"},
        {"TableHeader.background","242,218,134"},
        {"TableHeader.foreground","242,218,134"},
        
    };
    
    
    /**
     * Shared by every caller; set clears and refills this same instance instead of replacing it.
     */
    public static Hashtable colorConfigHashtable = null;
    
    static
    {
        set("Default");
    }
    
    private IFXLookAndFeelConfig() {
       
    }

    /**
     * Only "Default" and "CCCL" load rows. Any other name leaves the table empty, so getIFXColor
     * then answers every key from UIManager. A null name throws NullPointerException after the
     * table has already been cleared.
     */
    public static void set (String configType)
    {
        if (colorConfigHashtable==null)
        {
            colorConfigHashtable = new Hashtable();
        } 
        else
        {
            colorConfigHashtable.clear();
        }

        if (configType.equals("Default"))
        {
            int count=defaultColorConfigArray.length;
            // Counts down from length-1 to 0, so rows are put from last to first; if a key
            // appeared twice, the earlier row would win.
            while (count-->0)
            {
                colorConfigHashtable.put(defaultColorConfigArray[count][0], defaultColorConfigArray[count][1]);
            }        
        }

        if (configType.equals("CCCL"))
        {
            int count=ccclColorConfigArray.length;
            while (count-->0)
            {
                colorConfigHashtable.put(ccclColorConfigArray[count][0], ccclColorConfigArray[count][1]);
            }       
            return;
        }
    }
    
    
    
    
    public Hashtable getIFXColorConfigHashTable()
    {
        return colorConfigHashtable;
    }
    
    public static Color getColorFromString(String colorString)
    {
        // For "242, 218, 134" the split gives three parts, which are trimmed and parsed into
        // Color(242,218,134). Fewer than three parts throws ArrayIndexOutOfBoundsException, a
        // non-number throws NumberFormatException, and a channel outside 0 to 255 makes Color
        // throw IllegalArgumentException; parts after the third are ignored.
        String[] rgbArray=colorString.split(",");
        return new Color(Integer.parseInt(rgbArray[0].trim()),Integer.parseInt(rgbArray[1].trim()),Integer.parseInt(rgbArray[2].trim()));
    }
    
    public static Color getIFXColor(String colorPropertyName)
    {
        // Keys must match exactly; there is no case folding or partial match.
        if (colorConfigHashtable.containsKey(colorPropertyName))
        {
            return getColorFromString(colorConfigHashtable.get(colorPropertyName).toString());
        }
        // The fallback returns null when UIManager has no entry and throws ClassCastException if
        // the entry is not a Color.
        return (Color)UIManager.get(colorPropertyName);                    
    }
}
