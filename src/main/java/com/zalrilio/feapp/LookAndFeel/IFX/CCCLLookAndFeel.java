/*
 * Defines a Swing look and feel that keeps the Windows look and feel's behaviour but recolours it
 * with four shared colours and swaps many component delegates for Metal, Basic or com.l2fprod skin
 * classes. Swing calls initClassDefaults and initComponentDefaults while it builds its defaults
 * table. Each of them calls the Windows version first and then overwrites entries, so every key
 * put here replaces the inherited value. The four colour constants are public, so other code can
 * reuse the same palette.
 */
package com.zalrilio.feapp.LookAndFeel.IFX;

import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

public class CCCLLookAndFeel extends WindowsLookAndFeel 
{   
    /**
     * bgFirst fills most backgrounds, bgSecond fills buttons, panes and scroll thumbs, bgThird
     * fills selections and title bars, and bgFourth is used only for the internal frame title
     * gradient. Because they are ColorUIResource values, installing a different look and feel
     * replaces them on existing components.
     */
    public static final ColorUIResource bgFirst = new ColorUIResource(242,218,134);
    public static final ColorUIResource bgSecond =new ColorUIResource(230,200,110);
    public static final ColorUIResource bgThird =new ColorUIResource(230,80,50);
    public static final ColorUIResource bgFourth =new ColorUIResource(250,180,100);
    
    public CCCLLookAndFeel() {
       // Writes a trace line to standard output each time an instance is created.
       System.out.println("CCCLLookAndFeel");
    }

    public String getID() {
        return "CCCL";
    }

    public String getName() {
        return "CCCL";
    }

    public String getDescription() {
        return "CCCL";
    }

    public boolean isNativeLookAndFeel() {
        return false;
    }

    /**
     * Replaces the Windows operating system check, so UIManager.setLookAndFeel accepts this look
     * and feel on any platform instead of throwing UnsupportedLookAndFeelException.
     */
    public boolean isSupportedLookAndFeel() {
        return true;
    }
    protected void initComponentDefaults(UIDefaults table) {
    // Must run first so the Windows defaults exist; each put below then overwrites the inherited
    // entry for the same key.
    super. initComponentDefaults( table) ;
    System.out.println("CCCLLookAndFeel initComponentDefaults");
  // Add simple and complex defaults
    table.put( "Desktop.background", bgSecond) ;
    table.put( "Desktop.classicBackground", bgThird) ;
    
    // brighter() divides each channel by 0.7 and caps it at 255, so (242,218,134) becomes
    // (255,255,191).
    table.put("TextField.background",bgFirst.brighter());
    table.put("TextField.inactiveBackground",bgFirst);
    table.put("TextPane.inactiveBackground",bgFirst);
    table.put("RadioButton.interiorBackground",bgFirst);
    table.put("Frame.background",bgFirst);
    table.put("InternalFrame.background",bgFirst);
    
    table.put("TableHeader.foreground",new ColorUIResource(Color.BLACK));
    table.put("TableHeader.background",bgFirst);
    table.put("TableHeader.cellBorder",BorderFactory.createRaisedBevelBorder());
    
    table.put("Button.background",bgSecond);
    table.put("Button.foreground",new ColorUIResource(Color.BLACK));
    
    
    
    table.put("Menu.background",bgFirst);
    table.put("MenuItem.background",bgFirst);
    table.put("MenuItem.border",bgFirst);
    table.put("Menu.border",bgFirst);
    table.put("Menu.foreground",new ColorUIResource(Color.BLACK));
    // Builds a fresh ColorUIResource from bgFirst's RGB, so the menu bar gets the same colour as
    // the other menu entries.
    table.put("MenuBar.background",new ColorUIResource(bgFirst));
    table.put("MenuBar.foreground",new ColorUIResource(Color.BLACK));
    table.put("PopupMenu.background",bgFirst);
    table.put("MenuBar.classicBackground",bgFirst);
    table.put("Menu.selectionBackground",bgThird);
    table.put("MenuBar.selectionBackground",bgThird);
    table.put("MenuItem.selectionBackground",bgThird);
    table.put("PopupMenu.selectionBackground",(bgThird));

    
    table.put("OptionPane.activeTitleBackground",bgThird);    
    table.put("Panel.activeTitleBackground",bgThird);
    table.put("Panel.inactiveTitleBackground",bgThird);
    table.put("Pane.activeTitleBackground",bgThird);
    table.put("Pane.inactiveTitleBackground",bgThird);
    table.put("RootPane.background",bgSecond);
    table.put("DesktopPane.background",bgSecond);
    table.put("EditorPane.background",bgSecond);
    table.put("ActiveCaptionBorder.background",bgSecond);
    table.put("ActiveCaption.background",bgSecond);
    table.put("WindowBorder.background",bgSecond);
    table.put("InternalFrame.activeTitleBackground",bgThird);
    table.put("InternalFrame.activeTitleGradient",bgFourth);
    
    
    
    table.put("TabbedPane.light",bgSecond);
    table.put("TabbedPane.highlight",bgSecond);
    table.put("TabbedPane.shadow",bgSecond);
    table.put("TabbedPane.darkShadow",bgSecond);
    table.put("TabbedPane.focus",bgSecond);
    // darker() multiplies each channel by 0.7, so (230,200,110) becomes (161,140,77), making the
    // tab area darker than the tab edge colours set just above.
    table.put("TabbedPane.background",bgSecond.darker());
    table.put("TabbedPane.foreground",new ColorUIResource(Color.BLACK));
    // (230,80,50) brightened gives (255,114,71) for the selected tab.
    table.put("TabbedPane.selected",bgThird.brighter());
    
    table.put("Viewport.background",bgFirst);
    table.put("Panel.background",bgFirst);
    table.put("SplitPane.background",bgFirst);
       
    table.put("CheckBox.disabledForeground",Color.blue);    
    table.put("CheckBox.background",bgFirst);
    table.put("CheckBoxMenuItem.background",bgFirst);
    table.put("CheckBoxMenuItem.selectionBackground",bgThird);
    table.put("ComboBox.background",bgFirst);
    table.put("ComboBox.buttonBackground",bgFirst);
    table.put("ComboBox.selectionBackground",bgThird);
    table.put("Label.background",bgFirst);
    table.put("RadioButtonMenuItem.background",bgFirst);
    table.put("RadioButton.background",bgFirst);
    table.put("RadioButtonMenuItem.selectionBackground",bgThird);
    table.put("ScrollPane.background",bgFirst);
    table.put("ScrollBar.thumb",bgSecond);
    // (230,200,110) brightened gives (255,255,157) for the thumb highlight.
    table.put("ScrollBar.thumbHighlight",bgSecond.brighter());
    table.put("ScrollBar.track",bgFirst);
    table.put("ScrollBar.background",bgFirst);
    table.put("OptionPane.background",bgFirst);    
    table.put("ProgressBar.foreground",bgThird);   
    
    
  }
    
