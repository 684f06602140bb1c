package com.zalrilio.feapp.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * JLabel that is used as a button. It shows the pressed icon while the mouse button is held
 * and calls mouse_actionPerformed when the mouse button is released inside the label.
 */
public abstract class IFXJLabelButton extends JLabel {

    private ImageIcon normalIcon;
    private ImageIcon pressedIcon;

    public IFXJLabelButton() {
        this(null, null);
    }

    public IFXJLabelButton(ImageIcon _normalIcon, ImageIcon _pressedIcon) {
        super();

        normalIcon = _normalIcon;
        pressedIcon = _pressedIcon;

        setVerticalTextPosition(JLabel.BOTTOM);
        setHorizontalTextPosition(JLabel.CENTER);

        setIcon(_normalIcon);
        addMouseListener(new MouseListener() {

            public final void mouseClicked(MouseEvent e) {
            }

            // Releasing outside the label restores the icon but does not fire the action.
            public final void mouseReleased(MouseEvent event) {
                setIcon(getNormalIcon(IFXJLabelButton.this));

                // If cursor is within boundaries of the button, call custom button action
                if (isCursorInButton(event.getX(), event.getY())) {
                    mouse_actionPerformed(event);
                }
            }

            public final void mousePressed(MouseEvent e) {
                setIcon(getPressedIcon(IFXJLabelButton.this));
            }

            public final void mouseExited(MouseEvent e) {
                setIcon(getNormalIcon(IFXJLabelButton.this));
            }

            public final void mouseEntered(MouseEvent e) {
            }
        });
    }

    public boolean isCursorInButton(int x, int y) {
        // Edges count as inside, so x equal to the width still fires.
        if (x < 0 || x > getWidth() ||
                y < 0 || y > getHeight()) {
            return false;
        }
        return true;
    }

    public abstract void mouse_actionPerformed(MouseEvent event);

    static final ImageIcon getNormalIcon(IFXJLabelButton _this) {
        return _this.normalIcon;
    }

    static final ImageIcon getPressedIcon(IFXJLabelButton _this) {
        return _this.pressedIcon;
    }
}
