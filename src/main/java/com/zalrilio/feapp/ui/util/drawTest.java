/*
 * Runs a standalone Swing window that shows two RoundedPanel instances, each with a centered
 * opaque label. They are stacked in a panel with no layout manager, which sits beside a plain
 * label.
 */
package com.zalrilio.feapp.ui.util;

import java.awt.Color;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class drawTest {
    public static void main(String[] args){      
        JFrame tempFrame = new JFrame("HelloWorldSwing");
        tempFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        RoundedPanel jpnl = new RoundedPanel(3, 30, 30, 0, 0, 300, 100,Color.BLACK,Color.PINK);
        
        JLabel label = new JLabel("Title");
        label.setOpaque(true);
        jpnl.addToCenter(label,80,20 );

        RoundedPanel jpnl2 = new RoundedPanel(12, 30, 30, 0, 0, 300, 200,Color.BLACK,Color.GREEN);
        JLabel label2 = new JLabel("JPY 109.66");
        label2.setOpaque(true);
        jpnl2.addToCenter(label2,80,20 );

        JPanel testPnl = new JPanel();

        // With a null layout the setBounds calls alone place the panels: the second starts at y
        // 100, so the first, 101 pixels high, overlaps it by one row.
        testPnl.setLayout(null);

        jpnl.setBounds(0, 0, 301, 101);
        testPnl.add(jpnl, null);

        jpnl2.setBounds(0, 100, 301, 201);
        testPnl.add(jpnl2, null);
        
        // X_AXIS lays the plain label and the test panel side by side.
        tempFrame.getContentPane().setLayout(new BoxLayout(tempFrame.getContentPane(), BoxLayout.X_AXIS));
        tempFrame.getContentPane().add(new JLabel("adfssfsdfgf"));
        tempFrame.getContentPane().add(testPnl);
        testPnl.setBackground(Color.CYAN);
        //Display the window.
        tempFrame.setSize(400,500);
        tempFrame.setVisible(true);
tempFrame.getContentPane().setBackground(Color.magenta);
    }
}
