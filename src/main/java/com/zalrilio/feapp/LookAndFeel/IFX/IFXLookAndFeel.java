/*
 * Defines a second Windows-based look and feel that changes only a few entries. It replaces the
 * table header delegate with the Basic one and recolours headers, buttons, menus, tabs, panels and
 * scroll bars, using two shared colours plus a few literal RGB values. As in any look and feel
 * built this way, each init method calls the Windows version before overwriting keys, so the
 * values set here win.
 */
package com.zalrilio.feapp.LookAndFeel.IFX;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

public class IFXLookAndFeel extends WindowsLookAndFeel 
{    


    /**
     * bgFirst covers most backgrounds; bgSecond is used only for buttons and the selected tab.
     */
    public static final ColorUIResource bgFirst = new ColorUIResource(236,223,216);
    public static final ColorUIResource bgSecond =new ColorUIResource(230,200,210);
    
    
       
       public String getID() {
        return "IFX";
    }

    public String getName() {
        return "IFX";
    }

    public String getDescription() {
        return "IFX";
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    /**
     * Bypasses the Windows operating system check, so UIManager accepts this look and feel on any
     * platform.
     */
    public boolean isSupportedLookAndFeel() {
        return true;
    }                

    protected void initClassDefaults(UIDefaults table) {
        super.initClassDefaults(table);
        // Only the table header delegate changes; every other delegate stays as the Windows look
        // and feel set it.
        table.put("TableHeaderUI",  "javax.swing.plaf.basic.BasicTableHeaderUI");
    }


    protected void initComponentDefaults(UIDefaults table) {
        super.initComponentDefaults(table);
        table.put("TableHeader.foreground",new ColorUIResource(Color.WHITE));
        // The header uses literal RGB values rather than the shared palette, with white text on
        // (2,20,104).
        table.put("TableHeader.background",new ColorUIResource(2,20,104));
        table.put("TableHeader.cellBorder",BorderFactory.createRaisedBevelBorder());
        table.put("Button.background",bgSecond);
        table.put("Button.foreground",new ColorUIResource(Color.BLACK));
        table.put("Menu.background",bgFirst);
        table.put("MenuItem.background",bgFirst);
        table.put("Menu.foreground",new ColorUIResource(Color.BLACK));
        table.put("MenuBar.background",new ColorUIResource(bgFirst));
        table.put("MenuBar.foreground",new ColorUIResource(Color.BLACK));


        table.put("TabbedPane.background",bgFirst);
        table.put("TabbedPane.foreground",new ColorUIResource(Color.BLACK));
        table.put("TabbedPane.selected",bgSecond);

        table.put("Viewport.background",bgFirst);
        table.put("Panel.background",bgFirst);
        table.put("SplitPane.background",bgFirst);

        table.put("CheckBox.background",bgFirst);
        table.put("CheckBoxMenuItem.background",bgFirst);
        table.put("ComboBox.background",bgFirst);
        table.put("ComboBox.buttonBackground",bgFirst);
        table.put("Label.background",bgFirst);
        table.put("RadioButtonMenuItem.background",bgFirst);
        table.put("RadioButton.background",bgFirst);
        table.put("OptionPane.background",bgFirst);
        table.put("ScrollPane.background",bgFirst);     
        
        // The scroll bar also uses literal RGB values, with the thumb (90,110,240) lower in every
        // channel than its background (101,128,252).
        table.put("ScrollBar.background",new ColorUIResource(101,128,252));      
        table.put("ScrollBar.thumb",new ColorUIResource(90,110,240));      
    }
   }
