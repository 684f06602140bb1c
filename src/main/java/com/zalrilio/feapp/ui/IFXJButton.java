package com.zalrilio.feapp.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Makes it easier to set margins around text.
 * Also allows drawing with colorized icon.
 */
public class IFXJButton extends JButton {

    /**
     * One filter is shared by all buttons, and colorize writes its fields, so painting has to stay
     * on one thread, as Swing painting does.
     */
    protected static ColorizeImageFilter imageFilter = new ColorizeImageFilter();
    protected boolean bColorBackground = false;

    public IFXJButton() {
        this(null, (Icon) null);
    }

    public IFXJButton(Icon icon) {
        this(null, icon);
    }

    public IFXJButton(String text) {
        this(text, null);
    }

    public IFXJButton(Action action) {
        this();
        setAction(action);
    }

    public IFXJButton(String text, Icon icon) {
        super(text, icon);

        // Set Insets for IFXJButton
        setCustomInsets();

        setCursor(new Cursor(Cursor.HAND_CURSOR));

        addMouseListener(new MouseAdapter() {

            public final void mouseEntered(MouseEvent e) {
                //nothing
            }

            public final void mouseExited(MouseEvent e) {
                //nothing
            }
        });
    }

    /**
     * Override superclass in order to set custom insets.
     * If icon is not null and text is not set, then set insets to 0.
     * Otherwise set insets to default in order to make text appear better
     */
    public void setIcon(Icon icon) {
        super.setIcon(icon);
        // Set Insets for IFXJButton
        setCustomInsets();
    }

    /**
     * Override superclass in order to set custom insets.
     * If icon is not null and text is not set, then set insets to 0.
     * Otherwise set insets to default in order to make text appear better
     */
    public void setText(String text) {
        super.setText(text);

        // Set Insets for IFXJButton
        setCustomInsets();
    }

    public void setColorBackground(boolean colorBackground) {
        bColorBackground = colorBackground;
    }

    public boolean isColorBackground() {
        return bColorBackground;
    }

    /**
     * Set preferred Insets based on the fact if text and/or icon are set for the button
     */
    protected void setCustomInsets() {
        String text = getText();
        Icon icon = getIcon();
        // Icon-only buttons get zero margin; any text gives 1 pixel top and bottom and 5 pixels
        // left and right.
        if ((text == null || text.length() == 0) && icon != null) {
            setMargin(new Insets(0, 0, 0, 0));
        } else {
            setMargin(new Insets(1, 5, 1, 5));
        }
    }

    /**
     * Set the preferred insets for the button
     * @param top int
     * @param left int
     * @param bottom int
     * @param right int
     */
    public void setPreferredInsets(int top, int left, int bottom, int right) {
        setMargin(new Insets(top, left, bottom, right));
    }

    public void paintComponent(Graphics g) {
        // If we don't need to colorize just paint super class which will take care of things
        if (!bColorBackground) {
            super.paintComponent(g);
            return;
        }

        // Fill in background first (if button is set as opaque)
        boolean bOpaque = isOpaque();
        if (bOpaque) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // Turned off so the super paint does not fill the background again over the image; it is
        // restored after drawing.
        setOpaque(false);

        // Copy current state of the button into the image
        BufferedImage image = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics imgG = image.getGraphics();
        imgG.setFont(g.getFont());
        super.paintComponent(imgG);

        // Now colorize image according to the background color and paint it on the button
        g.drawImage(imageFilter.colorize(this, image, getBackground()), 0, 0, null);

        // Reset opaque value
        setOpaque(bOpaque);
    }

    /**
     * Will colorize image based on background color assuming that image uses grayscale
     * and default background/foreground colors
     */
    protected static class ColorizeImageFilter extends RGBImageFilter {

        double redFactor;
        double greenFactor;
        double blueFactor;
        int backgroundRgb;
        int foregroundRgb;

        public ColorizeImageFilter() {
            canFilterIndexColorModel = true;
        }

        /**
         * Factors scale the target colour to 0 to 1; the component's own background and foreground
         * pixels are left untouched by filterRGB.
         */
        public Image colorize(JComponent component, Image image, Color backgroundColor) {
            // Set up factors to be used for pixel colorize
            redFactor = (double) backgroundColor.getRed() / 255.0;
            greenFactor = (double) backgroundColor.getGreen() / 255.0;
            blueFactor = (double) backgroundColor.getBlue() / 255.0;

            // Set default colors of the component that are to be used for checking pixel
            backgroundRgb = component.getBackground().getRGB();
            foregroundRgb = component.getForeground().getRGB();

            // Colorize now based on specified background color
            FilteredImageSource filter = new FilteredImageSource(image.getSource(), this);
            ImageIcon imgIcon = new ImageIcon(component.createImage(filter));
            return imgIcon.getImage();
        }

        public int filterRGB(int x, int y, int rgb) {
            // Get alpha value
            int alpha = (rgb & 0xff000000);

            // If pixel is default background or foreground or alpha is too low, don't touch it
            // This is done mostly to get the right "filled" look
            if (rgb == backgroundRgb || rgb == foregroundRgb || alpha < 0x80000000) {
                return rgb;
            }

            // Get grayscale intensity value
            double v = ((double) 2 * (rgb & 0xff)) / 255.0;

            // Calculate new colorized RGB
            double r, g, b;
            if (v <= 1.0) { // dark tone
                r = v * redFactor;
                g = v * greenFactor;
                b = v * blueFactor;
            } else { // light tone
                // Above the middle the value blends from the target colour up to white; v of 2
                // gives 255 in every channel.
                r = redFactor + (1.0 - redFactor) * (v - 1.0);
                g = greenFactor + (1.0 - greenFactor) * (v - 1.0);
                b = blueFactor + (1.0 - blueFactor) * (v - 1.0);
            }

            // Create new colorized pixel and return
            return alpha + ((int) (r * 255) << 16) + ((int) (g * 255) << 8) + (int) (b * 255);
        }
    }
}
