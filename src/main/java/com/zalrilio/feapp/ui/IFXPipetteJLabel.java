package com.zalrilio.feapp.ui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.font.GlyphVector;

import javax.swing.JLabel;

/**
 * Display text in label and make the pipette bigger
 */
public class IFXPipetteJLabel extends JLabel
{
    private String fullText = null;
    private String wholePart = null;
    private String decimalPart = null;

    private int pipetteDecimal = 0;

    public IFXPipetteJLabel()
    {
        super();
    }

    /**
     * Set number of decimal point to be displayed bigger
     */
    public void setPipetteDecimal(int pm)
    {
        pipetteDecimal = pm;
        if (fullText != null)
        {
            // Same split as setText: the last pipetteDecimal characters become the small part; a
            // count above the text length makes the whole text the small part.
            int split = Math.max(0, fullText.length() - pipetteDecimal);
            wholePart = fullText.substring(0, split);
            decimalPart = fullText.substring(split);
        }
    }

    public int getPipetteDecimal()
    {
        return pipetteDecimal;
    }

    /**
     * The text is kept only in the split fields and never handed to JLabel, so
     * super.paintComponent paints no text and drawPipetteText draws it; there is no repaint here,
     * so a change shows at the next paint.
     */
    public void setText(String str)
    {
        if (str == null)
        {
            fullText = null;
            wholePart = null;
            decimalPart = null;
            return;
        }
        else
        {
            fullText = str;
            int split = Math.max(0, fullText.length() - pipetteDecimal);
            wholePart = fullText.substring(0, split);
            decimalPart = fullText.substring(split);
        }
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        drawPipetteText(g);
    }

    /**
     * Draw text for pipette display
     */
    private void drawPipetteText(Graphics g)
    {
        if (fullText != null)
        {
            Font font = g.getFont();
            // Small part is half the size of the current font.
            Font smallFont = font.deriveFont((float) (font.getSize() * .5)); // Get the Font for decimal
            FontMetrics fm = g.getFontMetrics(font);
            FontMetrics smallFm = g.getFontMetrics(smallFont);

            GlyphVector gv = font.createGlyphVector(fm.getFontRenderContext(), wholePart);
            java.awt.geom.Rectangle2D bounds = gv.getVisualBounds();
            int wholeTextHeight = (int) bounds.getHeight();

            gv = smallFont.createGlyphVector(smallFm.getFontRenderContext(), decimalPart);
            bounds = gv.getVisualBounds();
            int decimalTextHeight = (int) bounds.getHeight();

            int wholePartWidth = fm.stringWidth(wholePart);
            int totalTextWidth = wholePartWidth + smallFm.stringWidth(decimalPart);

            int textX;
            int textY;
            int decimalY;

            textX = (int) ((((double) getWidth()) - totalTextWidth) / 2.0);
            // Baseline is placed half the ink height below the vertical centre, centring the big
            // part by its glyphs.
            textY = (int) ((((double) getHeight()) + wholeTextHeight) / 2.0);
            // Aligns the top of the small part with the top of the big part.
            decimalY = textY + decimalTextHeight - wholeTextHeight;

            if (getHeight() - textY <= 5) // This will move up the text if it get too close to the borad
            {
                // Keeps at least 6 pixels below the baseline, moving both parts up together.
                int diff = 6 - getHeight() + textY;

                textY -= diff;
                decimalY -= diff;
            }

            g.setColor(getForeground());
            g.drawString(wholePart, textX, textY);

            g.setFont(smallFont);
            g.setColor(getForeground());
            g.drawString(decimalPart, textX + 1 + wholePartWidth, decimalY);
            // Restores the original font on the shared Graphics.
            g.setFont(font);
        }
    }
}
