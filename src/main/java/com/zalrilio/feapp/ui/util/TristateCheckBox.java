/*
 * Provides a check box with three states, kept wholly in the button model. The UI's own model is
 * wrapped by an inner decorator and installed with setModel, and each state is encoded in the
 * wrapped model's selected and armed flags. A mouse press or the keyboard "pressed" action moves
 * the state through NOT_SELECTED, SELECTED and DONT_CARE in a loop, while setState, setSelected
 * and getState set or read it directly.
 */
package com.zalrilio.feapp.ui.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ActionMapUIResource;

public class TristateCheckBox extends JCheckBox{
  
  /**
   * Three fixed tokens compared by identity with ==; the private State constructor keeps other
   * instances from existing.
   */
  public static final State NOT_SELECTED = new State(), SELECTED = new State(),
                            DONT_CARE = new State();

  private final TristateDecorator decorator;

  // Outside mouse listeners are ignored; the state is cycled by the internal listener only
  public void addMouseListener(MouseListener mouseListener)
  {
  }
    
  /**
   * The press listener is added through super.addMouseListener because this class's own override
   * drops every listener passed to it.
   */
  public TristateCheckBox (final String text, final Icon icon, final State initial) {
    super (text, icon);
    // Add a listener for when the mouse is pressed
    super.addMouseListener (new MouseAdapter () {
      // The state changes on the press itself, not on release or click.
      public final void mousePressed (MouseEvent e) {
        grabFocus ();
        TristateDecorator.cycleStateOf (getDecorator (TristateCheckBox.this));
      }
    });    
    // Reset the keyboard action map
    ActionMap map = new ActionMapUIResource ();
    map.put ("pressed", new AbstractAction () {
      public final void actionPerformed (ActionEvent e) {
        System.out.println("actionPerformed:"+e);
        grabFocus ();
        TristateDecorator.cycleStateOf (getDecorator (TristateCheckBox.this));
      }
    });
    // Mapping "released" to null leaves key release without an action, so one key stroke cycles
    // the state once.
    map.put ("released", null);
    SwingUtilities.replaceUIActionMap (this, map);
    // set the model to the adapted model
    decorator = new TristateDecorator (getModel ());
    setModel (decorator);
    setState (initial);
  }
  
  public TristateCheckBox (String text, State initial) {
    this (text, null, initial);
  }
      
  public TristateCheckBox (String text) {
    // A box built with text only starts in DONT_CARE.
    this (text, DONT_CARE);
  }
      
  public TristateCheckBox () {
    this (null);
  }
  
  /**
   * A null state falls through to the DONT_CARE branch of applyState.
   */
  public void setState (State state) { 
    System.out.println("setState:"+state);
    TristateDecorator.applyStateTo (decorator, state); 
  }

  /** Return the current state, which is determined by the
  * selection status of the model.
  */
  public State getState () { 
    return TristateDecorator.currentStateOf (decorator);  
  }
      
  /**
   * Routes the boolean setter through the states, so setSelected(true) also clears the armed flag
   * that marks DONT_CARE.
   */
  public void setSelected (boolean b) {
    if (b) {
      setState (SELECTED);
    }else {
      setState (NOT_SELECTED);
    }
  }

  final static TristateDecorator getDecorator (TristateCheckBox cb) {
    return cb.decorator;
  }

  public static class State {
    private State () { // disallows any outside instances of this class
    }
  }

  private final class TristateDecorator implements ButtonModel {
    private final ButtonModel other;
    private TristateDecorator (ButtonModel other) {
      this.other = other;
    }

     static final void cycleStateOf (TristateDecorator model) {
      model.cycleState ();
    }

    static final void applyStateTo (TristateDecorator model, State state) {
      model.applyState (state);
    }
    
    static final State currentStateOf (TristateDecorator model) {
      return model.currentState ();
    }
    
