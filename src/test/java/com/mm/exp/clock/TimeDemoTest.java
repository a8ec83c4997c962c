/*
 * Tests TimeDemo: its label should format the date chosen in its date picker at the time chosen in
 * its time picker. Its Nimbus button should also replace the demo frame with one under the Nimbus
 * look and feel at the same bounds. Both tests act on the event thread through the Swing helper,
 * and each ends by closing all windows.
 */
package com.mm.exp.clock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TimeDemoTest {
    @AfterEach
    void closeWindows() throws Exception {
        Swing.disposeWindows();
        // The Nimbus test changes the global look and feel, so it is reset to Metal to keep later
        // tests on a single look.
        Swing.run(() -> UIManager.setLookAndFeel(new MetalLookAndFeel()));
    }

    @Test
    void labelShowsThePickedDateAtThePickedTime() throws Exception {
        TimeDemo demo = Swing.show(new TimeDemo());
        // These casts rely on the demo's child order: label, then date picker, then time picker.
        JLabel label = (JLabel) demo.getComponent(0);
        JXDatePicker datePicker = (JXDatePicker) demo.getComponent(1);
        TimePicker timePicker = (TimePicker) demo.getComponent(2);
        Date afternoon = new GregorianCalendar(1999, Calendar.JANUARY, 1, 14, 25, 36).getTime();
        Calendar expected = new GregorianCalendar(2020, Calendar.FEBRUARY, 3);

        // Only the time of day of the 1999 date should count, because the label takes its day from
        // the date picker; expected is therefore 3 February 2020 at 14:25:36.
        Swing.run(() -> timePicker.getTimeModel().setTime(afternoon, datePicker.getTimeZone()));
        Swing.run(() -> datePicker.setDate(expected.getTime()));
        expected.set(Calendar.HOUR_OF_DAY, 14);
        expected.set(Calendar.MINUTE, 25);
        expected.set(Calendar.SECOND, 36);
        assertEquals(demo.outFmt.format(expected.getTime()), label.getText());

        // Changing only the committed hour updates the label, with no change to the date.
        Swing.run(() -> timePicker.getTimeModel().setHourOfDay(9));
        expected.set(Calendar.HOUR_OF_DAY, 9);
        assertEquals(demo.outFmt.format(expected.getTime()), label.getText());
    }

    /**
     * Disposed frames stay in Frame.getFrames but are not displayable, so this skips frames closed
     * by earlier tests or replaced by the Nimbus button.
     */
    private static Frame demoFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isDisplayable() && "TimeDemo".equals(frame.getTitle())) {
                return frame;
            }
        }
        throw new AssertionError("no TimeDemo frame is open");
    }

    /**
     * Searches depth first and returns the first button with that text, or null if none is found.
     */
    private static AbstractButton button(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
                return (AbstractButton) component;
            }
            if (component instanceof Container) {
                AbstractButton found = button((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void nimbusButtonRebuildsTheFrameInNimbus() throws Exception {
        TimeDemo.main(new String[0]);
        // An empty job returns only after all previously queued events have run, such as any frame
        // creation that main posts.
        Swing.run(() -> { });
        Frame oldFrame = demoFrame();
        Rectangle oldBounds = oldFrame.getBounds();

        Swing.run(() -> button(oldFrame, "Nimbus").doClick());
        assertEquals(NimbusLookAndFeel.class, UIManager.getLookAndFeel().getClass());
        Frame newFrame = demoFrame();
        // The frame must be a new one rather than the old one restyled, and it must keep the old
        // frame's bounds.
        assertNotSame(oldFrame, newFrame);
        assertEquals(oldBounds, newFrame.getBounds());
    }
}
