/*
 * Tests TimePicker. Text typed in its field and committed with Enter should set the committed time
 * and notify time listeners once, while text that does not parse should change nothing. Its arrow
 * button should toggle a popup ClockView whose temporary edits appear in the field without being
 * committed. Expected field text is built with the default locale's time format, so the tests
 * follow whatever locale and zone the run uses.
 */
package com.mm.exp.clock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TimePickerTest {
    @AfterEach
    void closeWindows() throws Exception {
        Swing.disposeWindows();
    }

    /**
     * Takes today's date with the given time and formats it with DateFormat.getTimeInstance, the
     * same form the expected field text uses.
     */
    private static String timeText(int hour, int minute, int second) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, second);
        return DateFormat.getTimeInstance().format(time.getTime());
    }

    private static void typeAndCommit(JFormattedTextField field, String text) throws Exception {
        Swing.run(() -> {
            field.requestFocus();
            field.setText(text);
        });
        // Enter commits through the focused text component, and focus arrives a little later.
        for (int i = 0; i < 50 && !field.isFocusOwner(); i++) {
            // Waits up to 50 sleeps of 100 ms, five seconds in all, and then sends Enter whether
            // or not focus has arrived.
            Thread.sleep(100);
        }
        // The key event goes straight to the field, so Enter reaches the field's key handling
        // without a real keyboard.
        Swing.run(() -> field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                0, KeyEvent.VK_ENTER, '\n')));
    }

    @Test
    void typedTimeIsCommittedOnEnter() throws Exception {
        TimePicker picker = Swing.show(new TimePicker());
        JFormattedTextField field = (JFormattedTextField) picker.getComponent(0);
        List<Integer> committedHours = new ArrayList<>();
        picker.addTimeListener((hour, minute, second) -> committedHours.add(hour));

        typeAndCommit(field, timeText(14, 25, 36));
        ClockView.TimeModel model = picker.getTimeModel();
        assertEquals(14, model.getHourOfDay());
        assertEquals(25, model.getMinute());
        assertEquals(36, model.getSecond());
        assertEquals(1, committedHours.size());

        // Text that does not parse leaves the hour at 14 and fires no further commit.
        typeAndCommit(field, "abc");
        assertEquals(14, model.getHourOfDay());
        assertEquals(1, committedHours.size());
    }

    @Test
    void arrowButtonTogglesTheClockWhoseTemporaryTimeFillsTheField() throws Exception {
        TimePicker picker = Swing.show(new TimePicker());
        JFormattedTextField field = (JFormattedTextField) picker.getComponent(0);
        // These casts rely on the picker's child order: text field, then arrow button.
        JButton arrow = (JButton) picker.getComponent(1);
        ClockView.TimeModel model = picker.getTimeModel();
        Swing.run(() -> {
            model.setHourOfDay(8);
            model.setMinute(20);
            model.setSecond(30);
        });

        Swing.mouse(arrow, MouseEvent.MOUSE_PRESSED, 5, 5);
        Swing.run(() -> { });   // the popup is shown by a later event
        // The open popup is taken from the menu selection path, whose first element is expected to
        // be the popup holding the clock.
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        assertTrue(popup.isVisible());
        ClockView clock = (ClockView) popup.getComponent(0);

        // A press on the inner ring's 3, 91 pixels right of the center, changes the temporary time only.
        Swing.mouse(clock.getClock(), MouseEvent.MOUSE_PRESSED, 120 + 91, 120);
        // The field shows the temporary 3:20:30 while the committed hour stays at 8.
        assertEquals(timeText(3, 20, 30), field.getText());
        assertEquals(8, model.getHourOfDay());

        // A second press on the arrow hides the popup again.
        Swing.mouse(arrow, MouseEvent.MOUSE_PRESSED, 5, 5);
        assertFalse(popup.isVisible());
    }
}
