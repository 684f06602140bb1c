/*
 * Builds a panel of color settings, each row holding a title, a color swatch and a change button,
 * with confirm and cancel buttons underneath. addSetting appends a row and maps its change button
 * to a ColorPack holding the current color and swatch. Pressing that button opens a modal
 * JColorChooser, and if its OK button was pressed, the chosen color is written back into the pack
 * and the swatch. Confirm joins the colors in insertion order into colorSettings and sets saved;
 * cancel clears both, and both then close the enclosing dialog so the caller can read isSave and
 * getColorSettings.
 */
package com.zalrilio.feapp.market.chart;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PreviewPanel;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;

public class JChartColorPane extends JPanel {

    private Logger logger = Logger.getLogger("JChartColorPane");
    private ControlManager controlManager;
    private RS resourceBundle;
    /**
     * Keys are the change buttons and values their ColorPacks; insertion order is kept, so the
     * saved string lists colors in the order addSetting was called.
     */
    private LinkedHashMap colorPacks = new LinkedHashMap(); //LinkedHashMap<IFXJButton, ColorPack>
    private Dimension labelSize = new Dimension(140, 18);
    private Dimension valueSize = new Dimension(80, 18);
    private Dimension buttonSize = new Dimension(120, 18);
    //
    private JPanel settingsPanel = new JPanel();
    private IFXJButton confirmButton;
    private IFXJButton cancelButton;
    /**
     * Set only by the chooser dialog's OK button and reset before each dialog opens, so closing
     * the chooser any other way leaves the pack's color as it was.
     */
    private boolean colorChosen = false;
    private boolean saved = false;
    /**
     * Stays null until confirm is pressed, and cancel sets it back to null.
     */
    private String colorSettings = null;

