/*
 * Builds a Swing window that pairs a SwingX date picker with a TimePicker, shows their combined
 * date and time in a label above them, and adds a column of buttons for switching look and feel.
 * makeFrame handles both startup and every look-and-feel switch. It disposes any existing frame,
 * installs the chosen look and feel, then builds a fresh frame so every component is created under
 * the new UI defaults. The static sMainFrame links these calls, and its previous bounds are
 * carried over so a switch keeps the window's size and position. Each LandF constant owns one
 * action that routes back into makeFrame.
 */
package com.mm.exp.clock;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.OceanTheme;

import org.jdesktop.swingx.JXDatePicker;

/**
 * Demonstrates a date/time picker using ClockView components.  Also has selectable look and feel
 * stuff to show the appearance of the clock itself on various l-and-f's.
 */
@SuppressWarnings({"HardCodedStringLiteral", "AnonymousInnerClass"})
public class TimeDemo extends JPanel {

    // Holds the only live frame; makeFrame reads it for the old bounds and replaces it on every
    // call.
    private static JFrame sMainFrame = null;
    // Shared by both label-updating listeners; uses the default locale's date-time style.
    DateFormat outFmt = DateFormat.getDateTimeInstance();

    public static void main(String[] args) {
         makeFrame(LandF.Platform);
    }

    private static void makeFrame(LandF landf) {

        // Cope w/ look and feel change.  otherwise, force some reasonable defaults
        Rectangle oldBounds = null;
        // True only on a look-and-feel switch; on the first call there is no frame, so the default
        // bounds below are used.
        if (sMainFrame != null) {
            oldBounds = sMainFrame.getBounds();
            sMainFrame.dispose();
        }
        sMainFrame = null;

        // The look and feel must be installed before the new frame and its components are
        // constructed, because Swing components take their UI delegates when created.
        landf.install();

        sMainFrame = new JFrame("TimeDemo");
        sMainFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        sMainFrame.add(new TimeDemo(), BorderLayout.CENTER);
        sMainFrame.add(makeLandFButtons(), BorderLayout.WEST);

        // Either do default dimensions or use the prev. size
        if (oldBounds == null) {
            // First launch places the window at 10,10 with a size of 600 by 325.
            sMainFrame.setBounds(10, 10, 600, 325);
        } else {
            sMainFrame.setBounds(oldBounds);
        }

        sMainFrame.setVisible(true);
    }

    /**
     * Set up a simple date/time picker.
     */
    public TimeDemo() {

        // Grid: row 0 holds the label spanning two columns, row 1 holds the date picker in column
        // 0 and the time picker in column 1, and row 2 holds a filler.
        super(new GridBagLayout());

        Date now = new Date();

        GridBagConstraints cns = new GridBagConstraints();
        cns.gridx = 0; cns.gridy = 0;       // populate w/ formatted date/time label
        cns.gridwidth = 2;
        cns.anchor = GridBagConstraints.NORTHWEST;
        cns.fill = GridBagConstraints.BOTH;

        final JLabel label = new JLabel("time");
        add(label, cns);

        // Resets the span of 2 used by the label so each picker takes one column; gridx is still 0
        // for the date picker.
        cns.gridwidth = 1;
        cns.gridy = 1;      // populate w/ date and time picker components
        final JXDatePicker datePicker = new JXDatePicker();
        add(datePicker, cns);

        final TimePicker timePicker = new TimePicker();
        cns.gridx = 1;
        add(timePicker, cns);

        cns.gridy = 2;  // filler panel
        cns.gridx = 0;
        cns.gridwidth = 1;
        cns.fill = GridBagConstraints.BOTH;
        // Only the filler has a nonzero weighty, so it absorbs all extra height and keeps rows 0
        // and 1 at the top.
        cns.weighty = 1.;
        JLabel filler = new JLabel();       // pinned row content to top of screen
        add(filler, cns);

        // install listeners that cause the label to update if anything changes
        PropertyChangeListener pl = new PropertyChangeListener() {
            // Passes the date picker's Date and time zone to the time model's toDate, then formats
            // that same Date object into the label.
            public void propertyChange(PropertyChangeEvent evt) {
                Date date = datePicker.getDate();
                if (date == null) {
                    return;     // a cleared date picker has no date to show
                }
                timePicker.getTimeModel().toDate(date, datePicker.getTimeZone());
                label.setText(outFmt.format(date));
            }
        };
        datePicker.addPropertyChangeListener("date", pl);

        // Uses the same update path as the date listener but is triggered by the clock; the hour,
        // minute and second arguments are ignored and the values are read from the pickers
        // instead.
        ClockView.TimeListener timeListener = new ClockView.TimeListener() {
            @Override public void timeChanged(Integer newHour, Integer newMinute, Integer newSecond) {
                Date date = datePicker.getDate();
                if (date == null) {
                    return;
                }
                timePicker.getTimeModel().toDate(date, datePicker.getTimeZone());
                label.setText(outFmt.format(date));
            }
        };
        timePicker.addTimeListener(timeListener);

        // force initial values
        datePicker.setDate(now);
        // Both listeners are installed before these initial values are set, so those values can
        // reach the label through them.
        timePicker.getTimeModel().setTime(now, datePicker.getTimeZone());
    }

