package com.zalrilio.feapp.ui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Label painted as a rectangle whose selected corners, given as a bitwise OR of the corner
 * constants, are rounded; the default rounds the top two. It always reports itself non-opaque, so
 * the parent paints the area outside the shape.
 */
public class RoundedLabel extends JLabel {

	// Types of corners
	public static final int TOP_LEFT = 1;
	public static final int TOP_RIGHT = 2;
	public static final int BOTTOM_LEFT = 4;
	public static final int BOTTOM_RIGHT = 8;

	// members
	private int corners;
	private Color borderColor;
	private Color fillColor;
	private int x, y, width, height;
	private int arcWidth, arcHeight;

	// default constructor
	public RoundedLabel() { 
		this(TOP_LEFT + TOP_RIGHT, 30, 30, 0, 0, 300, 100, Color.BLACK, Color.PINK);
	}

	// the following constructor allow the creator to set the positions of the
	// components.
	public RoundedLabel(int corners, int arcWidth, int arcHeight, int x, int y, int width, int height, Color borderColor, Color bgColor) {
            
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

		// no layout managment
		setLayout(null);
	}

	@Override
	protected void paintComponent(Graphics g) {
                Graphics2D g2;
                g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                  RenderingHints.VALUE_ANTIALIAS_ON);

		// filling original shape except those area rendered already.
		g.setColor(fillColor);
		// The whole shape is drawn rounded first; corners not selected are then squared off below
		// by overdrawing with fill and border lines.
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

        /**
         * Ignores opacity changes; the label always reports itself non-opaque.
         * @param isOpaque ignored
         */
        @Override
        public void setOpaque(boolean isOpaque) {
            // do nothing            
	}
        
        /**
         * @return always false
         */
        @Override
        public boolean isOpaque()
        {
            // always false
            return false;
        }
        
        /**
         * Places the component inside the rounded area with a fixed size.
         * @param component component to add
         * @param w unused
         * @param h unused
         */
        public void addToCenter(Component component, int w, int h) {
            // The child gets a fixed 230 x 195 size, inset by the arc size; w and h are not used.
            component.setBounds(new Rectangle( x + arcWidth, y + arcHeight, 230, 195 ) );
            add(component, null);
        }
        
        
        //Test harness 
    public static void main(String[] args) {
                final JFrame frame = new JFrame("HelloWorldSwing");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                RoundedLabel roundLabel = new RoundedLabel();
                frame.getContentPane().add(roundLabel);
                frame.setSize(400, 500);
                frame.setVisible(true);
                frame.getContentPane().setBackground(Color.MAGENTA);
    }
        
}