    public JChartColorPane(ControlManager controlManager) {
        this.controlManager = controlManager;
        this.resourceBundle = controlManager.getApplet().getResourceBundle();

        // This goes into the UIManager defaults, so it applies to every JColorChooser created
        // afterwards, not only those opened from this pane.
        UIManager.put("ColorChooser.sampleText", resourceBundle.t("Choose Color"));

        confirmButton = new IFXJButton(resourceBundle.t("Confirm Setting"));
        cancelButton = new IFXJButton(resourceBundle.t("Cancel"));
        confirmButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                applySettings(true);
            }
        });
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                applySettings(false);
            }
        });

        // Objects for settings
        settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));

        // 1. buttonPanel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(confirmButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalGlue());

        // 2. setLayout
        this.setLayout(new BorderLayout());

        // 3. add component
        add(settingsPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Each call stacks one more row under the previous ones with a 5-pixel gap; the swatch starts
     * with the given color, and that same color is what gets saved unless the user changes it.
     */
    public void addSetting(String title, Color color) {

        IFXJButton btn_changeColor = new IFXJButton(resourceBundle.t("Change Color"));
        btn_changeColor.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showColorChooser(e);
            }
        });

        JLabel colorLabel = new JLabel();
        colorLabel.setOpaque(true);
        colorLabel.setBorder(new EtchedBorder());
        colorLabel.setBackground(color);

        JPanel settingPanel = PanelTAChartControl.getFormPanel(new JLabel(title),
                labelSize,
                colorLabel,
                valueSize,
                btn_changeColor,
                buttonSize);

        settingsPanel.add(settingPanel);
        settingsPanel.add(Box.createVerticalStrut(5));

        // Save the actual data access points by mapping GUI Components
        colorPacks.put(btn_changeColor, new ColorPack(color, colorLabel));
    }

    public boolean isSave() {
        return saved;
    }

    public String getColorSettings() {
        return colorSettings;
    }

    /**
     * Shared by the confirm and cancel handlers; only the flag decides whether the current colors
     * are serialized or discarded.
     */
    private void applySettings(boolean save) {

        if (save) {
            // Convert LinkedHashMap to String
            StringBuffer sb = new StringBuffer();

            Iterator keyIterator = colorPacks.keySet().iterator();
            while (keyIterator.hasNext()) {
                ColorPack tmpPack = (ColorPack) colorPacks.get(keyIterator.next());
                // StringBuffer.append(Object) uses Color.toString, which for a plain
                // java.awt.Color has the form "java.awt.Color[r=R,g=G,b=B]".
                sb.append(tmpPack.color);
            }

            colorSettings = sb.toString();
            // Strips the class prefix and turns each closing bracket into a separator; for red
            // then blue the result is "r=255,g=0,b=0^r=0,g=0,b=255^", with a trailing separator
            // after the last color.
            colorSettings = colorSettings.replaceAll("java.awt.Color\\[", "");
            colorSettings = colorSettings.replaceAll("\\]", "^");

            saved = true;
        } else {
            colorSettings = null;
            saved = false;
        }

        // Runs in both branches, so confirm and cancel alike close the dialog that contains this
        // pane.
        Helper.disposeParentDialog(this);
    }

    /**
     * The event source is the row's change button, which is also the key used to find that row's
     * ColorPack.
     */
    private void showColorChooser(ActionEvent e) {

        final JColorChooser colorChooser = new JColorChooser();
        ColorPack colorPack = null;

        // Opens the chooser on the row's current color; if the source is not a mapped button, the
        // chooser keeps its own default.
        if (colorPacks.get(e.getSource()) != null) {
            colorPack = (ColorPack) colorPacks.get(e.getSource());
        }
        if (colorPack != null) {
            colorChooser.setColor(colorPack.color);
        }

        // Set global font to all components of the JColorChooser

        ArrayList compList = Helper.getComponentList(colorChooser);
        // Walks the chooser's component list backwards, giving every component the applet's
        // current font.
        for (int i = compList.size(); i-- > 0;) {
            Component c = (Component) compList.get(i);
            c.setFont(controlManager.getApplet().getCurrentFont());
        }

        // remove the second and third chooser tabs
        try {
            // Both removals index into the array fetched before any change, so removing panel 1
            // does not shift which panel is removed next; if there are fewer than three panels,
            // the exception is logged and the chooser keeps its tabs.
            AbstractColorChooserPanel[] pannels = colorChooser.getChooserPanels();
            colorChooser.removeChooserPanel(pannels[1]);
            colorChooser.removeChooserPanel(pannels[2]);

            // change tab title
            Helper.setChildLabelText(pannels[0], resourceBundle.t("Choose Color"));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in btn_actionPeformed 1", ex);
        }

        // add preview color panel
        try {
            colorChooser.setPreviewPanel(new PreviewPanel(colorChooser, resourceBundle.t("Choose Color")));

            // add title border for Preview
            JPanel tmpPanel = (JPanel) colorChooser.getPreviewPanel().getParent();
            tmpPanel.setBorder(new TitledBorder(resourceBundle.t("View")));
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Err in btn_actionPeformed 2", ex);
        }

        final IFXJButton btn_ok = new IFXJButton(resourceBundle.t("OK"));
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(colorChooser, BorderLayout.CENTER);
        buttonPanel.add(btn_ok, BorderLayout.SOUTH);

        // The final argument requests a modal dialog, parented to the frame that holds this pane.
        final JDialog dialog =
                Helper.createDialog(resourceBundle.t("Choose Color"), buttonPanel, Helper.findParentFrame(this), true);

        // Cleared before each dialog so a previous OK press cannot carry over into this one.
        colorChosen = false;
        btn_ok.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                colorChosen = true;
                dialog.dispose();
            }
        });

        // Show the ColorChooser
        Helper.show(settingsPanel, dialog, true);

        // Extract out the color user selected
        if (colorChosen) {
            // The pack object is updated in place, so the next chooser opened from this button and
            // the string built on confirm both see the new color.
            if (colorPacks.get(e.getSource()) != null) {
                colorPack = (ColorPack) colorPacks.get(e.getSource());

                Color tmpColor = colorChooser.getColor();
                IFXJButton jbtn_changeColorBtn = (IFXJButton) e.getSource();
                colorPack.color = tmpColor;
                colorPack.colorLabel.setBackground(tmpColor);
                colorPacks.put(jbtn_changeColorBtn, colorPack);
            }
        }
        // Else: the dialog was closed without pressing OK


    }

    /**
     * A mutable pair tying a setting's current color to the swatch label that displays it; the two
     * are always updated together.
     */
    final class ColorPack {

        public Color color;
        public JLabel colorLabel;

        public ColorPack(Color color, JLabel colorLabel) {
            this.color = color;
            this.colorLabel = colorLabel;
        }
    }
}