    /**
     * Simple enum to define a look and feel.
     */
    private enum LandF {
        /**
         * Platform and Ocean are resolved through UIManager when the enum initializes; the others
         * are fixed class names that a given JVM may not provide.
         */
        Platform(UIManager.getSystemLookAndFeelClassName()),
        Metal("javax.swing.plaf.metal.MetalLookAndFeel"),
        Ocean(UIManager.getCrossPlatformLookAndFeelClassName()),
        Motif("com.sun.java.swing.plaf.motif.MotifLookAndFeel"),
        Nimbus("javax.swing.plaf.nimbus.NimbusLookAndFeel"),
        GTK("com.sun.java.swing.plaf.gtk.GTKLookAndFeel"),
        ;

        private final String mName;
        /**
         * Each constant builds its own action once, in its constructor.
         */
        private Action mAction;

        LandF(String name) {
            mName = name;
            mAction = new LandFAction(this);
        }

        public String getLFName() {
            return mName;
        }

        /**
         * Runs extra() first so the Metal theme is chosen before the look and feel loads its
         * defaults; a failure is only printed and the frame is still rebuilt.
         */
        public void install() {
            try {
                extra();
                UIManager.setLookAndFeel(getLFName());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public Action getAction() {
            return mAction;
        }

        /**
         * Metal gets DefaultMetalTheme, while Ocean and Platform get OceanTheme; the other
         * constants leave the current theme unchanged.
         */
        private void extra() throws UnsupportedLookAndFeelException {
            if (this == Metal) {
                MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
            } else if (this == Ocean || this == Platform) {
                MetalLookAndFeel.setCurrentTheme(new OceanTheme());
            }
        }
    }

    /**
     * Action to change to particular l-and-f.
     */
    private static class LandFAction extends AbstractAction {
        private LandF mLookAndFeel;

        @Override
        public void actionPerformed(ActionEvent e) {
            // Disposes the current frame, including the button that fired this action, and builds
            // a new one.
            makeFrame(mLookAndFeel);
        }

        LandFAction(LandF lAndF) {
            // The button caption is the constant's name, for example "Nimbus".
            super(lAndF.toString());
            mLookAndFeel = lAndF;
        }
    }

    private static JPanel makeLandFButtons() {
        // Zero rows with one column means a single column that grows as needed: six buttons plus
        // the version label make seven rows.
        JPanel pnl = new JPanel(new GridLayout(0, 1));
        for (LandF lf : LandF.values()) {
            pnl.add(new JButton(lf.getAction()));
        }
        pnl.add(new JLabel(System.getProperty("java.version")));

        // wrap panel of buttons so they don't stretch inappropriately
        JPanel outerPanel = new JPanel();
        // The outer JPanel's default FlowLayout keeps the grid at its preferred size.
        outerPanel.add(pnl);
        return outerPanel;
    }
}