    /**
     * Maps a state onto the wrapped model: NOT_SELECTED is all flags off, SELECTED is selected
     * only, and anything else is armed, pressed and selected. Armed is set on the wrapped model
     * directly because the decorator's setArmed ignores its argument; setPressed and setSelected
     * here resolve to the decorator's forwarding methods. Clearing armed before pressed matters
     * for Swing's toggle-button model, which flips selection and fires an action when pressed is
     * cleared while armed.
     */
    private void applyState (State state) {
      System.out.println("setState"+state);
      if (state == NOT_SELECTED) {
        other.setArmed (false);
        setPressed (false);
        setSelected (false);
      } else if (state == SELECTED) {
        other.setArmed (false);
        setPressed (false);
        setSelected (true);
      } else { // either "null" or DONT_CARE
        other.setArmed (true);
        setPressed (true);
        setSelected (true);
      }
    }

    /** Local method to determine a state from the model.
    * This method is used in the TristateButton's get method.
    */
    private State currentState () {
      // Only selected and armed decide the state; pressed is ignored, so selected with armed off
      // reads as SELECTED.
      if (isSelected () && !isArmed ()) {
        // normal white ==> normal checkbox
        return SELECTED;
      }
      else if (isSelected () && isArmed ()) {
        // gray ==> grayed checkmark
        return DONT_CARE;
      }
      else {
        return NOT_SELECTED; // normal black ==> no checkmark
      }
    }

    /**
     * Each call advances one step: NOT_SELECTED to SELECTED, SELECTED to DONT_CARE, DONT_CARE to
     * NOT_SELECTED.
     */
    private void cycleState () {
      State current = currentState ();
      if (current == NOT_SELECTED) {
        applyState (SELECTED); // jump from empty to check
      }
      else if (current == SELECTED) {
        applyState (DONT_CARE); // jump from check to grayed check
      }
      else if (current == DONT_CARE) {
        applyState (NOT_SELECTED); // jump from grayed check to empty
      }
    }

    // Delegate all remaining methods to the "other" button model
    public final void setArmed (boolean b) {
        // the armed flag is driven by applyState only
    }
    
    /**
     * Besides forwarding, ties the outer check box's focusability to the enabled flag, so a
     * disabled box takes no keyboard focus.
     */
    public final void setEnabled (boolean b) {
      setFocusable (b);
      other.setEnabled (b);
    }
    
    /**
     * Armed is read from the wrapped model, so the flag applyState sets persists even though
     * setArmed here does nothing.
     */
    public final boolean isArmed () { 
      return other.isArmed (); 
    }
    
    public final boolean isSelected () { 
      return other.isSelected (); 
    }
    
    public final boolean isEnabled () { 
      return other.isEnabled (); 
    }
    
    public final boolean isPressed () { 
      return other.isPressed (); 
    }
    
    public final boolean isRollover () { 
      return other.isRollover (); 
    }
    
    public final void setSelected (boolean b) { 
        System.out.println("setSelected "+b);
        other.setSelected (b); 
    }
    
    public final void setPressed (boolean b) { 
      System.out.println("setPressed "+b);
      other.setPressed (b); 
    }
    
    public final void setRollover (boolean b) { 
      other.setRollover (b); 
    }
    
    public final void setMnemonic (int key) { 
      other.setMnemonic (key); 
    }
    
    public final int getMnemonic () { 
      return other.getMnemonic (); 
    }
    
    public final void setActionCommand (String s) { 
      other.setActionCommand (s); 
    }
    
    public final String getActionCommand () { 
      return other.getActionCommand (); 
    }
    
    public final void setGroup (ButtonGroup group) { 
      other.setGroup (group); 
    }
    
    public final void addActionListener (ActionListener l) { 
      other.addActionListener (l); 
    }
    
    public final void removeActionListener (ActionListener l) { 
      other.removeActionListener (l); 
    }
    
    public final void addItemListener (ItemListener l) { 
      other.addItemListener (l); 
    }
    
    public final void removeItemListener (ItemListener l) { 
      other.removeItemListener (l); 
    }
    
    public final void addChangeListener (ChangeListener l) { 
      other.addChangeListener (l); 
    }
    
    public final void removeChangeListener (ChangeListener l) {
      other.removeChangeListener (l); 
    }
    
    public final Object [] getSelectedObjects () { 
        return other.getSelectedObjects (); 
    }
  }
}
