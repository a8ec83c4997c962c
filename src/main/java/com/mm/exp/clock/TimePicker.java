/*
 * Combines a formatted time text field with an arrow button that opens a ClockView in a popup
 * menu. Data moves in two directions. A committed value in the field is pushed into the clock's
 * time model using the default time zone, and a change to the clock's temporary time rewrites the
 * field's text. Callers reach the clock only through getTimeModel and the listener methods, which
 * delegate directly to the ClockView. Field initializers run in order, so clockView exists before
 * makePopup adds it.
 */
package com.mm.exp.clock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;

/**
 * A time text field with its own time value and popup clockView.
 */
public class TimePicker extends JPanel {
    /**
     * Client-property key that Swing's popup handling checks on the component that was clicked.
     */
    @NonNls public static final String DO_NOT_CANCEL_POPUP = "doNotCancelPopup";
    private ClockView clockView = new ClockView();
    /**
     * Must be declared after clockView, because makePopup adds it and the assert checks that it is
     * already set.
     */
    private JPopupMenu popupMenu = makePopup();
    private JFormattedTextField timeField;

    private JPopupMenu makePopup() {
        JPopupMenu popup = new JPopupMenu();
        popup.setLayout(new BorderLayout());
        assert clockView != null;
        popup.add(clockView, BorderLayout.PAGE_END);
        return popup;
    }

    public TimePicker() {
        super(new GridBagLayout());
        build();
    }

    private void build() {
        GridBagConstraints cns = new GridBagConstraints();
        cns.gridx = 0;
        cns.gridy = 0;
        cns.fill = GridBagConstraints.BOTH;
        cns.anchor = GridBagConstraints.NORTHWEST;

        // add a timefield
        DateFormat format = SimpleDateFormat.getTimeInstance();
        // Uses the default locale's time format; 8 columns is enough for a typical time string.
        timeField = new JFormattedTextField(format);
        timeField.setColumns(8);

        // when field changes, but not as a result of our clock listener...
        timeField.addPropertyChangeListener("value", new PropertyChangeListener() {
            // Fires when the field's value is committed; the new value is cast to Date and sent to
            // the clock model in the JVM's default zone.
            public void propertyChange(PropertyChangeEvent pPropertyChangeEvent) {
                Date revisedDate = (Date) pPropertyChangeEvent.getNewValue();
                clockView.getTimeModel().setTime(revisedDate, TimeZone.getDefault());
            }
        });


        add(timeField, cns);

        // listen for temporary time change to update text field
        clockView.addTemporaryTimeListener(new ClockView.TimeListener() {
            @Override
            public void timeChanged(Integer newHour, Integer newMinute, Integer newSecond) {
                // Builds a Calendar for today's date using the temporary model's hour, minute and
                // second with milliseconds cleared, so 14, 5 and 0 become today at 14:05:00.000,
                // then formats it with the field's own formatter.
                ClockView.TimeModel model = clockView.getTemporaryTimeModel();
                Calendar today = new GregorianCalendar();
                today.set(Calendar.HOUR_OF_DAY, model.getHourOfDay());
                today.set(Calendar.MINUTE, model.getMinute());
                today.set(Calendar.SECOND, model.getSecond());
                today.set(Calendar.MILLISECOND, 0);

                try {
                    String timeText = timeField.getFormatter().valueToString(today.getTime());
                    // setText changes only the text and not the committed value, so the value
                    // listener above stays silent until the user commits.
                    timeField.setText(timeText);
                } catch (ParseException e) {
                    // If formatting fails, the error is printed and the field keeps its old text.
                    e.printStackTrace();
                }
            }
        });

        JButton downButton = new JButton(arrowIcon);
        cns.gridx = 1;
        add(downButton, cns);

        // Reacts on mouse press rather than button action, so the popup toggles as soon as the
        // button is pressed.
        downButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                togglePopup();
            }
        });

        // borrow a combo box's popup-cancel marker so pressing the button doesn't dismiss and re-show the popup
        JComboBox box = new JComboBox();
        Object preventHide = box.getClientProperty(DO_NOT_CANCEL_POPUP);
        downButton.putClientProperty(DO_NOT_CANCEL_POPUP, preventHide);


    }


    private void togglePopup() {
        if (popupMenu.isVisible()) {
            popupMenu.setVisible(false);
        } else {
            // Moves focus into the field before the popup appears.
            timeField.requestFocusInWindow();  // force selection out
            // show the popup after pending events are processed
            Runnable runnable = new Runnable() {
                public void run() {
                    // Places the popup at the panel's left edge, directly below its bottom.
                    popupMenu.show(TimePicker.this, 0, getHeight());
                }
            };
            // Deferred so that pending events, including the focus change, are handled before the
            // popup is shown.
            SwingUtilities.invokeLater(runnable);
        }
    }

    private final Icon arrowIcon = new Icon() {
        // Points 4,4, 12,4 and 8,8 form a downward triangle inside the 14 by 14 icon.
        final Shape triangle = new Polygon(new int[]{4, 12, 8}, new int[]{4, 4, 8}, 3);

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g;
            // The transform is restored afterwards so the translation does not carry over to later
            // painting with the same Graphics.
            AffineTransform savedTransform = g2.getTransform();
            g2.translate(x, y);
            g2.setColor(Color.black);
            g2.fill(triangle);
            g2.setTransform(savedTransform);
        }

        public int getIconWidth() {
            return 14;
        }

        public int getIconHeight() {
            return 14;
        }
    };


    /**
     * Returns the clock's main model, not the temporary one that drives the field preview.
     */
    public ClockView.TimeModel getTimeModel() {
        return clockView.getTimeModel();
    }

    public void addTimeListener(ClockView.TimeListener listener) {
        clockView.addTimeListener(listener);
    }
    public void removeTimeListener(ClockView.TimeListener listener) {
        clockView.removeTimeListener(listener);
    }

}
