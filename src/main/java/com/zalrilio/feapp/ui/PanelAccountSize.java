/*
 * Builds and drives the per-account part of an order ticket. For each client it holds a lot size
 * field, an allocation coefficient field and read-only contract size and margin fields, kept in
 * maps keyed by client code. The caller constructs the panel, calls init with the client list, may
 * switch to single-client mode with setLimitOpenClientComboBox, then calls initGUI to lay the
 * fields out: either a grid with one row per client, or absolute bounds with one column per client
 * for a vertical non-agent ticket. setMarketCode, setOrderSize, setOrderText and combo selection
 * recompute the margin text from the entered size through FXCalcManager, and getOrderSize and
 * getCoeff hand back a positive value or a negative status code.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.FXCalcManager;
import com.zalrilio.feapp.ui.util.JFXComboBox;
import com.zalrilio.feapp.ui.util.LotSpinField;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.util.ComboBoxModelList;
import com.zalrilio.feapp.util.DocumentSizeFilter;
import com.zalrilio.feapp.util.GridLayout2;
import com.zalrilio.feapp.util.Helper;
import com.zalrilio.model.FXClient;
import com.zalrilio.model.FXRowSet;
import com.zalrilio.model.servermodel.FXClientEx;
import com.zalrilio.model.servermodel.FXClientProductParamEx;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The panel itself uses a horizontal BoxLayout and holds the inner panel that carries the labels
 * and fields; both are emptied and rebuilt on every layout call.
 */
