package com.mm.exp.clock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JLabel;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TimeDemoTest {
    @AfterEach
    void closeWindows() throws Exception {
        Swing.disposeWindows();
    }

    @Test
    void labelShowsThePickedDateAtThePickedTime() throws Exception {
        TimeDemo demo = Swing.show(new TimeDemo());
        JLabel label = (JLabel) demo.getComponent(0);
        JXDatePicker datePicker = (JXDatePicker) demo.getComponent(1);
        TimePicker timePicker = (TimePicker) demo.getComponent(2);
        Date afternoon = new GregorianCalendar(1999, Calendar.JANUARY, 1, 14, 25, 36).getTime();
        Calendar expected = new GregorianCalendar(2020, Calendar.FEBRUARY, 3);

        Swing.run(() -> timePicker.getTimeModel().setTime(afternoon, datePicker.getTimeZone()));
        Swing.run(() -> datePicker.setDate(expected.getTime()));
        expected.set(Calendar.HOUR_OF_DAY, 14);
        expected.set(Calendar.MINUTE, 25);
        expected.set(Calendar.SECOND, 36);
        assertEquals(demo.outFmt.format(expected.getTime()), label.getText());

        Swing.run(() -> timePicker.getTimeModel().setHourOfDay(9));
        expected.set(Calendar.HOUR_OF_DAY, 9);
        assertEquals(demo.outFmt.format(expected.getTime()), label.getText());
    }
}
