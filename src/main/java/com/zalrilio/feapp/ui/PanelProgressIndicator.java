/*
 * Shows a message followed by a loading word that gains one dot every half second, driven by a
 * background thread started in the constructor. The thread calls refresh until close asks it to
 * stop, while setMsg, setLoadingWord and reset put the label text back and restart the dot count.
 */
package com.zalrilio.feapp.ui;

import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelProgressIndicator extends JPanel
{
  private Logger logger = Logger.getLogger("PanelProgressIndicator");

  private String message;
  private String loadingWord;

  private ProgressWorker worker;
  private JPanel messagePanel = new JPanel();
  private JLabel messageLabel;
  private JPanel dotsPanel = new JPanel();
  private JLabel dotsLabel;
  private int tick;

  public PanelProgressIndicator(String message, String loadingWord)
  {
    this.message = message;
    this.loadingWord = loadingWord;
    worker = new ProgressWorker(this);
    tick = 0;
    this.buildUI();
    worker.start();
  }

  private void buildUI()
  {
    this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    this.add(Box.createRigidArea(new Dimension(10, 10)));
    this.messagePanel.setLayout(new BoxLayout(this.messagePanel,
        BoxLayout.X_AXIS));
    messageLabel = new JLabel(message);
    messagePanel.add(messageLabel);
    this.add(messagePanel);
    this.add(Box.createRigidArea(new Dimension(5, 10)));
    this.dotsPanel.setLayout(new BoxLayout(this.dotsPanel, BoxLayout.X_AXIS));
    dotsLabel = new JLabel(loadingWord);
    dotsPanel.add(dotsLabel);
    this.add(dotsPanel);
    this.add(Box.createRigidArea(new Dimension(5, 10)));
  }

  /**
   * Each call adds a dot until tick passes 50: calls 1 to 50 append 50 dots, and call 51 restores
   * the bare loading word and zeroes tick, so one cycle lasts about 25 seconds at the 500 ms
   * interval.
   */
  public synchronized void refresh()
  {
    tick++;
    if (tick > 50)
    {
      tick = 0;
      dotsLabel.setText(this.loadingWord);
    }
    else
    {
      dotsLabel.setText(dotsLabel.getText() + ".");
    }
  }

  public void setMsg(String message)
  {
    this.message = message;
    reset();
  }

  public void setLoadingWord(String loadingWord)
  {
    this.loadingWord = loadingWord;
    reset();
  }

  public void reset()
  {
    tick = 0;
    messageLabel.setText(this.message);
    dotsLabel.setText(this.loadingWord);
  }

  /**
   * Stops the worker for good; a Thread cannot be started twice, so animating again needs a new
   * panel.
   */
  public void close()
  {
    worker.requestStop(true);
  }

  final class ProgressWorker extends Thread
  {
    private PanelProgressIndicator indicator;
    private boolean stopped = false;

    public ProgressWorker(PanelProgressIndicator indicator)
    {
      this.indicator = indicator;
    }

    /**
     * The interrupt wakes run from its sleep at once instead of waiting up to 500 ms; passing
     * false only clears the flag.
     */
    public final void requestStop(boolean s)
    {
      this.stopped = s;
      if (stopped)
      {
        interrupt();
      }
    }

    @Override
    public final void run()
    {
      while (!this.stopped)
      {
        try
        {
          this.indicator.refresh();
          sleep(500);
        }
        catch (Exception e)
        {
          logger.log(Level.WARNING,
              "Err in ProgressWorker.run - sleep - (this should not be happen)", e);
        }
      }
    }
  }

}
