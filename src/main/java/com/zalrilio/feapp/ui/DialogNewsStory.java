/*
 * Shows one news story in a dialog. The constructors call initComponents, which builds a grey
 * header strip holding a gradient image and the caller's header label. Below it sits a scrolling
 * white panel with a Font/Print/Save toolbar above a read-only, word-wrapped text area. setMessage
 * fills the text area and records the story's key along with two collections passed in by the
 * caller; closing the window removes that key from both collections. Clicks on the toolbar labels
 * go through static helpers to a font popup, the text area's print dialog or a routine that saves
 * the story to a text file. The story font is kept in the shared PanelMSNewsControl, and a
 * non-null font there overrides the one passed to setMessage.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ControlManager;
import com.zalrilio.feapp.market.news.PanelMSNewsControl;
import com.zalrilio.feapp.ui.util.MessagePopup;
import com.zalrilio.feapp.ui.util.PanelConst;
import com.zalrilio.feapp.ui.util.PrintableTextArea;
import com.zalrilio.feapp.util.BrowserLauncher;
import com.zalrilio.feapp.util.Helper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class DialogNewsStory extends JDialog implements ResetUI {

    private Logger logger = Logger.getLogger("DialogNewsStory");
    static final Color backgroundColor = Color.white;
    static final Color foregroundColor = Color.black;
    private static final String newLine = System.getProperty("line.separator");
    private String title;
    private JLabel printLabel;
    private JLabel fontLabel;
    private JLabel saveLabel;
    private JPanel headerPanel;
    private JPanel storyPanel;
    private JPanel contentPanel;
    private JLabel titleLabel;
    private JLabel headerLabel;
    private JPanel toolbarPanel;
    private PrintableTextArea textArea;
    /**
     * windowMap, windowKeys and storyKey are filled by setMessage and used by removeStory, which
     * drops storyKey from both collections when the window closes.
     */
    private Map windowMap;
    private HashMap windowKeys;
    private Object storyKey;
    private RS translator;
    /**
     * Put into UIManager under InternalFrame.titleFont when the window closes. Only the
     * eight-argument constructor sets it; otherwise it stays null and null is put.
     */
    private Font titleFont;
    private PanelMSNewsControl newsControl; // Holds the news story font and language code used by this dialog.
    private ControlManager controlManager;

    /**
     * Builds no components, so textArea and the toolbar labels stay null. setMessage, resetUI and
     * the save routine need one of the other constructors.
     */
    public DialogNewsStory(RS r) {
        super((Frame) null, "", false);
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        translator = r;
    }

    public DialogNewsStory(PanelMSNewsControl t, Frame frame, String d, boolean z, JLabel p, RS r) {
        super(frame, d, z);
        newsControl = t;
        this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        translator = r;
        headerLabel = p;
        title = d;
        // A failure while building the layout is logged and swallowed, so the caller still gets a
        // dialog, possibly only partly built.
        try {
            initComponents();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error in contructor", e);
        }
    }

    public DialogNewsStory(PanelMSNewsControl t, Frame frame, String d, boolean z, JLabel p, RS r, Font f, ControlManager u) {
        // titleFont and controlManager are assigned only after this(...) has already run
        // initComponents, so initComponents must not read them. They are first used by the close
        // and font-click handlers.
        this(t, frame, d, z, p, r);
        titleFont = f;
        controlManager = u;
    }

    private void initComponents() throws Exception {
        // Both the closing and the closed event call removeStory, so it can run twice for one
        // window. Removing an absent key from a Map changes nothing, so the second call leaves the
        // collections as they are.
        addWindowListener(new WindowAdapter() {

            @Override
            public final void windowClosing(WindowEvent event) {
                onWindowClose(DialogNewsStory.this, event);
            }

            @Override
            public final void windowClosed(WindowEvent event) {
                onWindowClose(DialogNewsStory.this, event);
            }
        });
        this.getContentPane().setLayout(new BorderLayout());
        headerPanel = new JPanel();
        headerPanel.setLayout(new GridBagLayout());
        GridBagConstraints headergbc = new GridBagConstraints();
        
        headergbc.fill = headergbc.HORIZONTAL;
        headergbc.gridx = 0;
        headergbc.gridy = 0;
        headergbc.gridwidth = 1;
        headergbc.gridheight = 1;
        headergbc.fill = headergbc.BOTH;
        // With weightx 0.5, the grey blank label takes the header's spare width, while the two
        // components added after it keep their default, unweighted constraints.
        headergbc.weightx = 0.5;
        headergbc.insets = new java.awt.Insets(0, 0, 0, 0);
        headergbc.ipadx = 0;
        headergbc.ipady = 0;
        headergbc.anchor = headergbc.CENTER;
        JLabel blankLabel = new JLabel(" ");
        blankLabel.setBackground(new Color(130, 130, 130));
        blankLabel.setVisible(true);
        blankLabel.setOpaque(true);
        headerPanel.add(blankLabel, headergbc);
        headergbc.gridx = 1;
        headergbc.gridy = 0;
        headergbc.fill = headergbc.NONE;
        JLabel lbGradientGray = new JLabel();
        lbGradientGray.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/market/news/gradient_gray.png"));
        lbGradientGray.setVisible(true);
        lbGradientGray.setOpaque(true);
        headerPanel.add(lbGradientGray);
        headergbc.gridx = 2;
        headergbc.gridy = 0;
        headerPanel.add(headerLabel);
        this.getContentPane().add(headerPanel, BorderLayout.NORTH);
        storyPanel = new JPanel();
        storyPanel.setLayout(new BoxLayout(storyPanel, BoxLayout.X_AXIS));
        storyPanel.setBackground(backgroundColor);
        storyPanel.setOpaque(true);
        // The 30-pixel rigid areas on both sides of contentPanel give the story left and right
        // margins inside the scroll pane.
        storyPanel.add(Box.createRigidArea(new Dimension(30, 1)));
        toolbarPanel = new JPanel();
        toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));
        titleLabel = new JLabel(title);
        titleLabel = new JLabel(" ");
        titleLabel.setForeground(foregroundColor);
        titleLabel.setPreferredSize(new Dimension(100, 20));
        titleLabel.setVerticalTextPosition(JLabel.CENTER);
        titleLabel.setSize(100, 3);
        titleLabel.setOpaque(true);
        titleLabel.setText(title);
        toolbarPanel.setBackground(backgroundColor);
        // Each toolbar label shows the string returned by translator.t, underlined through HTML,
        // in bold, with a hand cursor. Only mouseClicked does anything in their listeners.
        fontLabel = new JLabel("<html><u>" + translator.t("Font") + "</u></html>");
        fontLabel.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Font16.png"));
        fontLabel.setFont(fontLabel.getFont().deriveFont(java.awt.Font.BOLD));
        fontLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        printLabel = new JLabel("<html><u>" + translator.t("Print") + "</u></html>");
        printLabel.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Print16.gif"));
        printLabel.setFont(printLabel.getFont().deriveFont(java.awt.Font.BOLD));
        printLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        saveLabel = new JLabel("<html><u>" + translator.t("Save") + "</u></html>");
        saveLabel.setIcon(Helper.getImageIcon(this.getClass(), "com/zalrilio/feapp/images/general/Save16.gif"));
        saveLabel.setFont(saveLabel.getFont().deriveFont(java.awt.Font.BOLD));
        saveLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        toolbarPanel.add(fontLabel);
        toolbarPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        toolbarPanel.add(printLabel);
        toolbarPanel.add(Box.createRigidArea(new Dimension(10, 10)));
        toolbarPanel.add(saveLabel);
        // The glue keeps the three labels packed at the left end of the toolbar.
        toolbarPanel.add(Box.createHorizontalGlue());
        fontLabel.addMouseListener(new MouseListener() {

            public final void mouseClicked(MouseEvent event) {
                onFontClick(DialogNewsStory.this, event);
            }

            public final void mouseReleased(MouseEvent mouseevent) {
            }

            public final void mousePressed(MouseEvent e) {
            }

            public final void mouseExited(MouseEvent e) {
            }

            public final void mouseEntered(MouseEvent e) {
            }
        });
        printLabel.addMouseListener(new MouseListener() {

            public final void mouseClicked(MouseEvent event) {
                onPrintClick(DialogNewsStory.this, event);
            }

            public final void mouseReleased(MouseEvent mouseevent) {
            }

            public final void mousePressed(MouseEvent e) {
            }

            public final void mouseExited(MouseEvent e) {
            }

            public final void mouseEntered(MouseEvent e) {
            }
        });
        saveLabel.addMouseListener(new MouseListener() {

            public final void mouseClicked(MouseEvent e) {
                lblSave_actionPerformed(e);
            }

            public final void mouseReleased(MouseEvent mouseevent) {
            }

            public final void mousePressed(MouseEvent e) {

            }

            public final void mouseExited(MouseEvent e) {
            }

            public final void mouseEntered(MouseEvent e) {
            }
        });
        textArea = new PrintableTextArea();
        textArea.setEditable(false);
        textArea.setForeground(foregroundColor);
        textArea.setBackground(backgroundColor);
        textArea.setTabSize(2);
        textArea.setLineWrap(true);
        textArea.setOpaque(true);
        textArea.setWrapStyleWord(true);
        contentPanel = new JPanel();
        contentPanel.setBackground(backgroundColor);
        contentPanel.setLayout(new BorderLayout());
        contentPanel.add(toolbarPanel, BorderLayout.NORTH);
        contentPanel.add(textArea, BorderLayout.CENTER);
        storyPanel.add(contentPanel);
        storyPanel.add(Box.createRigidArea(new Dimension(30, 1)));
        // The toolbar and the text scroll together as one panel. The text area has no scroll pane
        // of its own and grows to fit its text.
        JScrollPane js = new JScrollPane();
        js.setBorder(BorderFactory.createEmptyBorder());
        js.getViewport().add(storyPanel, null);
        getContentPane().add(js, BorderLayout.CENTER);
        // This is only the starting font; setMessage replaces it.
        textArea.setFont(PanelConst.japaneseFont);
        setSize(580, 400);
    }

    /**
     * These static helpers forward events from the anonymous listeners to the private instance
     * methods.
     */
    static final void onWindowClose(DialogNewsStory _this, WindowEvent event) {
        _this.removeStory(event);
    }

    static final void onFontClick(DialogNewsStory _this, MouseEvent event) {
        _this.changeFont(event);
    }

    static final void onPrintClick(DialogNewsStory _this, MouseEvent event) {
        _this.printStory(event);
    }

    /**
     * Shows the given story; a double click opens its link when the story has one.
     * @param keys
     * @param map
     * @param key
     * @param story
     * @param font
     */
    public void setMessage(HashMap keys, Map map, Object key, final String story, Font font) {
        // These are kept for removeStory, which removes key from both collections when the window
        // closes.
        windowKeys = keys;
        windowMap = map;
        storyKey = key;
        textArea.setFont(font);
        textArea.setText(story);
        // Only stories containing this marker get a double-click handler. It opens everything from
        // the last occurrence of http to the end of the story, so the link has to be the story's
        // final text.
        if (story.contains("Full news story at")) {
            textArea.addMouseListener(new MouseListener() {

                public final void mouseClicked(MouseEvent e) {
                    // A click count above 1 means a double (or faster) click; single clicks are
                    // ignored.
                    if (e.getClickCount() > 1) {
                        String url = story.substring(story.lastIndexOf("http"));
                        System.out.println("Opening Link : " + url);
                        try {
                            BrowserLauncher.openURL(url);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                public final void mouseEntered(MouseEvent e) {
                }

                public final void mouseExited(MouseEvent e) {
                }

                public final void mousePressed(MouseEvent e) {
                }

                public final void mouseReleased(MouseEvent e) {
                }
            });
        }
        // Putting the caret at 0 after setText makes the view start at the top of the story.
        textArea.setCaretPosition(0);
        // A font stored in newsControl takes precedence over the font argument set a few lines
        // above.
        if (newsControl.getNewsStoryFont() != null) {
            textArea.setFont(newsControl.getNewsStoryFont());
        }
    }

    /**
     * Changes only this text area. setNewsStoryFontParam, by contrast, stores the font in
     * newsControl, where setMessage reads it for every story shown later.
     */
    public void setNewsStoryFont(Font font) {
        textArea.setFont(font);
    }

    private void removeStory(WindowEvent event) {
        windowMap.remove(storyKey);
        windowKeys.remove(storyKey);
        // Runs on each close event and resets the UIManager key to titleFont, or to null when no
        // title font was given.
        UIManager.put("InternalFrame.titleFont", titleFont);
    }

    private void printStory(MouseEvent event) {
        textArea.showPrintDialog();
    }

    private void changeFont(MouseEvent event) {
        DialogNewsPopupFontSelection panel = new DialogNewsPopupFontSelection(controlManager, translator, this);
        JDialog dialog = com.zalrilio.feapp.util.Helper.createDialog(translator.t("News"), panel, com.zalrilio.feapp.util.Helper.findParentFrame(this));
        // The font popup opens in a 440 by 440 dialog parented to the frame that encloses this
        // window.
        dialog.setSize(440, 440);
        dialog.setVisible(true);
    }

    public PrintableTextArea getTxtStory() {
        return textArea;
    }

    public void setNewsStoryFontParam(Font font) {
        newsControl.setNewsStoryFont(font);
    }

    public String getLangCode() {
        return newsControl.getLangCode();
    }

    public Font getNewsStoryFont() {
        return newsControl.getNewsStoryFont();
    }

    public void resetUI() {
        // Resizes each toolbar label to the pixel width of its string, keeping its current height.
        // It then adds a spacer whose width is the toolbar width minus 90 minus the three string
        // widths. Example: a 500-pixel toolbar with three 30-pixel strings gives a spacer 500 - 90
        // - 90 = 320 wide, 10 pixels taller than the labels.
        int height = fontLabel.getHeight();
        // getGraphics returns null until the label is displayable, so resetUI must run after the
        // dialog is shown.
        FontMetrics fontMetric = fontLabel.getGraphics().getFontMetrics();
        fontLabel.setPreferredSize(new Dimension(fontMetric.stringWidth(translator.t("Font")), height));
        printLabel.setPreferredSize(new Dimension(fontMetric.stringWidth(translator.t("Print")), height));
        saveLabel.setPreferredSize(new Dimension(fontMetric.stringWidth(translator.t("Save")), height));
        toolbarPanel.add(Box.createRigidArea(new Dimension(toolbarPanel.getWidth() - 90 - fontMetric.stringWidth(translator.t("Font")) - fontMetric.stringWidth(translator.t("Print")) - fontMetric.stringWidth(translator.t("Save")), fontLabel.getHeight() + 10)));
        toolbarPanel.revalidate();
        fontLabel.revalidate();
        printLabel.revalidate();
        saveLabel.revalidate();
    }

    public void lblSave_actionPerformed(MouseEvent e) {
        try {
            JFileChooser fc = new JFileChooser();
            // The save dialog lists directories plus files whose extension is txt.
            fc.setFileFilter(new javax.swing.filechooser.FileFilter() {

                public final boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    String s = null;
                    String name = f.getName();
                    int i = name.lastIndexOf('.');
                    // i > 0 rejects names that start with the dot, such as .txt, and i < length -
                    // 1 rejects a trailing dot. The extension is lowercased, so x.TXT is accepted.
                    if (i > 0 && i < name.length() - 1) {
                        s = name.substring(i + 1).toLowerCase();
                    }
                    String extension = s;
                    if (s != null) {
                        if (extension.equals("txt")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }

                public final String getDescription() {
                    return "txt";
                }
            });
            int returnVal = fc.showSaveDialog(DialogNewsStory.this);
            // 0 and 1 are JFileChooser's approve and cancel results. Cancel does nothing; any
            // other result is reported as a failure.
            if (returnVal == 0) {
                File file = fc.getSelectedFile();
                String name = file.getName();
                int i = name.lastIndexOf(".");
                // A name without a dot gets .txt appended. A name with a different extension, such
                // as a.doc, is kept as typed.
                if (i == -1) {
                    file = new File(file.getPath() + ".txt");
                }
                if (!file.exists()) {
                    // If the file is missing and cannot be created, the plain Exception ends in
                    // the error popup.
                    if (!file.createNewFile()) {
                        throw new Exception();
                    }
                }
                FileOutputStream fOutputStream = new FileOutputStream(file);
                try {
                    String content = "";
                    content = this.textArea.getText();
                    // Text that already contains CRLF anywhere is written unchanged. Otherwise, CR
                    // breaks, if any, become CRLF; failing that, LF breaks become CRLF.
                    if (content.indexOf("\r\n") == -1) {
                        if (content.indexOf("\r") != -1) {
                            content = content.replaceAll("\r", "\r\n");
                        } else if (content.indexOf("\n") != -1) {
                            content = content.replaceAll("\n", "\r\n");
                        } else {
                            // Text with no breaks at all gets CRLF inserted every 40 positions of
                            // the growing buffer, so the later pieces hold 38 characters. Example:
                            // 100 characters gives inserts at 40 and 80, leaving pieces of 40, 38
                            // and 22 characters.
                            StringBuffer strb = new StringBuffer(content);
                            for (int nIndex = 40; nIndex < strb.length(); nIndex += 40) {
                                strb.insert(nIndex, "\r\n");
                            }
                            content = strb.toString();
                        }
                    }
                    // The file holds the dialog title, a blank line and then the story, all
                    // encoded as UTF-8.
                    fOutputStream.write(this.getTitle().getBytes("UTF8"));
                    fOutputStream.write("\r\n\r\n".getBytes("UTF8"));
                    fOutputStream.write(content.getBytes("UTF8"));
                } catch (IOException ex) {
                    // The exception is rethrown so that, after finally has closed the stream, the
                    // outer catch logs it and shows the error popup.
                    throw ex;
                } finally {
                    try {
                        // A failure to close is only logged; it does not count as a save failure.
                        fOutputStream.close();
                    } catch (IOException ex) {
                        this.logger.log(Level.WARNING, "FileOutputStream close Error", ex);
                    }
                }
            } else if (returnVal != 1) {
                throw new Exception();
            }
        } catch (Exception ex) {
            // Every failure in the save path ends up here, including the plain Exceptions thrown
            // above and runtime errors. Each one gets a log entry and an error popup.
            this.logger.log(Level.WARNING, "lblSave_actionPerformed - News Saving Fail, cannot write file", ex);
            MessagePopup mp = new MessagePopup(this, translator.t("Error"), translator.t("News Saving Fail, cannot write file"), -1, translator, null, 1);
            mp.show();
        }
    }
}
