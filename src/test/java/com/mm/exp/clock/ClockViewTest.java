/*
 * Checks ClockView's pointer editing and its time model by showing a clock, setting its time on
 * the event thread and sending synthetic presses, drags and releases through the Swing helper.
 * Drags change only the temporary time model and its listeners. A release copies that time into
 * the committed model, whose time listeners and "date" property listeners then hear it. Which hand
 * moves depends on how far from the center the press lands, and the tests trace the hour carry at
 * twelve for the minute and hour hands. Two tests use ClockView.TimeModel alone to check change
 * notification and conversion to and from a Date in a given zone.
 */
package com.mm.exp.clock;

import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.beans.PropertyChangeEvent;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Drives a shown ClockView with mouse events on its canvas. Points are given as offsets from the
 * clock's center at (120, 120); each drag keeps one distance from the center, within the hand, so
 * that the clock never moves the real pointer.
 */
class ClockViewTest {
    private static final int CENTER = 120;

    /**
     * Tests that show a clock leave its frame open, so disposing all windows after each test keeps
     * frames from piling up across the run.
     */
    @AfterEach
    void closeWindows() throws Exception {
        Swing.disposeWindows();
    }

    /**
     * Shows a new clock and sets its committed time in one event-thread job, so no mouse event can
     * run between the three setters.
     */
    private static ClockView clockAt(int hour, int minute, int second) throws Exception {
        ClockView clock = Swing.show(new ClockView());
        Swing.run(() -> {
            clock.getTimeModel().setHourOfDay(hour);
            clock.getTimeModel().setMinute(minute);
            clock.getTimeModel().setSecond(second);
        });
        return clock;
    }

    /** Presses at the first point, drags through the others and, if asked, releases at the last. */
    private static void gesture(ClockView clock, boolean release, int... xy) throws Exception {
        // Pairs in xy are x, y offsets: the first pair is the press and each later pair is one
        // drag, so xy needs an even length of at least two.
        Swing.mouse(clock.getClock(), MOUSE_PRESSED, CENTER + xy[0], CENTER + xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            Swing.mouse(clock.getClock(), MOUSE_DRAGGED, CENTER + xy[i], CENTER + xy[i + 1]);
        }
        if (release) {
            Swing.mouse(clock.getClock(), MOUSE_RELEASED, CENTER + xy[xy.length - 2], CENTER + xy[xy.length - 1]);
        }
    }

    /**
     * Starts a fresh clock at hour:minute:00, runs a released gesture and checks the committed
     * hour and minute; the messages carry the start time because each test calls this several
     * times.
     */
    private static void assertCommitted(int hour, int minute, int[] drag, int newHour, int newMinute) throws Exception {
        ClockView clock = clockAt(hour, minute, 0);
        gesture(clock, true, drag);
        assertEquals(newHour, clock.getTimeModel().getHourOfDay(), "hour after dragging from " + hour + ":" + minute);
        assertEquals(newMinute, clock.getTimeModel().getMinute(), "minute after dragging from " + hour + ":" + minute);
    }

    @Test
    void handDragEditsTheTemporaryTimeAndTheReleaseCommitsIt() throws Exception {
        ClockView clock = clockAt(0, 0, 0);
        List<Integer> temporarySeconds = new ArrayList<>();
        List<Integer> committedSeconds = new ArrayList<>();
        clock.addTemporaryTimeListener((hour, minute, second) -> temporarySeconds.add(second));
        clock.addTimeListener((hour, minute, second) -> committedSeconds.add(second));

        // 75 pixels out, past the minute hand's tip: the second hand, dragged to 6 and then 9.
        gesture(clock, false, 0, -75, 45, -60, 60, -45);
        // At 75 pixels, (45, -60) lies 36.9 degrees clockwise of twelve and (60, -45) lies 53.1
        // degrees; at 6 degrees a second these come to 6.1 and 8.9, hence 6 and 9, and the press
        // at twelve adds no entry.
        assertEquals(Arrays.asList(6, 9), temporarySeconds);
        // Until the release, the committed second stays at its start value and its listener stays
        // silent.
        assertEquals(0, clock.getTimeModel().getSecond());
        assertTrue(committedSeconds.isEmpty());

        // The release lands on the last drag point, so it commits second 9 with a single call to
        // the committed listener.
        Swing.mouse(clock.getClock(), MOUSE_RELEASED, CENTER + 60, CENTER - 45);
        assertEquals(9, clock.getTimeModel().getSecond());
        assertEquals(Collections.singletonList(9), committedSeconds);
    }

    @Test
    void minuteHandCrossingTwelveStepsTheHour() throws Exception {
        // 53 pixels out: minute 50, minute 0, minute 5.
        int[] forward = {-45, -28, 0, -53, 28, -45};
        // At 53 pixels the forward points lie near 302, 0 and 32 degrees, that is minute 50, 0 and
        // 5; backward walks the same points in reverse.
        int[] backward = {28, -45, 0, -53, -45, -28};
        // Passing twelve forward adds an hour and passing it backward takes one away, wrapping 23
        // to 0 and 0 to 23, as in 10:50 to 11:05 and 0:05 to 23:50.
        assertCommitted(10, 50, forward, 11, 5);
        assertCommitted(23, 50, forward, 0, 5);
        assertCommitted(11, 5, backward, 10, 50);
        assertCommitted(0, 5, backward, 23, 50);
    }

