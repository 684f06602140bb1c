/*
 * A font chooser panel with three lists, for family, style and size, positioned by absolute
 * bounds, plus a preview line and a sample label. Picking a row in any NwList stores the value and
 * calls updatePreview, which builds a Font from the three selections and sets it on sampleLabel.
 * getSelectedFont reads the font back from that label. The constructor maps the language code and
 * fills the defaults, then must build the lists in layoutComponents before setAll can preselect a
 * font in them.
 */
package com.zalrilio.feapp.ui.util;

import com.zalrilio.feapp.ui.RS;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;


public class NwFontChooserS extends JPanel {

	private String[] fontFamilies;

	String[] styles;

	String[] sizes;

	NwList familyList;

	NwList styleList;

	NwList sizeList;

	private JLabel sampleLabel = new JLabel();

	private String langCode = "";

	private RS rs;

	private String sampleText = null;

	private JLabel lbPreview = new JLabel();

	public NwFontChooserS(RS rs, Font font, String[] fontFam, String[] sizesArray) {
		this("", rs, font, fontFam, sizesArray, null);
	}

	public NwFontChooserS(String langCode, RS rs, Font font, String[] fontFam, String[] sizesArray, String sample) {

		this.sampleText = sample;
		this.langCode = langCode;
		this.rs = rs;
		this.langCode = langCode;

		// langCode must not be null, since equals is called on it. Codes that are not listed are
		// kept as given and passed on to rs.tLang and PanelConst.getFont.
		if (langCode.equals("en")) {
			this.langCode = "en";
		}
		else if (langCode.equals("zh_t")) {
			this.langCode = "zh_TW";
		}
		else if (langCode.equals("zh_s")) {
			this.langCode = "zh_GB";
		}
		else if (langCode.equals("jp") || langCode.equals("jpdj")) {
			this.langCode = "ja";
		}
		else if (langCode.equals("kr")) {
			this.langCode = "kr";
		}

		// set up sizes
		if (sizesArray != null) {
			this.sizes = sizesArray;
		}
		else {
			sizes = new String[] { "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "22", "24", "27", "30", "34", "39",
					"45", "51", "60" };
		}

		// set up available fonts
		if (fontFam != null) {
			fontFamilies = fontFam;
		}
		else {
			fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		}

		// Order must match Font.PLAIN, BOLD and ITALIC, 0 to 2, because setAll indexes this array
		// by Font.getStyle; a BOLD|ITALIC font (3) is shown as Bold.
		styles = new String[] { rs.t("Plain"), rs.t("Bold"), rs.t("Italic"), };

		layoutComponents();
		setAll(font);
	}

	private void layoutComponents() {
		// With a null layout, every child appears only where its explicit setBounds puts it.
		this.setLayout(null);
		this.setBounds(50, 50, 425, 400);
		this.setPreferredSize(new Dimension(425, 400));

		createLists();

		sampleLabel.setBounds(10, 320, 415, 40);
		sampleLabel.setForeground(Color.black);

		lbPreview.setBounds(10, 300, 415, 40);
		lbPreview.setForeground(Color.black);
		lbPreview.setText(rs.tLang(langCode, "Preview") + ": ");
		lbPreview.setFont(PanelConst.getFont(langCode));

		lbPreview.setVisible(true);
		add(lbPreview);

		add(sampleLabel);
	}

	/**
	 * Each setSelectedItem fires that list's listener and so calls updatePreview once per list.
	 * Family is selected first, while the size list still holds its initial " ", so that first
	 * preview gets size 0.
	 */
	public void setAll(Font which) {
		if (which == null) {
			which = sampleLabel.getFont();
		}

		// family
		familyList.setSelectedItem(which.getName());
		sizeList.setSelectedItem("" + which.getSize());
		styleList.setSelectedItem( styles[which.isBold() ? Font.BOLD : which.getStyle()]);
		// A family name not in the list leaves selectedValue at its initial single space, which
		// trims to empty and falls back to Arial.
		if (familyList.getSelectedValue() == null || familyList.getSelectedValue().trim().length() <=0){
			familyList.setSelectedItem("Arial");
		}
	}

	private void createLists() {
		familyList = new NwList(fontFamilies, langCode);
		styleList = new NwList(styles, rs.getLangCode());
		sizeList = new NwList(sizes, rs.getLangCode());

		familyList.setBounds(10, 10, 260, 295);
		styleList.setBounds(280, 10, 80, 295);
		sizeList.setBounds(370, 10, 40, 295);

		this.add(familyList);
		this.add(styleList);

		this.add(sizeList);
	}

