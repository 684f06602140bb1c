/*
 * Builds a two-column form dialog at run time. Each addField call registers a field under a unique
 * key, chooses an editor (a color button, a text field or a combo box) and adds a label and editor
 * row to the grid. OK and Apply run checkAndStore, which reads each editable field's editor into
 * its newFieldValue and enforces mandatory fields and the field's Validator; the dialog closes
 * only when every field it reads passes. Callers then read the results through isCancelled,
 * isApplied, isChange and getNewValue. In batch mode each changeable field gets a check box that
 * enables its editor, and only ticked fields are read or counted as changed.
 */
package com.zalrilio.feapp.util;

import com.zalrilio.feapp.ui.IFXJButton;
import com.zalrilio.feapp.ui.PreviewPanel;
import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.PanelConst;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class DialogGeneralEdit extends JDialog implements ItemListener, DocumentListener
{
    private Logger log = Logger.getLogger("DialogGeneralEdit");

    private RS rs;
    /**
     * When true, changeable fields get a check box label and their editors start disabled, and
     * isChange and checkAndStore look only at ticked boxes; set it before addField so the rows are
     * built that way.
     */
    private boolean batchEdit = false;
    /**
     * Starts true, so closing the window without pressing any button reports the dialog as
     * cancelled.
     */
    private boolean cancelled = true;
    /**
     * True only after Apply passes validation; OK leaves it false, so callers tell OK from Apply
     * by this flag.
     */
    private boolean applied = false;

    /**
     * Per-field record holding the caller's original value, the value read back on OK or Apply,
     * the editing rules, and the label and editor components shown in the grid.
     */
    private class FieldSpec
    {
        String key;
        String desc;
        Object fieldValue;  // Old value, can be null
        /**
         * Filled by checkAndStore only for the fields it reads, and stays null for fields it never
         * stores.
         */
        Object newFieldValue;
        List possibleValues;
        boolean allowChange;
        boolean allowEmpty;
        Validator validator;

        JComponent uiFieldLabel;
        JComponent uiFieldValue;

        FieldSpec(String key, String desc, Object fieldValue, List possibleValues, boolean allowChange, boolean allowEmpty, Validator validator)
        {
            this.key = key;
            this.desc = desc;
            this.fieldValue = fieldValue;
            this.possibleValues = possibleValues;
            this.allowChange = allowChange;
            this.allowEmpty = allowEmpty;
            this.validator = validator;
        }

        public boolean equals(Object obj)
        {
            return key.equals(obj);
        }

        public int hashCode()
        {
            return key.hashCode();
        }

        public void requestFocus()
        {
            uiFieldValue.requestFocus();
        }
    }

    // Reduced field spec that keeps no description or possible values
    private final class CompactFieldSpec
    {
        String key;
        Object fieldValue;
        Object newFieldValue;
        boolean allowChange;
        boolean allowEmpty;
        Validator validator;
        JComponent uiFieldLabel;
        JComponent uiFieldValue;

        CompactFieldSpec(String key, String desc, Object fieldValue, List possibleValues, boolean allowChange, boolean allowEmpty, Validator validator)
        {
            this.key = key;
            this.fieldValue = fieldValue;
            this.allowChange = allowChange;
            this.allowEmpty = allowEmpty;
            this.validator = validator;
        }

        public final boolean equals(Object obj)
        {
            return key.equals(obj);
        }

        public final int hashCode()
        {
            return key.hashCode();
        }

        public final void requestFocus()
        {
            uiFieldValue.requestFocus();
        }
    }


    private JPanel pnlMain = new JPanel();
    private BorderLayout lytMain = new BorderLayout();
    private JPanel pnlDetail = new JPanel();
    private JPanel pnlControl = new JPanel();
    private IFXJButton btnOK = new IFXJButton();
    private IFXJButton btnCancel = new IFXJButton();
    private IFXJButton btnApply = new IFXJButton();
    private GridLayout lytDetail = new GridLayout();
    protected boolean isOK = false;

    // key, FieldSpec
    private HashMap fieldMap = new HashMap();

    /**
     * Shared validator instances that callers can pass to addField.
     */
    public NumberValidator numberValidator = new NumberValidator();
    public FloatValidator floatValidator = new FloatValidator();
    public DateValidator dateValidator = new DateValidator();
    public TimeValidator timeValidator = new TimeValidator();

    public DialogGeneralEdit(Dialog owner, String title, boolean modal, RS rs)
    {
        this(owner, title, modal, false, rs);
    }

    /**
     * With bApply set, an Apply button is added. Exceptions thrown while building the UI are
     * logged rather than thrown, which can leave the dialog partly built.
     */
    public DialogGeneralEdit(Dialog owner, String title, boolean modal, boolean bApply, RS rs)
    {
        super(owner, title, modal);
        try
        {
            this.rs = rs;
            jbInit(bApply);
            pack();
        }
        catch(Exception ex)
        {
            log.log(Level.WARNING, "Error in constructor 1", ex);
        }
    }

    public DialogGeneralEdit(Frame owner, String title, boolean modal, RS rs)
    {
        this(owner, title, modal, false, rs);
    }

    public DialogGeneralEdit(Frame owner, String title, boolean modal, boolean bApply, RS rs)
    {
        super(owner, title, modal);
        try
        {
            this.rs = rs;
            jbInit(bApply);
            pack();
        }
        catch(Exception ex)
        {
            log.log(Level.WARNING, "Error in constructor 2", ex);
        }
    }

    /**
     * Ownerless, untitled, non-modal dialog without an Apply button.
     */
    public DialogGeneralEdit(RS rs)
    {
        this((Frame)null, "", false, rs);
    }

    private void jbInit(boolean bApply) throws Exception
    {
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pnlMain.setLayout(lytMain);
        btnOK.setText(rs.t("OK"));
        btnOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnOK_actionPerformed(e);
            }
        });
        btnCancel.setText(rs.t("Cancel"));
        btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnCancel_actionPerformed(e);
            }
        });

        btnApply.setText(rs.t("Apply"));
        btnApply.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnApply_actionPerformed(e);
            }
        });

        pnlDetail.setLayout(lytDetail);
        this.getContentPane().add(pnlMain);
        pnlMain.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        pnlMain.add(pnlDetail, BorderLayout.CENTER);
        pnlMain.add(pnlControl, BorderLayout.SOUTH);
        pnlControl.add(btnOK, null);
        pnlControl.add(btnCancel, null);
        // Apply is placed on the panel only when requested, but the button object exists either
        // way, so the change listeners can still enable it.
        if (bApply)
        {
            pnlControl.add(btnApply, null);
        }
    }

    /**
     * Affects only fields added after the call, because addField decides the editor state and the
     * label type when it builds each row.
     */
    public void setBatchEdit(boolean batchEdit)
    {
        this.batchEdit = batchEdit;
    }

    /**
     * Same as the eight-argument form, with no custom Document for the text field.
     */
    public void addField(String key, String desc, Object fieldValue, List possibleValues,
                         boolean allowChange, boolean allowEmpty, Validator validator)
    {
        addField(key, desc, fieldValue, possibleValues, allowChange, allowEmpty, validator, null);
    }

    /**
     * Adds one row, and a duplicate key throws IllegalArgumentException before anything changes. A
     * non-null possibleValues gives a combo box; otherwise a Color value gets a color button and
     * any other value a text field showing its toString(), or empty text for null.
     */
    public void addField(String key, String desc, Object fieldValue, List possibleValues,
                         boolean allowChange, boolean allowEmpty, Validator validator, Document doc)
    {
        if (fieldMap.containsKey(key))
        {
            throw new IllegalArgumentException("Key already exists!");
        }

        FieldSpec spec = new FieldSpec(key, desc, fieldValue, possibleValues, allowChange, allowEmpty, validator);
        fieldMap.put(key, spec);
        // The grid grows by one row per field, so after the third field it is 3 rows by 2 columns,
        // with the label first and then the editor.
        lytDetail.setColumns(2);
        lytDetail.setRows(fieldMap.size());
        if (possibleValues == null)
        {
            if (fieldValue != null && fieldValue instanceof Color)
            {
                IFXJButton btnColor = new IFXJButton();
                btnColor.addActionListener(new java.awt.event.ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        btnColor_actionPerformed(e);
                    }
                });
                btnColor.setBackground((Color)fieldValue);
                spec.uiFieldValue = btnColor;
            }
            else
            {
                JTextField jTextField;
                if (doc == null)
                {
                    jTextField = new JTextField(fieldValue == null?"":fieldValue.toString());
                }
                else
                {
                    // With a supplied Document the initial text is inserted into that model, and
                    // the column count of 1 only sets a narrow preferred width.
                    jTextField = new JTextField(doc, fieldValue == null?"":fieldValue.toString(), 1);
                }
                // Any edit enables the Apply button through textChanged.
                jTextField.getDocument().addDocumentListener(this);
                spec.uiFieldValue = jTextField;
                ((JTextField)spec.uiFieldValue).setHorizontalAlignment(SwingConstants.LEADING);
            }
        }
        else
        {
            JComboBox cboField = new JComboBox(possibleValues.toArray());
            // Selection changes enable Apply through itemStateChanged.
            cboField.addItemListener(this);
            spec.uiFieldValue = cboField;
            if (fieldValue != null && fieldValue instanceof Color)
            {
                // A Color as the current value makes the list entries render through
                // ColorListCellRenderer.
                cboField.setRenderer(new ColorListCellRenderer());
            }

            // Preselects the entry equal to the old value; if the old value is not in the list,
            // the combo keeps its default selection, which is the first item for a non-empty list.
            int idx = possibleValues.indexOf(spec.fieldValue);
            if (idx != -1)
            {
                ((JComboBox)spec.uiFieldValue).setSelectedIndex(idx);
            }
        }

        // Batch mode starts every editor disabled until its check box is ticked, and read-only
        // fields stay disabled.
        if (batchEdit || !allowChange)
        {
            spec.uiFieldValue.setEnabled(false);
        }

        // The check box starts unticked, and its listener enables the editor and focuses it once
        // the box is ticked.
        if (batchEdit && allowChange)
        {
            spec.uiFieldLabel = new JCheckBox(desc, false);
            ((JCheckBox)spec.uiFieldLabel).setHorizontalAlignment(SwingConstants.RIGHT);
            ((JCheckBox)spec.uiFieldLabel).addItemListener(new CheckBoxItemListener((JCheckBox)spec.uiFieldLabel, spec.uiFieldValue));
        }
        else
        {
            spec.uiFieldLabel = new JLabel(desc, SwingConstants.RIGHT);
        }

        pnlDetail.add(spec.uiFieldLabel);
        pnlDetail.add(spec.uiFieldValue);
    }

    /**
     * Batch-style variant that turns batchEdit on for the whole dialog. Read-only fields show only
     * a centered label followed by a hidden placeholder. Changeable fields get a text field, so
     * fieldValue must be a String or null, and toggle sets whether the check box starts ticked
     * with the editor enabled.
     */
    public void addField(String key, String desc, Object fieldValue, List possibleValues,
                         boolean allowChange, boolean allowEmpty, Validator validator, boolean toggle)
    {
        if (fieldMap.containsKey(key))
        {
            throw new IllegalArgumentException("Key already exists!");
        }

        FieldSpec spec = new FieldSpec(key, desc, fieldValue, possibleValues, allowChange, allowEmpty, validator);
        fieldMap.put(key, spec);
        lytDetail.setColumns(2);
        lytDetail.setRows(fieldMap.size());

        // Turns batch mode on for the dialog, so isChange and checkAndStore read each changeable
        // field's check box from now on.
        batchEdit = true;
        // No editor is created for a read-only field, so uiFieldValue stays null; checkAndStore
        // and isChange both skip such fields before touching the editor.
        if (!allowChange)
        {
            spec.uiFieldLabel = new JLabel(desc, SwingConstants.CENTER);
            JLabel blank = new JLabel("");
            // The invisible blank fills the second grid cell so later rows stay aligned.
            blank.setVisible(false);
            pnlDetail.add(spec.uiFieldLabel);
            pnlDetail.add(blank);
        }
        else
        {
            JTextField jTextField = new JTextField((String)fieldValue);
            jTextField.getDocument().addDocumentListener(this);
            spec.uiFieldValue = jTextField;
            ((JTextField)spec.uiFieldValue).setHorizontalAlignment(SwingConstants.LEADING);

            if (toggle)
            {
                spec.uiFieldLabel = new JCheckBox(desc, true);
                ((JCheckBox)spec.uiFieldLabel).setHorizontalAlignment(SwingConstants.RIGHT);
                ((JCheckBox)spec.uiFieldLabel).addItemListener(new CheckBoxItemListener((JCheckBox)spec.uiFieldLabel, spec.uiFieldValue));
                jTextField.setEnabled(true);
            }
            else
            {
                spec.uiFieldLabel = new JCheckBox(desc, false);
                ((JCheckBox)spec.uiFieldLabel).setHorizontalAlignment(SwingConstants.RIGHT);
                ((JCheckBox)spec.uiFieldLabel).addItemListener(new CheckBoxItemListener((JCheckBox)spec.uiFieldLabel, spec.uiFieldValue));
                jTextField.setEnabled(false);
            }

            pnlDetail.add(spec.uiFieldLabel);
            pnlDetail.add(spec.uiFieldValue);
        }
    }

    /**
     * Keeps an editor's enabled state in step with its check box and moves focus into the editor
     * when the box is ticked.
     */
    private class CheckBoxItemListener implements ItemListener
    {
        private JCheckBox uiFieldLabel;
        private JComponent uiFieldValue;
        public CheckBoxItemListener(JCheckBox uiFieldLabel, JComponent uiFieldValue)
        {
            this.uiFieldLabel = uiFieldLabel;
            this.uiFieldValue = uiFieldValue;
        }

        public void itemStateChanged(ItemEvent e)
        {
            uiFieldValue.setEnabled(uiFieldLabel.isSelected());
            if (uiFieldLabel.isSelected())
            {
                uiFieldValue.requestFocus();
            }
        }
    }

    private final class FieldToggleListener
    implements ItemListener
    {
        private JCheckBox checkBox;
        private JComponent valueComponent;

        public FieldToggleListener(JCheckBox checkBox, JComponent valueComponent)
        {
            this.checkBox = checkBox;
            this.valueComponent = valueComponent;
        }

        public final void itemStateChanged(ItemEvent event)
        {
            valueComponent.setEnabled(this.checkBox.isSelected());
            if(this.checkBox.isSelected())
                valueComponent.requestFocus();
        }
    }

    /**
     * Dialog-level listeners: any combo selection or text edit re-enables Apply, which a
     * successful Apply disables.
     */
    public void itemStateChanged(ItemEvent e) {
        btnApply.setEnabled(true);
    }
    public void insertUpdate(DocumentEvent e) {
        textChanged(e);
    }
    public void removeUpdate(DocumentEvent e) {
        textChanged(e);
    }
    public void changedUpdate(DocumentEvent e) {
        textChanged(e);
    }

    private void textChanged(DocumentEvent e) {
        btnApply.setEnabled(true);
    }

    private void colorChanged() {
        btnApply.setEnabled(true);
    }

    /**
     * Returns the value stored by checkAndStore, or null if that field was never stored
     * (read-only, or unticked in batch mode); an unknown key throws NoSuchElementException.
     */
    public Object getNewValue(String key)
    {
        FieldSpec spec = (FieldSpec)fieldMap.get(key);
        if (spec == null)
        {
            throw new NoSuchElementException("Key(" + key + ") not found!");
        }

        return spec.newFieldValue;
    }

    /**
     * Same lookup as getNewValue but casts the result to String, so a Color from a color button
     * throws ClassCastException.
     */
    public String getNewString(String key)
    {
        FieldSpec spec = (FieldSpec)fieldMap.get(key);
        if (spec == null)
        {
            throw new NoSuchElementException("Key(" + key + ") not found!");
        }

        return (String)spec.newFieldValue;
    }

    /**
     * Read-only fields report no change, and in batch mode the answer is just whether the box is
     * ticked. Otherwise a null old value counts as changed, and any other old value is compared
     * with equals, so an Integer 5 against the text "5" counts as changed because text fields
     * store Strings. Call this only after OK or Apply has stored the values.
     */
    public boolean isChange(String key)
    {
        FieldSpec spec = (FieldSpec)fieldMap.get(key);
        if (spec == null)
        {
            throw new NoSuchElementException("Key(" + key + ") not found!");
        }

        if (!spec.allowChange)
        {
            return false;
        }

        if (batchEdit)
        {
            return ((JCheckBox)spec.uiFieldLabel).isSelected();
        }

        if (spec.fieldValue == null)
        {
            return true;
        }
        else
        {
            return !(spec.newFieldValue.equals(spec.fieldValue));
        }
    }

    /**
     * Walks the fields in HashMap order, so the first failure found need not be the top row. It
     * skips read-only fields and, in batch mode, unticked ones; it reads each editor and checks
     * mandatory fields and the validator. On the first failure it shows a warning, focuses that
     * editor and returns false, while values stored before the failure stay stored.
     */
    private boolean checkAndStore()
    {

        Iterator it = fieldMap.values().iterator();
        while (it.hasNext())
        {
            FieldSpec spec = (FieldSpec) it.next();
            if (!spec.allowChange || batchEdit && !((JCheckBox)spec.uiFieldLabel).isSelected())
            {
                continue;
            }
            else
            if (spec.uiFieldValue instanceof IFXJButton)
            {
                // Color buttons store their background color, which the chooser sets.
                spec.newFieldValue = ((IFXJButton)spec.uiFieldValue).getBackground();
            }
            else
            if (spec.uiFieldValue instanceof JTextField)
            {
                // Text is trimmed before the empty check and the validator, so input made only of
                // spaces counts as empty.
                spec.newFieldValue = ((JTextField)spec.uiFieldValue).getText().trim();
                if (!spec.allowEmpty && ((String)spec.newFieldValue).length() == 0)
                {
                    Object options[] = {rs.t("OK")};
                    JOptionPane.showOptionDialog(this,
                                                 rs.t("Please enter value for mandatory field"),
                                                 rs.t("Warning"),
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null, options, options[0]);
                    spec.uiFieldValue.requestFocus();
                    return false;
                }
            }
            else // JComboBox
            {
                // Index -1 means nothing is selected, and only then does a mandatory combo fail.
                if (!spec.allowEmpty && ((JComboBox)spec.uiFieldValue).getSelectedIndex() == -1)
                {
                    Object options[] = {rs.t("OK")};
                    JOptionPane.showOptionDialog(this,
                                                 rs.t("Please select value for mandatory field"),
                                                 rs.t("Warning"),
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null, options, options[0]);
                    spec.uiFieldValue.requestFocus();
                    return false;
                }

                spec.newFieldValue = ((JComboBox)spec.uiFieldValue).getSelectedItem();
            }

            // The validator sees the trimmed text, the chosen item or the Color, and returns null
            // to accept or a message to show.
            if (spec.validator != null)
            {
                String msg = spec.validator.validate(spec.key, spec.newFieldValue);
                if (msg != null)
                {
                    Object options[] = {rs.t("OK")};
                    JOptionPane.showOptionDialog(this,
                                                 msg,
                                                 rs.t("Warning"),
                                                 JOptionPane.YES_NO_OPTION,
                                                 JOptionPane.WARNING_MESSAGE,
                                                 null, options, options[0]);
                    spec.uiFieldValue.requestFocus();
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public boolean isApplied()
    {
        return applied;
    }

    /**
     * Apply stores and validates the same way OK does, then disables itself and closes the dialog
     * with applied set.
     */
    private void btnApply_actionPerformed(ActionEvent e)
    {
        if (!checkAndStore())
        {
            return;
        }
        btnApply.setEnabled(false);
        doApply();
    }

    private void btnCancel_actionPerformed(ActionEvent e)
    {
        doCancel();
    }

    private void btnOK_actionPerformed(ActionEvent e)
    {
        if (!checkAndStore())
        {
            return;
        }
        doOK();
    }

    /**
     * doApply, doCancel and doOK only set the flags and dispose, so code that calls them directly
     * bypasses checkAndStore.
     */
    public void doApply()
    {
        applied = true;
        cancelled = false;
        dispose();
    }

    public void doCancel()
    {
        applied = false;
        cancelled = true;
        dispose();
    }

    public void doOK()
    {
        applied = false;
        cancelled = false;
        dispose();
    }

    /**
     * Moves focus to the field's editor; an unknown key throws NoSuchElementException.
     */
    public void requestFocus(String key)
    {
        FieldSpec spec = (FieldSpec)fieldMap.get(key);
        if (spec == null)
        {
            throw new NoSuchElementException("Key(" + key + ") not found!");
        }

        spec.requestFocus();
    }

    /**
     * Opens a modal color chooser for the clicked color button, whose background holds the field's
     * current color.
     */
    public void btnColor_actionPerformed(ActionEvent e)
    {
        if (e.getSource() instanceof IFXJButton)
        {
            final IFXJButton btnColor = (IFXJButton)e.getSource();
            final JColorChooser tcc = new JColorChooser();
            tcc.setColor(btnColor.getBackground());

            // Applies the language-specific font to every component inside the chooser.
            ArrayList cList = Helper.getComponentList(tcc);
            for (int i=cList.size();i-->0;)
            {
                ((Component)cList.get(i)).setFont(PanelConst.getFont(rs.getLangCode()));
            }

            try {
                // Removes the chooser panels at indexes 1 and 2 of the original array and passes
                // panel 0 to Helper.setChildLabelText with the translated title; any failure is
                // logged and the chooser still opens.
                AbstractColorChooserPanel pnlacc[] = tcc.getChooserPanels();
                tcc.removeChooserPanel(pnlacc[1]);
                tcc.removeChooserPanel(pnlacc[2]);
                Helper.setChildLabelText(pnlacc[0], rs.t("Choose Color"));
            }
            catch(Exception ex) {
                log.log(Level.WARNING, "Err in btnColor_actionPerformed 1", ex);
            }

            try {
                // Installs a custom preview with a titled border; a failure is logged and the
                // default preview stays.
                tcc.setPreviewPanel(new PreviewPanel(tcc, rs.t("Choose Color")));
                ((JPanel)tcc.getPreviewPanel().getParent()).setBorder(new TitledBorder(rs.t("View")));
            }
            catch(Exception ex) {
                log.log(Level.WARNING, "Err in btnColor_actionPerformed 2", ex);
            }


            final IFXJButton btnOK = new IFXJButton(rs.t("OK"));
            JPanel pnl = new JPanel();
            pnl.setLayout(new BorderLayout());
            pnl.add(tcc, BorderLayout.CENTER);
            pnl.add(btnOK, BorderLayout.SOUTH);
            final JDialog dlg = Helper.createDialog(rs.t("Choose Color"), pnl, Helper.findParentFrame(this), true);
            btnOK.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Only a different color updates the button and enables Apply, and the chooser
                    // dialog closes either way.
                    if (!btnColor.getBackground().equals(tcc.getColor()))
                    {
                        btnColor.setBackground(tcc.getColor());
                        colorChanged();
                    }
                    dlg.dispose();
                }
            });

            Helper.show(pnlMain, dlg, true);
        }
    }
}
