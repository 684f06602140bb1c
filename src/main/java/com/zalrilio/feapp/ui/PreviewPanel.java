/*
 * Paints a preview of the colour chosen in a JColorChooser: three columns of nested squares on
 * white and black, the title drawn three ways against the colour, and a large solid swatch. The
 * constructor stores the initial colour and listens to the chooser's selection model, so each
 * later selection replaces it.
 */
package com.zalrilio.feapp.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * a ui componet that display a preview of the user selected color
 */
public class PreviewPanel extends JPanel 
{
    private Color previewColor;
    /**
     * Used as the title when the constructor receives null.
     */
    private String text = "Choose Color";

    public PreviewPanel(JColorChooser chooser, String title) 
    {
        previewColor = chooser.getColor();
        if (title != null) 
        {
        	text = title;
        }
        setPreferredSize(new Dimension(250, 60));
        setBorder(BorderFactory.createRaisedBevelBorder());
        setOpaque(true);

        ColorSelectionModel model = chooser.getSelectionModel();
        model.addChangeListener(new ChangeListener() 
        {
            public void stateChanged(ChangeEvent e) 
            {
                ColorSelectionModel model = (ColorSelectionModel) e.getSource();
                // Only stores the colour; it appears the next time the panel is painted.
                previewColor = model.getSelectedColor();
            }
        });
    }

    @Override
    public void paint(Graphics g) 
    {
        int cell = 5; 
        int n = 5;    

        Dimension size = getSize();
        
        int fontHeight = g.getFontMetrics().getHeight();
        int stringWidth = g.getFontMetrics().stringWidth(text);
        
        // Centres the drawing, whose total width is 160 plus the text width: with panel width 250
        // and text 80 wide, x = 125 - 120 = 5.
        int x = size.width/2 - (160+stringWidth)/2;
        int y = 0;
        
        int sX1 = x;
        int sY1 = y;

        g.setColor(getBackground());
        g.fillRect(0, 0, size.width, size.height);        
        g.setColor(Color.WHITE);
        // Each column holds a 25 pixel square with a 15 pixel inset of the preview colour and a 5
        // pixel centre, plus a second square 30 pixels lower.
        g.fillRect(x, y + 2, 5 * n, 5 * n);
        g.setColor(previewColor);
        g.fillRect(x + cell, y + 7, 3 * n, 3 * n);
        g.setColor(Color.WHITE);
        g.fillRect(x + 2 * cell, y + 12, n, n);
        
        g.setColor(previewColor);
        g.fillRect(x, y + 32, 5 * n, 5 * n);
        
        x = x + 30;        
        
        g.setColor(Color.BLACK);
        g.fillRect(x, y + 2, 5 * n, 5 * n);
        g.setColor(previewColor);
        g.fillRect(x + cell, y + 7, 3 * n, 3 * n);
        g.setColor(Color.WHITE);
        g.fillRect(x + 2 * cell, y + 12, n, n);

        g.setColor(Color.WHITE);
        g.fillRect(x, y + 32, 5 * n, 5 * n);
        g.setColor(previewColor);
        g.fillRect(x + cell, y + 37, 3 * n, 3 * n);

        g.setColor(Color.WHITE);
        x = x + 30;
        g.fillRect(x, y + 2, 5 * n, 5 * n);
        g.setColor(previewColor);
        g.fillRect(x + cell, y + 7, 3 * n, 3 * n);
        g.setColor(Color.BLACK);
        g.fillRect(x + 2 * cell, y + 12, n, n);

        
        g.setColor(Color.BLACK);
        g.fillRect(x, y + 32, 5 * n, 5 * n);
        g.setColor(previewColor);
        g.fillRect(x + cell, y + 37, 3 * n, 3 * n);

        x = x + 30 ;
        int textStartY = y + 2;

        // draw the preview text
        g.setColor(previewColor);
        // Text rows are 20 pixels apart: coloured text on the background, black text on a coloured
        // bar, then coloured text on a white bar.
        g.drawString(text,x + cell,textStartY+fontHeight-3);
        g.fillRect(x, textStartY + 20, stringWidth + 10,16);
        g.setColor(Color.BLACK);
        g.drawString(text,x + cell,textStartY+fontHeight-3+20);

        g.setColor(Color.WHITE);
        g.fillRect(x, textStartY + 40, stringWidth + 10, 16);
        g.setColor(previewColor);
        g.drawString(text,x + cell,textStartY+fontHeight-3+40);
        
         
        // The final 55 pixel swatch sits 15 pixels after the text, which completes the 160 pixels
        // used for centring: 90 + 15 + 55.
        x = x + 15 + stringWidth ;
        g.setColor(previewColor);
        g.fillRect(x, y + 2, 55, 55);   
    }
}
