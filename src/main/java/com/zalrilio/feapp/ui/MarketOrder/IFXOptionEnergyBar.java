/*
 * Draws a progress bar entirely by itself: it fills the whole area and paints a white band from y
 * 15 to 35 without calling the superclass paint. The status code set through setOrderStatus
 * chooses what goes in that band. Codes 99, 5 and 3 each show a centred message. Any other code
 * shows a colour gradient up to the model's value, a centre marker labelled "Spot Reference", a
 * "Strike Price" label on the side chosen by optionType, and a signed percentage. The language
 * code from RS selects the base font, from which both label fonts are derived once in the
 * constructor.
 */
package com.zalrilio.feapp.ui.MarketOrder;

import com.zalrilio.feapp.ui.RS;
import com.zalrilio.feapp.ui.util.PanelConst;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.swing.BoundedRangeModel;
import javax.swing.JProgressBar;

public class IFXOptionEnergyBar extends JProgressBar {
    
    private Font smallFont;
    private Font largeFont;
    /**
     * The default of 1 matches none of the message codes, so a new bar draws the gradient view.
     */
    private int orderStatus = 1;
    /**
     * A value of 0 puts the strike marker and label at the left edge; any other value, including
     * the default of 1, puts them at the right edge.
     */
    private int optionType = 1;
    private RS resources;

    /** Creates a new option energy bar. */
    public IFXOptionEnergyBar(BoundedRangeModel boundedRangeModel, RS resources) {
        super(boundedRangeModel);
        this.resources = resources;
        Font font = PanelConst.getFont(resources.getLangCode());
        // The small plain font is used for the gradient view's labels and the large bold font for
        // the status messages.
        smallFont = font.deriveFont(Font.PLAIN, 9.0f);
        largeFont = font.deriveFont(Font.BOLD, 15.0f);
    }
    
    @Override
    public void paint(Graphics g) {
        // The caller's colour and font are saved here and restored at the end, so painting leaves
        // the Graphics state as it was found.
        Color ct = g.getColor();
        Font ft = g.getFont();
        // The whole area is cleared with the background colour, because the superclass paint is
        // never called to do it.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(Color.WHITE);
        g.fillRect(0, 15, getWidth(), 20);
        if(orderStatus == 99) {
            g.setColor(Color.BLACK);
            g.drawRect(0, 15, getWidth()-1, 20);
            g.setFont(largeFont);
            FontMetrics fm = getFontMetrics(this.smallFont);
            int width = fm.stringWidth(resources.t("Quote-Quote Data is not available now, Retrying..."));
            int height = fm.getHeight();
            // The text is centred horizontally, and its baseline is set from 20 plus half the font
            // height so the message sits inside the band.
            g.drawString(resources.t("Quote-Quote Data is not available now, Retrying..."), (getWidth()-width)/2, 20+height/2);
        } else if(orderStatus == 5) {
            g.setColor(Color.BLACK);
            g.drawRect(0, 15, getWidth()-1, 20);
            g.setFont(largeFont);
            FontMetrics fm = getFontMetrics(this.largeFont);
            int width = fm.stringWidth(resources.t("N/A"));
            int height = fm.getHeight();
            g.drawString(resources.t("N/A"), (getWidth()-width)/2, 20+height/2);
        } else if(orderStatus == 3) {
            g.setColor(Color.BLACK);
            g.drawRect(0, 15, getWidth()-1, 20);
            g.setFont(largeFont);
            FontMetrics fm = getFontMetrics(this.largeFont);
            int width = fm.stringWidth(resources.t("Wait for Confirmation"));
            int height = fm.getHeight();
            g.drawString(resources.t("Wait for Confirmation"), (getWidth()-width)/2, 20+height/2);
        } else {
            // colour gradient up to the current value
            for(int i=0; i<getMaximum()&&i<getValue(); i++) {
                g.setColor(new Color(getMaximum()-i, 256-getMaximum()+i, 0).brighter());
                g.fillRect(i, 15, 1, 20);
            }
            g.setColor(Color.BLACK);
            // A small triangle under the band and a vertical line through it mark the horizontal
            // midpoint.
            g.drawPolygon(new Polygon(new int[] {getWidth()/2, getWidth()/2+3, getWidth()/2-3}, new int[] {35, 38, 38}, 3));
            g.drawLine(getWidth()/2, 15, getWidth()/2, 35);
            g.drawRect(0, 15, getWidth()-1, 20);
            g.setFont(smallFont);
            FontMetrics fm = getFontMetrics(this.smallFont);
            int width = fm.stringWidth(resources.t("Spot Reference"));
            int height = fm.getHeight();
            // The label is drawn below the band, starting at y 36 plus one line height.
            g.drawString(resources.t("Spot Reference"), (getWidth()-width)/2, 36+height);
            g.setColor(Color.BLACK);
            g.drawRect(0, 15, getWidth()-1, 20);
            int sw = fm.stringWidth(resources.t("Strike Price"));
            int h = fm.getHeight();
            if(optionType == 0) {
                // The small triangle sits above the band, between y 10 and 15, and the label is
                // drawn near the top edge. The right-hand branch aligns the label's right end with
                // the component's edge by subtracting its width.
                g.drawPolygon(new Polygon(new int[] {4, 1, 1}, new int[] {10, 10, 15}, 3));
                g.drawString(resources.t("Strike Price"), 0, h-3);
            } else {
                g.drawPolygon(new Polygon(new int[] {getWidth()-4, getWidth()-1, getWidth()-1}, new int[] {10, 10, 15}, 3));
                g.drawString(resources.t("Strike Price"), getWidth()-sw, h-3);
            }
            // The percentage is drawn in the Graphics object's original font, not in either of the
            // derived fonts.
            g.setFont(ft);
            FontMetrics fm1 = getFontMetrics(ft);
            // Integer division makes odd values round down. For example, a value of 130 gives (65
            // − 50) × 2 = 30%, a value of 101 gives 0%, and a value of 50 gives −50%.
            int i = (getValue()/2 - 50)*2;
            String percent = String.valueOf(i)+"%";
            // Zero or positive percentages are drawn 10 px to the right of the centre line.
            // Negative ones end 10 px to its left.
            g.drawString(String.valueOf(i)+"%", i>=0?getWidth()/2+10:getWidth()/2-10-fm1.stringWidth(percent), 25+h/2);
        }
        g.setFont(ft);
        g.setColor(ct);
    }
    
    /**
     * This only stores the code; the bar shows it the next time it is painted.
     */
    public void setOrderStatus(int status) {
        orderStatus = status;
    }
    
    public void setOptionType(int type) {
        this.optionType = type;
    }
    
    public void setMiddleString(String string) {

    }
    
}
