/*
 * Shows one clock for each entry of CITIES in a single row. Each clock has its translated city
 * name, an analogue dial, and the time and date in that city's time zone. A Swing timer calls
 * refresh once a second; refresh reads one server time from the ControlManager and passes it to
 * every clock. The constructor also calls refresh once, so the clocks are set before the first
 * tick. close stops the timer; until then it keeps firing.
 */
package com.zalrilio.feapp.ui;

import com.zalrilio.feapp.ControlManager;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * World clocks popup of the status bar: a dial and a digital time for each of the main trading
 * centres, driven by the server time and refreshed every second until close.
 */
public class PanelClocks extends JPanel {

	// city name (resource key) and its time zone, west to east
	private static final String[][] CITIES = {
		{"New York", "America/New_York"},
		{"London", "Europe/London"},
		{"Hong Kong", "Asia/Hong_Kong"},
		{"Tokyo", "Asia/Tokyo"},
		{"Sydney", "Australia/Sydney"}
	};

	private ControlManager controlManager;
	private RS translator;
	private Clock[] clocks;
	private Timer timer;

	public PanelClocks(ControlManager controlManager, RS translator) {
		this.controlManager = controlManager;
		this.translator = translator;
		// Sets up one grid column per city, with 4 pixels between the columns.
		setLayout(new GridLayout(1, CITIES.length, 4, 0));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		clocks = new Clock[CITIES.length];
		for (int i = 0; i < CITIES.length; i++) {
			// The city name is translated as a resource key. TimeZone.getTimeZone falls back to
			// GMT for an id it does not know.
			clocks[i] = new Clock(translator.t(CITIES[i][0]), TimeZone.getTimeZone(CITIES[i][1]));
			add(clocks[i]);
		}
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		// Filling the clocks at once means they are not blank during the first second.
		refresh();
		timer.start();
	}

	/**
	 * Sets every clock to the current server time.
	 */
	private void refresh() {
		// The time is read once and shared, so all the clocks show the same instant.
		long now = controlManager.getCurrentServerTime();
		for (int i = 0; i < clocks.length; i++) {
			clocks[i].setTime(now);
		}
	}

	/**
	 * Stops the clocks.
	 */
	public void close() {
		timer.stop();
	}

	/**
	 * One city: its name, a dial and the time and date below it.
	 */
	private static final class Clock extends JPanel {
		private TimeZone timeZone;
		private Dial dial = new Dial();
		private JLabel timeLabel = new JLabel("", SwingConstants.CENTER);
		/**
		 * Each clock has its own formatter because a SimpleDateFormat holds a single time zone,
		 * set in the constructor.
		 */
		private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

		Clock(String city, TimeZone timeZone) {
			this.timeZone = timeZone;
			timeFormat.setTimeZone(timeZone);
			dateFormat.setTimeZone(timeZone);
			setOpaque(false);
			setLayout(new BorderLayout());
			add(new JLabel(city, SwingConstants.CENTER), BorderLayout.NORTH);
			add(dial, BorderLayout.CENTER);
			add(timeLabel, BorderLayout.SOUTH);
		}

		void setTime(long time) {
			Date date = new Date(time);
			timeLabel.setText("<html><center>" + timeFormat.format(date) + "<br>"
				+ dateFormat.format(date) + "</center></html>");
			// The calendar is set to the city's zone, so HOUR gives the local 12-hour hour from 0
			// to 11 that the dial expects. For example, 15:30 local time gives 3.
			Calendar calendar = Calendar.getInstance(timeZone);
			calendar.setTimeInMillis(time);
			dial.setTime(calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND));
		}
	}

	/**
	 * A round clock face with hour, minute and second hands.
	 */
	private static final class Dial extends JComponent {
		private int hour, minute, second;

		Dial() {
			setPreferredSize(new Dimension(100, 100));
		}

		void setTime(int hour, int minute, int second) {
			this.hour = hour;
			this.minute = minute;
			this.second = second;
			repaint();
		}

		protected void paintComponent(Graphics g) {
			// Painting works on a copy of the graphics, so the antialiasing and strokes set here
			// do not carry over to other painting. The copy is disposed at the end.
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// The face fits the smaller side less 6 pixels, so the outline is not clipped. A 100
			// by 100 dial gives a size of 94 and a radius of 47.
			int size = Math.min(getWidth(), getHeight()) - 6;
			int cx = getWidth() / 2;
			int cy = getHeight() / 2;
			int r = size / 2;
			g2.setColor(Color.WHITE);
			g2.fillOval(cx - r, cy - r, size, size);
			g2.setColor(Color.DARK_GRAY);
			g2.drawOval(cx - r, cy - r, size, size);
			// hour marks
			for (int i = 0; i < 12; i++) {
				// Each mark is 30 degrees on from the last. Using sin for x and minus cos for y
				// puts angle 0 at the top and runs clockwise, since screen y grows downward. Each
				// mark runs from 85% of the radius out to the rim.
				double a = Math.PI * i / 6;
				g2.drawLine(cx + (int) (Math.sin(a) * r * 0.85), cy - (int) (Math.cos(a) * r * 0.85),
					cx + (int) (Math.sin(a) * r), cy - (int) (Math.cos(a) * r));
			}
			// hands: angles in turns of the dial
			drawHand(g2, cx, cy, r * 0.5, (hour + minute / 60.0) / 12.0, 3f, Color.BLACK);
			// The minute hand also moves with the seconds: 30 minutes 15 seconds gives (30 + 0.25)
			// / 60, about 0.504 of a turn.
			drawHand(g2, cx, cy, r * 0.75, (minute + second / 60.0) / 60.0, 2f, Color.BLACK);
			// The second hand jumps a whole second at a time, because second is an int.
			drawHand(g2, cx, cy, r * 0.85, second / 60.0, 1f, Color.RED);
			g2.dispose();
		}

		private void drawHand(Graphics2D g2, int cx, int cy, double length, double turn,
				float width, Color color) {
			// The turn is converted to radians, so 0.25 of a turn gives pi/2 and the hand points
			// to three o'clock.
			double a = 2 * Math.PI * turn;
			g2.setColor(color);
			// Round caps and joins make the thicker hands end smoothly.
			g2.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g2.drawLine(cx, cy, cx + (int) (Math.sin(a) * length), cy - (int) (Math.cos(a) * length));
		}
	}
}
