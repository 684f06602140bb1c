/*
 * Splits the button's text into a leading part drawn in the current font and a trailing part of
 * pipetteDecimal characters drawn at half that size, then paints both centered over the normal
 * button painting. setText and setPipetteDecimal both redo the split, so the two parts always come
 * from the current fullText. setText does not call super.setText, so this text reaches the screen
 * only through drawPipetteText. paintComponent first paints the inherited button, directly or
 * through an offscreen image that is colorized when bColorBackground is set, and only then
 * overlays the text.
 */
package com.zalrilio.feapp.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.DefaultButtonModel;

/**
 * Display text in button and make the pipette bigger
 */
public class IFXPipetteJButton extends IFXJButton
{
    /**
     * A null fullText means nothing is drawn; wholePart and decimalPart are always set or cleared
     * together with it.
     */
    private String fullText = null;
    private String wholePart = null;
    private String decimalPart = null;

    /**
     * With the default of 0 the whole text is drawn large and decimalPart is the empty string.
     */
    private int pipetteDecimal = 0;

    public IFXPipetteJButton()
    {
        super();
    }

    /**
     * Set number of decimal point to be displayed bigger
     */
    public void setPipetteDecimal(int pm)
    {
        pipetteDecimal = pm;
        // Without text there is nothing to split yet; the next setText applies the new count.
        if (fullText != null)
        {
            // The last pipetteDecimal characters form the small part, the rest the big part; e.g.
            // "1.23456" with 2 gives "1.234" and "56". A value above the text length makes the
            // whole text the small part.
            int split = Math.max(0, fullText.length() - pipetteDecimal);
            wholePart = fullText.substring(0, split);
            decimalPart = fullText.substring(split);
        }
    }

    public int getPipetteDecimal()
    {
        return pipetteDecimal;
    }

    public void setText(String str)
    {
        if (str == null)
        {
            fullText = null;
            wholePart = null;
            decimalPart = null;
        }
        else
        {
            fullText = str;
            int split = Math.max(0, fullText.length() - pipetteDecimal);
            wholePart = fullText.substring(0, split);
            decimalPart = fullText.substring(split);
        }
        setCustomInsets();
    }

    public void paintComponent(Graphics g)
    {
        if (!bColorBackground)
        {
            super.paintComponent(g);
            drawPipetteText(g);
        }
        else
        {
            // The opacity is saved so the component can be made non-opaque while super paints into
            // the image, which keeps Swing from filling the background there; it is restored after
            // drawing.
            boolean opaque = isOpaque();
            if (opaque)
            {
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            setOpaque(false);
            // A zero width or height makes the BufferedImage constructor throw.
            Image img = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics gImg = img.getGraphics();
            // The offscreen graphics gets the caller's font so the inherited painting matches.
            gImg.setFont(g.getFont());
            super.paintComponent(gImg);
            img = imageFilter.colorize(this, img, getBackground());
            g.drawImage(img, 0, 0, null);
            // The text goes onto g after the colorized image so the tint does not touch it.
            drawPipetteText(g);
            setOpaque(opaque);
        }
    }

    /**
     * Draw text for pipette display
     */
    private void drawPipetteText(Graphics g)
    {
        if (fullText != null)
        {
            // The cast requires the button's model to be a DefaultButtonModel; it supplies the
            // pressed and enabled states used below.
            DefaultButtonModel model = (DefaultButtonModel) super.getModel();

            Font font = g.getFont();
            Font smallFont = font.deriveFont((float) (font.getSize() * .5)); // Get the Font for decimal
            FontMetrics fm = g.getFontMetrics(font);
            FontMetrics smallFm = g.getFontMetrics(smallFont);

            GlyphVector gv = font.createGlyphVector(fm.getFontRenderContext(), wholePart);
            Rectangle2D bounds = gv.getVisualBounds();
            // Heights come from the visual bounds of the actual glyphs, not from font ascent, so
            // centering follows the drawn ink.
            int wholeTextHeight = (int) bounds.getHeight();

            gv = smallFont.createGlyphVector(smallFm.getFontRenderContext(), decimalPart);
            bounds = gv.getVisualBounds();
            int decimalTextHeight = (int) bounds.getHeight();

            int wholePartWidth = fm.stringWidth(wholePart);
            int totalTextWidth = wholePartWidth + smallFm.stringWidth(decimalPart);

            int textX;
            int textY;
            int decimalY;
            int pressOffset;

            if (model.isPressed()) // Move down the text in button when it is pressed
                pressOffset = 1;
            else
                pressOffset = 0;

            // Example: width 100, total text 60, height 30, large glyph height 12 and small glyph
            // height 6 give textX 20, baseline 21 and decimalY 15, so the tops of both parts line
            // up.
            textX = (int) ((((double) getWidth()) - totalTextWidth) / 2.0);
            textY = (int) ((((double) getHeight()) + wholeTextHeight) / 2.0);
            decimalY = textY + decimalTextHeight - wholeTextHeight;

            // A baseline 5 px or less above the bottom is raised to sit 6 px above it; height 20
            // and textY 16 give diff 2 and a new textY of 14.
            if (getHeight() - textY <= 5) // This will move up the text if it get too close to the borad
            {
                int diff = 6 - getHeight() + textY;

                textY -= diff;
                decimalY -= diff;
            }

            // The press offset is applied after that clamp, so a pressed button still shifts its
            // text down by 1 px.
            textY += pressOffset;
            decimalY += pressOffset;

            if (model.isEnabled())
            {
                g.setColor(getForeground());
            }
            else
            {
                g.setColor(Color.lightGray);
                // A disabled button gets a light gray copy 1 px down and right, then the gray text
                // on top.
                g.drawString(wholePart, textX + 1, textY + 1);
                g.setColor(Color.GRAY);
            }
            g.drawString(wholePart, textX, textY);

            g.setFont(smallFont);
            if (model.isEnabled())
            {
                g.setColor(getForeground());
            }
            else
            {
                g.setColor(Color.lightGray);
                g.drawString(decimalPart, textX + wholePartWidth + 2, decimalY + 1);
                g.setColor(Color.GRAY);
            }
            // A 1 px gap separates the small part from the large part, and its disabled shadow
            // above keeps the same 1 px offset.
            g.drawString(decimalPart, textX + 1 + wholePartWidth, decimalY);
            // The font is restored because g belongs to the caller.
            g.setFont(font);
        }
    }
}
