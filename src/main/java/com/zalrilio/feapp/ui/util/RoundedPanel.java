package com.zalrilio.feapp.ui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panel with selectively rounded corners, defaulting to the bottom two. With no corner bit set it
 * falls back to normal JPanel painting and opacity.
 */
public class RoundedPanel extends JPanel {

    // Types of corners
    public static final int TOP_LEFT = 1;
    public static final int TOP_RIGHT = 2;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_RIGHT = 8;

    // members
    private int corners; //Store the which corners need to make rounded
    private Color borderColor; //choose rounded border color
    private Color fillColor; //choose filled color of the rounded area
    private Component child = null;
    private int x, y, width, height; //Size to create roundedpanel
    private int arcWidth, arcHeight; //The rounded size of arc
    private boolean rounded = true; // Rounded or not
    // default constructor

    public RoundedPanel() {
        this(BOTTOM_LEFT + BOTTOM_RIGHT, 30, 30, 0, 0, 300, 240, Color.BLACK, Color.PINK);
    }

    // the following constructor allow the creator to set the positions of the
    // components.
    public RoundedPanel(int corners, int arcWidth, int arcHeight, int x, int y, int width, int height, Color borderColor, Color bgColor) {

        this.corners = corners;
        this.borderColor = borderColor;
        this.fillColor = bgColor;
        // coordinate of the shape's drawing position.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        // arcWidth(Height) is a reference to the width (Height) of an ellipse
        // lying on the corner. If any pair of arcWidth and arcHeight is larger
        // than the width and height of this shape, this component WON'T be
        // rendered properly.
        // for simplicity, the half value of width and height of the specified
        // width is used.
        this.arcWidth = arcWidth / 2;
        this.arcHeight = arcHeight / 2;

        // If no corner bit is set, the panel behaves like a plain JPanel.
        if ((corners & BOTTOM_RIGHT) == 0
                && (corners & BOTTOM_LEFT) == 0
                && (corners & TOP_LEFT) == 0
                && (corners & TOP_RIGHT) == 0) // all four corners are not being round
        {
            rounded = false;
        } else {
            rounded = true;
        }

        // no layout managment
        setLayout(null);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (rounded == false) // check if need to use this paintComponent to paint the compone
        {
            super.paintComponent(g);
            return;
        }
        
        Graphics2D g2;
        g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        // filling original shape except those area rendered already.
        g.setColor(fillColor);
        g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);

        // drawing original shape except those area rendered already.
        g.setColor(borderColor);
        g.drawRoundRect(x, y, width, height, arcWidth, arcHeight);

        // top-left corner
        if ((corners & TOP_LEFT) == 0) {
            g.setColor(fillColor);
            g.fillRect(x, y, arcWidth, arcHeight);
            g.setColor(borderColor);
            g.drawLine(x, y, x + arcWidth, y);
            g.drawLine(x, y, x, y + arcHeight);
        }

        // top-right corner
        if ((corners & TOP_RIGHT) == 0) {
            g.setColor(fillColor);
            g.fillRect(x + width - arcWidth, y, arcWidth, arcHeight);
            g.setColor(borderColor);
            g.drawLine(x + width, y, x + width - arcWidth, y);
            g.drawLine(x + width, y, x + width, y + arcHeight);
        }

        // bottom-left corner
        if ((corners & BOTTOM_LEFT) == 0) {
            g.setColor(fillColor);
            g.fillRect(x, y + height - arcHeight, arcWidth, arcHeight);
            g.setColor(borderColor);
            g.drawLine(x, y + height, x, y + height - arcHeight);
            g.drawLine(x, y + height, x + arcWidth, y + height);
        }

        // bottom-right corner
        if ((corners & BOTTOM_RIGHT) == 0) {
            g.setColor(fillColor);
            g.fillRect(x + width - arcWidth, y + height - arcHeight, arcWidth, arcHeight);
            g.setColor(borderColor);
            g.drawLine(x + width, y + height, x + width - arcWidth, y + height);
            g.drawLine(x + width, y + height, x + width, y + height - arcHeight);
        }

    }

    @Override
    public void setOpaque(boolean isOpaque) {
        // While rounded, only a request for non-opacity is taken, so the parent shows through the
        // corners that paintComponent leaves unpainted.
        if (rounded == false || !isOpaque) 
        {
            super.setOpaque(isOpaque);
        }
    }
    
    public void addToCenter(Component component, int w, int h) {
        child = component;
        // Unlike RoundedLabel, the child takes the requested w x h, inset by the halved arc size.
        child.setBounds(x + arcWidth, y + arcHeight, w, h);
        add(component, null);
    }
}