    @Test
    void hourHandKeepsTheHalfOfTheDayAndCrossesTwelve() throws Exception {
        // 40 pixels out: 3 o'clock, then 4 o'clock.
        assertCommitted(15, 0, new int[]{40, 0, 32, 24}, 16, 0);
        // 34 pixels out: 11 o'clock, then 12 o'clock.
        int[] elevenToTwelve = {-16, -30, 0, -34};
        // Moving from 11 to 12 keeps the half of the day: morning 11 becomes noon 12, and evening
        // 23 becomes 0.
        assertCommitted(11, 0, elevenToTwelve, 12, 0);
        assertCommitted(23, 0, elevenToTwelve, 0, 0);
    }

    @Test
    void hourNumbersSetTheHour() throws Exception {
        ClockView clock = clockAt(8, 0, 0);
        List<Integer> committedHours = new ArrayList<>();
        clock.addTimeListener((hour, minute, second) -> committedHours.add(hour));

        // A press alone commits a ring number: from 8 the inner ring at 91 pixels gives hour 3,
        // then from 3 the outer ring at 107 pixels gives 15.
        gesture(clock, true, 91, 0);        // inner ring, 3
        assertEquals(3, clock.getTimeModel().getHourOfDay());
        gesture(clock, true, 107, 0);       // outer ring, 3 o'clock
        assertEquals(15, clock.getTimeModel().getHourOfDay());

        // The corner lies about 167 pixels out, beyond both rings, and the test expects it to
        // change nothing.
        gesture(clock, true, -118, -118);   // a corner of the canvas
        gesture(clock, true, 91, 0, 60, 0); // pressed on 3, dragged inside the dial
        // Dragging off the number before the release leaves both the committed and the temporary
        // hour at 15, and committedHours records no commit from this gesture or the corner one.
        assertEquals(15, clock.getTimeModel().getHourOfDay());
        assertEquals(15, clock.getTemporaryTimeModel().getHourOfDay());
        assertEquals(Arrays.asList(3, 15), committedHours);
    }

    @Test
    void dateListenersHearCommittedTimesOnly() throws Exception {
        ClockView clock = clockAt(8, 30, 0);
        List<PropertyChangeEvent> events = new ArrayList<>();
        // Only the "date" property is registered, so other property changes from the shown
        // component stay out of the list.
        clock.addPropertyChangeListener("date", events::add);

        gesture(clock, true, 107, 0);       // outer ring, 3 o'clock
        assertEquals(1, events.size());
        // The first event carries a null old value; its new value is a Date on today's day, with
        // the picked hour and the earlier minute.
        assertNull(events.get(0).getOldValue());
        Calendar picked = Calendar.getInstance();
        picked.setTime((Date) events.get(0).getNewValue());
        assertEquals(15, picked.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, picked.get(Calendar.MINUTE));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), picked.get(Calendar.DAY_OF_YEAR));

        gesture(clock, false, 0, -75, 45, -60); // the second hand, still held
        assertEquals(6, clock.getTemporaryTimeModel().getSecond());
        // A held drag changes the temporary second to 6 but fires no further "date" event.
        assertEquals(1, events.size());
    }

    @Test
    void applyChangePassesNullForUnchangedFields() {
        // A model built directly needs no window and no event thread.
        ClockView.TimeModel model = new ClockView.TimeModel(1, 2, 3);
        List<List<Integer>> heard = new ArrayList<>();
        model.addListener((hour, minute, second) -> heard.add(Arrays.asList(hour, minute, second)));

        // Only the minute differs from 1:02:03, so the listener hears null, 5, null exactly once.
        model.applyChange(new ClockView.TimeModel(1, 5, 3));
        assertEquals(Collections.singletonList(Arrays.asList(null, 5, null)), heard);
    }

    @Test
    void setTimeAndToDateCarryTheTimeOfDayThroughTheZone() {
        TimeZone kolkata = TimeZone.getTimeZone("Asia/Kolkata");    // UTC+05:30
        ClockView.TimeModel model = new ClockView.TimeModel();
        // 01:02:03 UTC read in a zone at UTC+05:30 gives 06:32:03.
        model.setTime(Date.from(Instant.parse("2020-01-01T01:02:03Z")), kolkata);
        assertEquals(Arrays.asList(6, 32, 3), Arrays.asList(model.getHourOfDay(), model.getMinute(), model.getSecond()));

        Date target = Date.from(Instant.parse("2021-06-15T20:00:00Z"));  // June 16 in Kolkata
        // toDate writes into target: it keeps the target's calendar day in the zone, 16 June, and
        // sets 06:32:03 there, which is 01:02:03 UTC.
        model.toDate(target, kolkata);
        assertEquals(Instant.parse("2021-06-16T01:02:03Z"), target.toInstant());
    }
}