public class PanelAccountSize
        extends JPanel {
    private Logger logger = Logger.getLogger("PanelAccountSize");
    /**
     * Set by init and read by every layout and status method; its size is also the count that
     * countEmptySizes must reach for the all-empty case.
     */
    private ArrayList clients;
    /**
     * One lot size field per client code, created in init and re-added by each layout call, so
     * values typed before a relayout are kept.
     */
    private HashMap lotSpinFields = new HashMap();
    /**
     * The coefficient, contract size and margin maps use the same client-code keys as
     * lotSpinFields and are filled in the same init loop.
     */
    private HashMap coeffFields = new HashMap();
    private HashMap contractSizeFields = new HashMap();
    private HashMap marginFields = new HashMap();
    private ControlManager controlManager;
    private JPanel panel;
    private JLabel accountLabel;
    private JLabel sizeLabel;
    private JLabel allocationLabel;
    private JLabel contractSizeLabel;
    private JLabel marginRequirementLabel;
    private JLabel accountNameLabel;
    /**
     * Stays 0 until setMarketCode runs, and initGUI reads it for each client's product parameters,
     * so calling setMarketCode first gives the layout real contract sizes.
     */
    private int marketCode;
    private JFXComboBox clientComboBox;
    private ComboBoxModelList comboBoxModel;
    /**
     * This field and the other single* fields stand in for the per-client maps when
     * limitOpenClientComboBox is true; the getters and setters below switch to them in that mode.
     */
    private LotSpinField singleSizeField;
    private JTextField singleContractSizeField;
    private JTextField singleMarginField;
    private JTextField singleCoeffField;
    private JLabel singleAccountNameLabel;
    /**
     * Filled only by initVerticalGUI with one list per client of the components it placed for that
     * client; the list leaves out the client code label.
     */
    private ArrayList verticalLists;
    /**
     * The show flags and showClientName are overwritten from function control settings in the
     * first constructor, so these initial values do not take effect.
     */
    private boolean showContractSize = true;
    private boolean showMargin = true;
    private boolean showClientName = false;
    /**
     * Selects single-client mode, where a combo box picks one client; initGUI and the accessors
     * branch on it, so it must be set before initGUI.
     */
    private boolean limitOpenClientComboBox = false;
    /**
     * Set only by the five-argument constructor; together with the agent check it decides whether
     * initGUI hands off to initVerticalGUI.
     */
    private boolean verticalLayout = false;
    /**
     * Default geometry for the vertical layout: each cell is columnWidth wide and rowHeight tall,
     * inset by horizontalMargin on the right and verticalPadding at top and bottom.
     */
    private int columnWidth = 140;
    private int rowHeight = 25;
    private int horizontalMargin = 4;
    private int verticalPadding = 2;

    /**
     * Reads the display switches and builds the header labels with translated text; no per-client
     * fields exist until init runs. The client name column needs the setting to be on, the user to
     * be an agent and not CS.
     */
    public PanelAccountSize(ControlManager controlManager, RS resourceStrings) {
        this.controlManager = controlManager;
        this.showContractSize = controlManager.getFunctionCtrl().getBoolean("isMarketTicketContractSizeShow");
        this.showMargin = controlManager.getFunctionCtrl().getBoolean("isMarketTicketMarginRequirementShow");
        this.showClientName = controlManager.getFunctionCtrl().getBoolean("showClientNameInOrderTicketAgentMode") && controlManager.isAgent() && !controlManager.isCS();
        this.panel = new JPanel();
        JPanel jPanel1 = new JPanel();
        this.accountLabel = new JLabel(resourceStrings.t("Account"));
        this.accountNameLabel = new JLabel(resourceStrings.t("Account Name"));
        JLabel jLabel2 = new JLabel();
        this.sizeLabel = new JLabel(resourceStrings.t("Size"));
        this.allocationLabel = new JLabel(resourceStrings.t("Allocation"));
        this.contractSizeLabel = new JLabel(resourceStrings.t("Contract Size"));
        this.marginRequirementLabel = new JLabel(resourceStrings.t("Margin Requirement"));
    }

    /**
     * Stores the vertical layout geometry after the base constructor runs; these values must be
     * set before init, because init sizes the contract size fields from them.
     */
    public PanelAccountSize(ControlManager controlManager, RS resourceStrings, boolean verticalLayout, int columnWidth, int rowHeight) {
        this(controlManager, resourceStrings);
        this.verticalLayout = verticalLayout;
        this.columnWidth = columnWidth;
        this.rowHeight = rowHeight;
    }

    /**
     * Creates one lot size, coefficient, contract size and margin field per client, then the
     * client combo box and the shared single-client fields. The marketCode, type and deliveryDate
     * arguments are not read here. Any exception is logged and swallowed, which can leave the maps
     * partly filled.
     */
    public void init(ArrayList clients, String marketCode, String type, String deliveryDate) {
        try {
            this.clients = clients;
            // Read once and kept final so the anonymous key listeners below can use it.
            final int mxLogSize = controlManager.getFunctionCtrl().getInt("allowedLogSize");
            for (int i = 0; i < this.clients.size(); i++) {
                FXClient client = (FXClient) this.clients.get(i);
                client.getClientCode();
                LotSpinField lotSize = new LotSpinField();
                lotSize.setPreferredSize(new Dimension(70, 25));

                // Keyed by client code, so a second client with the same code replaces the first
                // one's field in this and the other maps.
                lotSpinFields.put(client.getClientCode(), lotSize);

                JTextField coeff = new JTextField();
                // Each key press goes to the helper with a filter built from allowedLogSize in INT
                // mode; an error there is logged so typing is not interrupted.
                coeff.addKeyListener(new KeyListener() {
                    public final void keyTyped(KeyEvent e) {
                    }

                    public final void keyPressed(KeyEvent keyEvent) {
                        try {
                            Helper.textFieldKeyPressedSizeRetristion(keyEvent, new DocumentSizeFilter(mxLogSize, "INT"));
                        } catch (Throwable t) {
                            logger.log(Level.WARNING, "err when keyPressed in coeff", t);
                        }
                    }

                    public final void keyReleased(KeyEvent e) {
                    }
                });
                coeff.setMaximumSize(PanelConst.txtFieldDimension);
                this.coeffFields.put(client.getClientCode(), coeff);

                JTextField contractSize = new JTextField();
                // Uses the same test that makes initGUI choose the vertical build. With the
                // default 140 by 25 geometry the preferred size is 93 by 12 (140 * 2 / 3 and 25 /
                // 2 in integer math).
                if (verticalLayout && !controlManager.isAgent()) {
                    contractSize.setPreferredSize(new Dimension(columnWidth * 2 / 3, rowHeight / 2));
                }
                contractSize.setMaximumSize(PanelConst.txtFieldDimension);
                // When shown, the contract size is read-only because the code fills it from
                // product parameters; otherwise the field is hidden but still kept in the map, so
                // later lookups by client code still find it.
                if (this.showContractSize) {
                    contractSize.setEditable(false);
                } else {
                    contractSize.setVisible(false);
                }

                this.contractSizeFields.put(client.getClientCode(), contractSize);

                JTextField marginRequirement = new JTextField();
                marginRequirement.setMaximumSize(PanelConst.txtFieldDimension);
                if (this.showMargin) {
                    marginRequirement.setEditable(false);
                } else {
                    marginRequirement.setVisible(false);
                }

                this.marginFields.put(client.getClientCode(), marginRequirement);
            }

            // The combo box shares the client list with the maps, so the entries it offers match
            // the per-client fields built above.
            this.comboBoxModel = new ComboBoxModelList();
            this.comboBoxModel.setData(this.clients);
            this.clientComboBox = new JFXComboBox(this.comboBoxModel);
            // Selecting a client refreshes the single-client fields through onClientSelected.
            this.clientComboBox.addActionListener(new ActionListener() {
                public final void actionPerformed(ActionEvent e) {
                    onClientSelected(e);
                }
            });

            // The shared single-client fields are built after the combo box listener is attached,
            // which is why onClientSelected checks them for null.
            this.singleSizeField = new LotSpinField();
            this.singleContractSizeField = new JTextField();
            this.singleContractSizeField.setEditable(false);
            this.singleMarginField = new JTextField();
            this.singleMarginField.setEditable(false);
            this.singleCoeffField = new JTextField();
            this.singleCoeffField.setEditable(false);

            // Unlike the per-client listener, this one reads allowedLogSize again on every key
            // press.
            this.singleCoeffField.addKeyListener(new KeyListener() {
                public final void keyTyped(KeyEvent e) {
                }

                public final void keyPressed(KeyEvent keyEvent) {
                    try {
                        Helper.textFieldKeyPressedSizeRetristion(keyEvent, new DocumentSizeFilter(controlManager.getFunctionCtrl().getInt("allowedLogSize"), "INT"));
                    } catch (Throwable t) {
                        logger.log(Level.WARNING, "err when keyPressed in coeff", t);
                    }
                }

                public final void keyReleased(KeyEvent e) {
                }
            });

        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Err in init", ex);
        }
    }

    /**
     * Takes effect at the next initGUI or initVerticalGUI call and changes which fields the
     * getters and setters below use.
     */
    public void setLimitOpenClientComboBox(boolean limitOpenClientComboBox) {
        this.limitOpenClientComboBox = limitOpenClientComboBox;
    }

    /**
     * Builds the grid layout unless the panel is vertical and the user is not an agent, in which
     * case initVerticalGUI does the work. Requires init to have run, and casts each client to
     * FXClientEx.
     */
    public void initGUI(boolean useCoeff) {
        if (verticalLayout && !controlManager.isAgent()) {
            initVerticalGUI(useCoeff);
            return;
        }

        try {
            // Both containers are emptied first so repeated calls rebuild the layout rather than
            // adding a second copy.
            this.removeAll();
            this.panel.removeAll();
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            // One header row plus one row per client, or a single data row in combo box mode. For
            // example, 3 clients with useCoeff true and showClientName false give a 4-row grid
            // with 3 + 1 + 0 = 4 columns.
            int rows = ((!this.limitOpenClientComboBox) ? this.clients.size() : 1) + 1;
            int add = (useCoeff ? 1 : 0);
            int acc = (this.showClientName ? 1 : 0);
            this.panel.setLayout(new GridLayout2(rows, 3 + add + acc, 5, 5));
            this.panel.add(this.accountLabel);

            if (this.showClientName) {
                this.panel.add(this.accountNameLabel);
            }

            this.panel.add(this.sizeLabel);

            if (this.showContractSize) {
                this.panel.add(this.contractSizeLabel);
            } else {
                this.contractSizeLabel.setVisible(false);
            }
            if (this.showMargin) {
                this.panel.add(this.marginRequirementLabel);
            } else {
                this.marginRequirementLabel.setVisible(false);
            }

            // The allocation header is added in every case and only hidden when coefficients are
            // off.
            this.panel.add(this.allocationLabel);
            if (!useCoeff) {
                this.allocationLabel.setVisible(false);
            }

            if (!this.limitOpenClientComboBox) {
                for (int i = 0; i < this.clients.size(); i++) {
                    FXClientEx client = (FXClientEx) this.clients.get(i);

                    // Each client row starts with its client code as plain text, in the same order
                    // as the clients list.
                    JLabel label = new JLabel(client.getClientCode());
                    this.panel.add(label);

                    if (this.showClientName) {
                        // The name is the row set's first and last name joined by a space; if
                        // either lookup fails, or one returns null so concat throws, the error is
                        // logged and the label is empty.
                        String clientName = "";
                        FXRowSet rs = client.getFXRowSet();

                        try {
                            clientName = "".concat(rs.getString("sFirstName")).concat(" ").concat(rs.getString("sLastName"));
                        } catch (Throwable ex1) {
                            this.logger.log(Level.WARNING, "Err in cbbClientSelection_actionPerformed - get client name", ex1);
                        }

                        JLabel accountName = new JLabel(clientName);
                        this.panel.add(accountName);
                    }

                    LotSpinField lotSpinField = (LotSpinField) lotSpinFields.get(client.getClientCode());
                    this.panel.add(lotSpinField);

                    JTextField contractSizeField = (JTextField) contractSizeFields.get(client.getClientCode());

                    // The contract size text comes from the product parameters for this client and
                    // the stored market code; when none are found the field keeps its earlier
                    // text.
                    FXClientProductParamEx tradingParam = controlManager.getProductParam(client.getClientCode(), this.marketCode);
                    if (tradingParam != null) {
                        contractSizeField.setText(tradingParam == null ? "" : String.valueOf(tradingParam.getContractSize()));
                    }
                    if (this.showContractSize) {
                        this.panel.add(contractSizeField);
                    } else {
                        contractSizeField.setVisible(false);
                    }
                    JTextField marginField = (JTextField) marginFields.get(client.getClientCode());
                    if (this.showMargin) {
                        this.panel.add(marginField);
                    } else {
                        marginField.setVisible(false);
                    }
                    // The coefficient field is added even when useCoeff is false, and is hidden in
                    // that case.
                    JTextField coeffField = (JTextField) coeffFields.get(client.getClientCode());
                    this.panel.add(coeffField);
                    if (!useCoeff) {
                        coeffField.setVisible(false);
                    }
                }
            } else {
                // With an empty client list, only the header row is shown in combo box mode.
                if (this.clients.size() > 0) {
                    this.panel.add(this.clientComboBox);
                    // Makes the first client the current selection, which the client name lookup
                    // just below and getSelectedClient read from the model.
                    this.clientComboBox.setSelectedIndex(0);
                    this.panel.add(this.clientComboBox);

                    if (this.showClientName) {
                        FXClientEx selectedClient = (FXClientEx) this.comboBoxModel.getSelectedItem();
                        String clientName = "";
                        FXRowSet rs = selectedClient.getFXRowSet();
                        try {
                            clientName = "".concat(rs.getString("sFirstName")).concat(" ").concat(rs.getString("sLastName"));
                        } catch (Throwable ex1) {
                            this.logger.log(Level.WARNING, "Err in cbbClientSelection_actionPerformed - get client name", ex1);
                        }
                        this.singleAccountNameLabel = new JLabel(clientName);
                        this.panel.add(this.singleAccountNameLabel);
                    }

                    this.panel.add(this.singleSizeField);
                    if (this.showContractSize) {
                        this.panel.add(this.singleContractSizeField);
                    } else {
                        this.singleContractSizeField.setVisible(false);
                    }
                    if (this.showMargin) {
                        this.panel.add(this.singleMarginField);
                    } else {
                        this.singleMarginField.setVisible(false);
                    }
                    this.panel.add(this.singleCoeffField);
                    if (!useCoeff) {
                        this.singleCoeffField.setVisible(false);
                    }
                }
            }

            // The glue after the inner panel takes up the spare width, keeping the grid at the
            // left.
            this.add(this.panel);
            this.add(Box.createHorizontalGlue());

            // Coefficient fields in the maps are left read-only after every layout; a caller must
            // call setCoeffTxtEditable(true) afterwards to allow typing.
            setCoeffTxtEditable(false);

            validate();

            repaint();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Err in init GUI", e);
        }
    }

    /**
     * Places every component by hand: column 0 holds the header labels and client i sits in column
     * i + 1, one component per row of rowHeight. Requires init to have run and casts each client
     * to FXClientEx.
     */
    public void initVerticalGUI(boolean useCoeff) {
        try {
            this.removeAll();
            this.panel.removeAll();
            this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            int row = 0;

            // With no layout manager, each component is shown only where setBounds puts it. With
            // the defaults, the label on row 2 sits at y = 2 * 25 + 2 = 52, 136 wide and 21 tall.
            this.panel.setLayout(null);
            this.panel.add(this.accountLabel);
            this.accountLabel.setBounds(0, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
            row++;

            if (this.showClientName) {
                this.panel.add(this.accountNameLabel);
                this.accountNameLabel.setBounds(0, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                row++;
            }

            this.panel.add(this.sizeLabel);
            this.sizeLabel.setBounds(0, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
            row++;

            if (this.showContractSize) {
                this.panel.add(this.contractSizeLabel);
                this.contractSizeLabel.setBounds(0, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                row++;
            } else {
                this.contractSizeLabel.setVisible(false);
            }

            if (this.showMargin) {
                this.panel.add(this.marginRequirementLabel);
                this.marginRequirementLabel.setBounds(0, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                row++;
            } else {
                this.marginRequirementLabel.setVisible(false);
            }

            // The allocation label takes the current row without advancing it, since it is the
            // last header; each client's coefficient field lands on the same row.
            this.panel.add(this.allocationLabel);
            this.allocationLabel.setBounds(0, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
            if (!useCoeff) {
                this.allocationLabel.setVisible(false);
            }

            if (!this.limitOpenClientComboBox) {
                // A new list of per-client component lists replaces the previous one on every
                // call.
                this.verticalLists = new ArrayList();
                for (int i = 0; i < this.clients.size(); i++) {
                    ArrayList list = new ArrayList();
                    // The row counter restarts for each client so its column lines up with the
                    // header labels; client i is placed at x = (i + 1) * columnWidth, e.g. x = 280
                    // for the second client with defaults.
                    row = 0;

                    FXClientEx client = (FXClientEx) this.clients.get(i);

                    JLabel label = new JLabel(client.getClientCode());
                    this.panel.add(label);
                    label.setBounds((i + 1) * columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                    row++;

                    if (this.showClientName) {
                        String clientName = "";
                        FXRowSet rs = client.getFXRowSet();

                        try {
                            clientName = "".concat(rs.getString("sFirstName")).concat(" ").concat(rs.getString("sLastName"));
                        } catch (Throwable ex1) {
                            this.logger.log(Level.WARNING, "Err in cbbClientSelection_actionPerformed - get client name", ex1);
                        }

                        JLabel accountName = new JLabel(clientName);
                        list.add(accountName);
                        this.panel.add(accountName);
                        accountName.setBounds((i + 1) * columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                        row++;
                    }

                    LotSpinField lotSpinField = (LotSpinField) lotSpinFields.get(client.getClientCode());
                    list.add(lotSpinField);
                    this.panel.add(lotSpinField);
                    lotSpinField.setBounds((i + 1) * columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                    row++;

                    JTextField contractSizeField = (JTextField) this.contractSizeFields.get(client.getClientCode());

                    FXClientProductParamEx tradingParam = controlManager.getProductParam(client.getClientCode(), this.marketCode);
                    // When the product parameters are found the field shows the bare contract
                    // size, which setMarketCode later parses as an integer; when none are found it
                    // shows the placeholder total text.
                    if (tradingParam != null) {
                        contractSizeField.setText(tradingParam == null ? "" : String.valueOf(tradingParam.getContractSize()));
                    } else {
                        contractSizeField.setText("x 0 = 0");
                    }

                    if (this.showContractSize) {
                        list.add(contractSizeField);
                        this.panel.add(contractSizeField);
                        contractSizeField.setBounds((i + 1) * columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                        row++;
                    } else {
                        contractSizeField.setVisible(false);
                    }

                    JTextField marginField = (JTextField) this.marginFields.get(client.getClientCode());
                    if (this.showMargin) {
                        list.add(marginField);
                        this.panel.add(marginField);
                        marginField.setBounds((i + 1) * columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                        row++;
                    } else {
                        marginField.setVisible(false);
                    }

                    JTextField coeffField = (JTextField) this.coeffFields.get(client.getClientCode());
                    list.add(coeffField);
                    this.panel.add(coeffField);
                    coeffField.setBounds((i + 1) * columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);

                    if (!useCoeff) {
                        coeffField.setVisible(false);
                    }

                    // The list holds the name label when shown, the lot field, the contract size
                    // and margin fields when shown, and the coefficient field.
                    this.verticalLists.add(list);
                }
            } else {
                if (this.clients.size() > 0) {
                    // The single set of fields fills column 1 at x = columnWidth, below the combo
                    // box.
                    row = 0;
                    this.panel.add(this.clientComboBox);
                    this.clientComboBox.setSelectedIndex(0);
                    this.clientComboBox.setBounds(columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                    row++;

                    if (this.showClientName) {
                        FXClientEx selectedClient = (FXClientEx) this.comboBoxModel.getSelectedItem();
                        String clientName = "";
                        FXRowSet rs = selectedClient.getFXRowSet();
                        try {
                            clientName = "".concat(rs.getString("sFirstName")).concat(" ").concat(rs.getString("sLastName"));
                        } catch (Throwable ex1) {
                            this.logger.log(Level.WARNING, "Err in cbbClientSelection_actionPerformed - get client name", ex1);
                        }
                        this.singleAccountNameLabel = new JLabel(clientName);
                        this.panel.add(this.singleAccountNameLabel);
                        this.singleAccountNameLabel.setBounds(columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                        row++;
                    }

                    this.panel.add(this.singleSizeField);
                    this.singleSizeField.setBounds(columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                    row++;
                    if (this.showContractSize) {
                        this.panel.add(this.singleContractSizeField);
                        this.singleContractSizeField.setBounds(columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                        row++;
                    } else {
                        this.singleContractSizeField.setVisible(false);
                    }
                    if (this.showMargin) {
                        this.panel.add(this.singleMarginField);
                        this.singleMarginField.setBounds(columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                        row++;
                    } else {
                        this.singleMarginField.setVisible(false);
                    }
                    this.panel.add(this.singleCoeffField);
                    this.singleCoeffField.setBounds(columnWidth, row * rowHeight + verticalPadding, columnWidth - horizontalMargin, rowHeight - 2 * verticalPadding);
                    if (!useCoeff) {
                        this.singleCoeffField.setVisible(false);
                    }
                }
            }

            this.add(this.panel);

            setCoeffTxtEditable(false);

            validate();

            repaint();
        } catch (Exception e) {
            this.logger.log(Level.WARNING, "Err in init GUI", e);
        }
    }

    /**
     * Stores the market code and refreshes contract size, margin and lot settings for the shown
     * clients. In combo box mode only the selected client is refreshed and its size resets to the
     * field's minimum; otherwise each client's typed size is kept.
     */
    public void setMarketCode(int marketCode) {
        this.marketCode = marketCode;

        if (this.limitOpenClientComboBox) {
            FXClient selectedClient = (FXClient) this.clientComboBox.getSelectedItem();

            FXClientProductParamEx productParam = controlManager.getProductParam(selectedClient.getClientCode(), this.marketCode);
            // A client with no product parameters for this market gets an empty contract size.
            this.singleContractSizeField.setText(productParam == null ? "" : String.valueOf(productParam.getContractSize()));
            this.singleSizeField.setConfig(controlManager, selectedClient.getClientCode(), this.marketCode, null);
            this.singleSizeField.setValue(this.singleSizeField.getMinimum());
            try {
                // The margin is computed after setConfig, so it uses the size as reset for the
                // new market.
                BigDecimal[] bigDecimals = FXCalcManager.getMarginByContractValue(this.marketCode, new BigDecimal(this.singleSizeField.getValue()), 0, null, productParam, controlManager.getBranchSetting(), controlManager.getBranchCurrency(), controlManager.getQSManager().getStreamProductTradingList(), false);
                String result = Helper.formatPrice(bigDecimals[0], controlManager.getBranchCurrency().getCalcDecimal());
                // The text is only replaced when it differs, which avoids firing document events
                // for an unchanged value.
                if (!this.singleMarginField.getText().equals(result)) {
                    this.singleMarginField.setText(result);
                }
            } catch (Throwable e) {
                this.singleMarginField.setText("");
            }
        } else {
            // The grid and vertical layouts share this loop; only the contract size text format
            // differs between them.
            for (int i = 0; i < this.clients.size(); i++) {
                FXClient client = (FXClient) this.clients.get(i);

                FXClientProductParamEx productParam = controlManager.getProductParam(client.getClientCode(), this.marketCode);
                JTextField contractSizeField = (JTextField) this.contractSizeFields.get(client.getClientCode());

                contractSizeField.setText(productParam == null ? "" : String.valueOf(productParam.getContractSize()));
                JTextField marginField = (JTextField) this.marginFields.get(client.getClientCode());
                LotSpinField lotSpinField = (LotSpinField) this.lotSpinFields.get(client.getClientCode());
                try {
                    // An empty or non-numeric size makes the BigDecimal constructor throw, which
                    // lands in the catch and clears the margin.
                    BigDecimal aggSize = new BigDecimal(lotSpinField.getValue());
                    BigDecimal[] bigDecimals = FXCalcManager.getMarginByContractValue(this.marketCode, aggSize, 0, null, productParam, controlManager.getBranchSetting(), controlManager.getBranchCurrency(), controlManager.getQSManager().getStreamProductTradingList(), false);
                    String result = Helper.formatPrice(bigDecimals[0], controlManager.getBranchCurrency().getCalcDecimal());
                    if (!marginField.getText().equals(result)) {
                        marginField.setText(result);
                    }
                    if (verticalLayout) {
                        // Parses the bare contract size written a few lines up and rewrites it as
                        // the total. With size 2 and contract size 100000 the field reads "x
                        // 100000 = 200000"; an empty contract size fails to parse and clears the
                        // margin instead.
                        int cszValue = Integer.valueOf(contractSizeField.getText()).intValue();
                        contractSizeField.setText("x " + cszValue + " = " + aggSize.multiply(new BigDecimal(cszValue)));
                    }
                } catch (Throwable e) {
                    marginField.setText("");
                }

                // The typed value is saved before setConfig and restored afterwards, so switching
                // market keeps the size the user entered.
                String value = lotSpinField.getValue();
                lotSpinField.setConfig(controlManager, client.getClientCode(), this.marketCode, null);
                lotSpinField.setValue(value);
            }
        }
    }

    /**
     * Counts per-client lot fields whose text is null or empty, covering both JTextField and
     * LotSpinField values; the shared single-client field is not in the map and is not counted.
     */
    private int countEmptySizes() {
        Object[] fields = lotSpinFields.values().toArray();
        int emptySizeCount = 0;
        String value = null;

        for (int i = fields.length - 1; i >= 0; i--) {
            if (fields[i] instanceof JTextField) {
                value = ( (JTextField) fields[i]).getText();
            } else if (fields[i] instanceof LotSpinField) {
                value = ( (LotSpinField) fields[i]).getValue();
            }
            if (value == null || value.length() == 0) {
                emptySizeCount++;
            }
        }
        return emptySizeCount;
    }

    /**
     * Returns the parsed size when it is above zero. Non-positive results become status codes: -1
     * only when every per-client size is empty, -2 and -3 passed on from the helper unchanged, 0
     * otherwise, and -10 when no field exists for the client code.
     */
    public BigDecimal getOrderSize(String clientCode) {
        LotSpinField lotSpinField;
        if (this.limitOpenClientComboBox) {
            lotSpinField = this.singleSizeField;
        } else {
            lotSpinField = (LotSpinField) this.lotSpinFields.get(clientCode);
        }

        BigDecimal result = new BigDecimal(-1);

        if (lotSpinField != null) {
            result = Helper.getNonNegativeBigDecimalSize(lotSpinField.getValue());
            if (result.compareTo(BigDecimal.ZERO) > 0) {
                return result;
            } else {
                // -1 is only passed on when every size field is empty
                if (result.compareTo(new BigDecimal(-1)) == 0 && countEmptySizes() == clients.size()) {
                    return new BigDecimal(-1);
                }

                if (result.compareTo(new BigDecimal(-2)) == 0) {
                    return new BigDecimal(-2);
                }

                if (result.compareTo(new BigDecimal(-3)) == 0) {
                    return new BigDecimal(-3);
                }
                return BigDecimal.ZERO;
            }
        }
        // Reached only when no lot field is mapped to the given client code in per-client mode.
        return new BigDecimal( -10);
    }

    /**
     * Writes the size and recomputes the margin for that client; in vertical layout the contract
     * size total is then rebuilt by refreshContractSize. A parse or calculation failure clears the
     * margin field.
     */
    public void setOrderSize(String clientCode, BigDecimal aggSize) {
        LotSpinField lotSpinField;
        if (this.limitOpenClientComboBox) {
            lotSpinField = this.singleSizeField;
        } else {
            lotSpinField = (LotSpinField) this.lotSpinFields.get(clientCode);
        }
        // The margin below is computed from the field's value after setValue, so it reflects
        // whatever text the field actually accepted.
        lotSpinField.setValue(String.valueOf(aggSize));

        FXClientProductParamEx productParam = controlManager.getProductParam(clientCode, this.marketCode);
        try {
            JTextField marginField = this.limitOpenClientComboBox ? this.singleMarginField : (JTextField) this.marginFields.get(clientCode);
            BigDecimal orderSize = new BigDecimal(lotSpinField.getValue());
            BigDecimal[] amount = FXCalcManager.getMarginByContractValue(this.marketCode, orderSize, 0, null, productParam, controlManager.getBranchSetting(), controlManager.getBranchCurrency(), controlManager.getQSManager().getStreamProductTradingList(), false);
            String amtString = Helper.formatPrice(amount[0], controlManager.getBranchCurrency().getCalcDecimal());
            if (!marginField.getText().equals(amtString)) {
                marginField.setText(amtString);
            }
            // The grid layout shows a bare contract size, so it needs no total refresh.
            if (!verticalLayout) {
                return;
            }

            refreshContractSize(clientCode, this.marketCode);
        } catch (Throwable e) {
            JTextField marginField = this.limitOpenClientComboBox ? this.singleMarginField : (JTextField) this.marginFields.get(clientCode);
            marginField.setText("");
        }
    }

    /**
     * Same as setOrderSize but takes raw text and leaves the contract size field untouched in
     * every layout.
     */
    public void setOrderText(String clientCode, String value) {
        LotSpinField lotSpinField;
        if (this.limitOpenClientComboBox) {
            lotSpinField = this.singleSizeField;
        } else {
            lotSpinField = (LotSpinField) this.lotSpinFields.get(clientCode);
        }
        lotSpinField.setValue(value);

        FXClientProductParamEx productParam = controlManager.getProductParam(clientCode, this.marketCode);
        try {
            JTextField marginField = this.limitOpenClientComboBox ? this.singleMarginField : (JTextField) this.marginFields.get(clientCode);
            BigDecimal orderSize = new BigDecimal(lotSpinField.getValue());
            BigDecimal[] amount = FXCalcManager.getMarginByContractValue(this.marketCode, orderSize, 0, null, productParam, controlManager.getBranchSetting(), controlManager.getBranchCurrency(), controlManager.getQSManager().getStreamProductTradingList(), false);
            String amtString = Helper.formatPrice(amount[0], controlManager.getBranchCurrency().getCalcDecimal());
            if (!marginField.getText().equals(amtString)) {
                marginField.setText(amtString);
            }
        } catch (Throwable e) {
            JTextField marginField = this.limitOpenClientComboBox ? this.singleMarginField : (JTextField) this.marginFields.get(clientCode);
            marginField.setText("");
        }
    }

    /**
     * Works like getOrderSize on the coefficient text, returning a positive int or the same status
     * codes. The -1 check counts empty size fields, not empty coefficient fields.
     */
    public int getCoeff(String clientCode) {
        JTextField coeffField;
        if (this.limitOpenClientComboBox) {
            coeffField = this.singleCoeffField;
        } else {
            coeffField = (JTextField) this.coeffFields.get(clientCode);
        }

        int result = 0;

        if (coeffField != null) {
            result = Helper.getPositiveSize(coeffField.getText());

            if (result > 0) {
                return result;
            } else {
                // -1 is only passed on when every size field is empty
                if (result == -1 && countEmptySizes() == clients.size()) {
                    return -1;
                }

                if (result == -2) {
                    return -2;
                }

                if (result == -3) {
                    return -3;
                }

                return 0;
            }
        }
        // Reached only when no coefficient field is mapped to the client code in per-client mode.
        return -10;
    }

    /**
     * Writes the integer as text, e.g. 3 becomes "3", into the coefficient field for the client,
     * or the shared one in combo box mode.
     */
    public void setCoeffSize(String clientCode, int size) {
        JTextField coeffField;
        if (this.limitOpenClientComboBox) {
            coeffField = this.singleCoeffField;
        } else {
            coeffField = (JTextField) this.coeffFields.get(clientCode);
        }

        String value = String.valueOf(size);
        coeffField.setText(value);
    }

    public void setCoeffText(String clientCode, String value) {
        JTextField coeffField;
        if (this.limitOpenClientComboBox) {
            coeffField = this.singleCoeffField;
        } else {
            coeffField = (JTextField) this.coeffFields.get(clientCode);
        }
        coeffField.setText(value);
    }

    /**
     * Toggles only the per-client lot fields in the map, casting each to JTextField; the shared
     * single-client size field is not changed.
     */
    public void setSizeTxtEnabled(boolean b) {
        Object[] fields = lotSpinFields.values().toArray();

        for (int i = fields.length - 1; i >= 0; i--) {
            ( (JTextField) fields[i]).setEnabled(b);
        }
    }

    public void setSizeTxtEditable(boolean b) {
        lotSpinFields.values().toArray();
    }

    /**
     * Like the other coefficient toggles below, this walks only the per-client map and leaves
     * singleCoeffField unchanged.
     */
    public void setCoeffTxtEnabled(boolean b) {
        Object[] fields = coeffFields.values().toArray();

        for (int i = fields.length - 1; i >= 0; i--) {
            ( (JTextField) fields[i]).setEnabled(b);
        }
    }

    public void setCoeffTxtEditable(boolean b) {
        Object[] fields = coeffFields.values().toArray();
        for (int i = fields.length - 1; i >= 0; i--) {
            ( (JTextField) fields[i]).setEditable(b);
        }
    }

    /**
     * Shows or hides the coefficient fields together with the allocation header that labels them.
     */
    public void setCoeffColVisible(boolean b) {
        Object[] fields = coeffFields.values().toArray();
        for (int i = fields.length - 1; i >= 0; i--) {
            ( (JTextField) fields[i]).setVisible(b);
        }
        allocationLabel.setVisible(b);
    }

    /**
     * Refreshes the single-client contract size, margin and, when shown, the name label for the
     * client picked in the combo box, using the stored market code and the size currently entered.
     */
    private void onClientSelected(ActionEvent e) {
        // The combo box listener is attached in init before these fields are built, so an event
        // arriving earlier finds them null and is ignored.
        if (this.singleContractSizeField == null || this.singleMarginField == null || this.singleSizeField == null) {
            return;
        }

        FXClient selectedClient = (FXClient) this.clientComboBox.getSelectedItem();

        FXClientProductParamEx productParam = controlManager.getProductParam(selectedClient.getClientCode(), this.marketCode);
        this.singleContractSizeField.setText(productParam == null ? "" : String.valueOf(productParam.getContractSize()));
        try {
            BigDecimal orderSize = new BigDecimal(this.singleSizeField.getValue());
            BigDecimal[] amount = FXCalcManager.getMarginByContractValue(this.marketCode, orderSize, 0, null, productParam, controlManager.getBranchSetting(), controlManager.getBranchCurrency(), controlManager.getQSManager().getStreamProductTradingList(), false);
            String amtString = Helper.formatPrice(amount[0], controlManager.getBranchCurrency().getCalcDecimal());
            if (!this.singleMarginField.getText().equals(amtString)) {
                this.singleMarginField.setText(amtString);
            }
        } catch (Throwable ex) {
            this.singleMarginField.setText("");
        }

        // The name label exists only after a combo box layout built it with showClientName on.
        if (this.showClientName && this.singleAccountNameLabel != null) {
            String clientName = "";
            FXRowSet rs = ( (FXClientEx) selectedClient).getFXRowSet();
            try {
                clientName = "".concat(rs.getString("sFirstName")).concat(" ").concat(rs.getString("sLastName"));
            } catch (Throwable ex1) {
                this.logger.log(Level.WARNING, "Err in cbbClientSelection_actionPerformed - get client name", ex1);
            }
            this.singleAccountNameLabel.setText(clientName);
        }

        // Revalidates so a changed name or margin text can resize the components.
        this.validate();
    }

    /**
     * Reads the combo box model's selection, which in combo box mode is the client the shared
     * fields refer to.
     */
    public FXClient getSelectedClient() {
        FXClient selectedClient = (FXClient) this.comboBoxModel.getSelectedItem();
        return selectedClient;
    }

    /**
     * Rewrites the contract size field for a client as the contract size times the entered lot
     * size. A size that fails to parse is cleared and counted as zero, and a missing product
     * parameter counts as contract size 0, giving "x 0 = 0".
     */
    public void refreshContractSize(String clientCode, int marketCode) {
        FXClientProductParamEx productParam = controlManager.getProductParam(clientCode, marketCode);
        LotSpinField aggSize = (LotSpinField) this.lotSpinFields.get(clientCode);
        JTextField contractSizeField = (JTextField) this.contractSizeFields.get(clientCode);
        BigDecimal bigSize = BigDecimal.ZERO;
        try {
            bigSize = new BigDecimal(aggSize.getValue());
        } catch (Throwable ex) {
            aggSize.setValue("");
        }
        int cszValue = (productParam == null ? 0 : productParam.getContractSize());
        // For example, size "1.5" with contract size 10000 gives "x 10000 = 15000.0", because
        // BigDecimal keeps the size's one decimal place.
        contractSizeField.setText("x " + String.valueOf(cszValue) + " = " + String.valueOf(bigSize.multiply(new BigDecimal(cszValue))));
    }
}