	/**
	 * 295 * height / 400 is integer division done before Math.round, so the result is truncated.
	 * For height 300 it gives 221, with the preview label at 226 and the sample at 246.
	 */
	public void setHeight(int height) {

		this.setBounds(50, 50, 425, height);
		this.setPreferredSize(new Dimension(425, height));
		
		// list height scaled from the default 295 of a 400 high panel
		int compH = Math.round(295 * height/400);
		
		if (familyList != null){
			familyList.setBounds(10, 10, 260, compH);
			familyList.revalidate();
		}
		
		if (styleList != null){
			styleList.setBounds(280, 10, 80, compH);
			styleList.revalidate();
		}
		if (sizeList != null){
			sizeList.setBounds(370, 10, 40, compH);
			sizeList.revalidate();
		}
		if (lbPreview != null){
			lbPreview.setBounds(10, compH + 5, 415, 40);
			lbPreview.revalidate();
		}
		
		if (sampleLabel != null){
			sampleLabel.setBounds(10, compH + 25, 415, 40);
			sampleLabel.revalidate();
		}
		this.revalidate();
	}

	private void updatePreview() {
		// An unparsable size, such as the initial " ", leaves the size at 0.
		int size = 0;
		try {
			size = Integer.parseInt(sizeList.getSelectedValue());
		} catch (NumberFormatException e) {
		}

		String sStyle = styleList.getSelectedValue();
		int style = 0;
		// The style is matched by the translated labels in styles. Anything else, including the
		// initial " ", stays PLAIN.
		if (sStyle.equalsIgnoreCase(rs.t("Bold"))) {
			style = Font.BOLD;
		}
		if (sStyle.equalsIgnoreCase(rs.t("Italic"))) {
			style = Font.ITALIC;
		}
		sampleLabel.setFont(new Font(familyList.getSelectedValue(), style, size));
		if (sampleText != null) {
			sampleLabel.setText(sampleText);
		}
		else {
			sampleLabel.setText(rs.tLang(this.langCode, "The quick brown fox jumps over the lazy dog. 1234567890"));
		}
	}

	/**
	 * A header label showing the current choice above a scrolled JList. selectedValue mirrors the
	 * list selection and starts as a single space until the first selection event.
	 */
	public class NwList extends JPanel {
		String selectedValue = " ";

		String langCode = "";

		JScrollPane scrollPane;

		JLabel textField;

		JList list;

		public NwList(String[] listValues, String langCode) {
			this.setLayout(null);

			this.langCode = langCode;
			list = new JList(listValues);
			scrollPane = new JScrollPane(list);
			textField = new JLabel();
			textField.setBackground(Color.white);
			textField.setForeground(Color.black);
			textField.setOpaque(true);
			textField.setBorder(new JTextField().getBorder());
			textField.setFont(this.getFont());
			list.setFont(this.getFont());

			list.setBounds(0, 0, 100, 1000);
			list.setBackground(Color.white);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.addListSelectionListener(new ListSelectionListener() {
				public final void valueChanged(ListSelectionEvent e) {
					// The cast holds because the list is built from a String array. A cleared
					// selection yields null here.
					textField.setText((String) list.getSelectedValue());
					selectedValue = (String) list.getSelectedValue();
					updatePreview();
				}

			});

			this.add(scrollPane);
			this.add(textField);
		}

		public Font getFont() {
			// A null langCode falls back to the panel's inherited font; any other value is looked
			// up in PanelConst.
			if (langCode == null) {
				return super.getFont();
			}
			return PanelConst.getFont(langCode);
		}

		public String getSelectedValue() {
			return selectedValue;
		}

		public void setSelectedItem(String which) {
			list.setSelectedValue(which, true);
		}

		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			// The scroll pane's offset adds the panel's own y, so it depends on where the panel
			// sits. For bounds y 10 and height 295, it starts at 22 and is 272 high, under the
			// 20-high header.
			scrollPane.setBounds(0, y + 12, width, height - 23);
			scrollPane.revalidate();
			textField.setBounds(0, 0, width, 20);
		}

		/**
		 * Passes the state to the inner parts, since disabling the panel alone does not disable
		 * its children.
		 */
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			list.setEnabled(enabled);
			scrollPane.setEnabled(enabled);
			textField.setEnabled(enabled);
		}

	}

	/**
	 * Reflects the last updatePreview. Before any selection, it is the label's default font.
	 */
	public Font getSelectedFont() {
		return sampleLabel.getFont();
	}

}