    protected void initClassDefaults( UIDefaults table) { 
    // Loads the Windows delegate names first; the array below replaces only the keys it lists, and
    // every other component keeps its Windows delegate.
    super.initClassDefaults( table) ;
    String metal = "javax.swing.plaf.metal.";
    String basic = "javax.swing.plaf.basic.";
    String l2f = "com.l2fprod.gui.plaf.skin.";
// Override certain default UIs through UI delegates
    Object[] uiDefaults = { "ButtonUI",  l2f + "SkinButtonUI",
    "ToggleButtonUI", l2f + "SkinToggleButtonUI",
    "CheckBoxUI", metal + "MetalCheckBoxUI",
    "ComboBoxUI", metal + "MetalComboBoxUI",
    "DesktopIconUI", metal + "MetalDesktopIconUI",
    "FileChooserUI", metal + "MetalFileChooserUI",
    "InternalFrameUI", l2f + "SkinInternalFrameUI",
    "WindowButtonUI", l2f + "SkinWindowButtonUI",
    "LabelUI", metal + "MetalLabelUI",
    "PopupMenuSeparatorUI", metal + "MetalPopupMenuSeparatorUI",
    "ProgressBarUI", metal + "MetalProgressBarUI",
    "RadioButtonUI", l2f + "SkinRadioButtonUI",
    "ScrollBarUI", basic + "BasicScrollBarUI",
    "ScrollPaneUI", metal + "MetalScrollPaneUI",
    "SeparatorUI", metal + "MetalSeparatorUI",
    "SplitPaneUI", metal + "MetalSplitPaneUI",
    "TabbedPaneUI", metal + "MetalTabbedPaneUI",
    "TextFieldUI", metal + "MetalTextFieldUI",
    "ToolBarUI", metal + "MetalToolBarUI",
    "ToolTipUI", metal + "MetalToolTipUI",
    "TreeUI", metal + "MetalTreeUI",
    "RootPaneUI", metal + "MetalRootPaneUI",
    "MenuBarUI", basic + "BasicMenuBarUI",
    "MenuUI", basic + "BasicMenuUI",
    "MenuItemUI", basic + "BasicMenuItemUI",
    };
    // putDefaults reads the array as alternating key and value pairs, so each key must stay next
    // to its class name. The values are class name strings that are resolved only when a component
    // first asks UIManager for its UI, so each listed class must be loadable by then.
    table.putDefaults( uiDefaults) ;
  }
}
