/*
 * Interactive Swing analog clock for picking a time of day, either by dragging the hour, minute or
 * second hand or by pressing an hour number on one of two rings around the dial. Edits go to a
 * temporary TimeModel that is redrawn live, and each mouse release copies it into the permanent
 * TimeModel. Every permanent change is copied back into the temporary model and also fired as a
 * "date" property change. Each hand's ClockHandTracker turns the pointer angle into a tick, and a
 * minute drag across twelve o'clock carries into the hour. MultiListener decides which hand is
 * under the pointer and sets the cursor, while HourRolloverTracker maps presses on the number
 * rings to hours 0..23. Painting redraws the whole dial into an offscreen image on every repaint.
 */
package com.mm.exp.clock;

import java.awt.AWTException;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClockView extends JPanel {
    private static final double TWO_PI = 2.0 * Math.PI;

    /**
     * Angle between adjacent hour positions, 30 degrees; also the angle between hour tics and hour
     * numbers.
     */
    private static final double hourRads = TWO_PI / 12.0;

    /**
     * Fifteen degrees: half the angular width of an hour number's highlight backing, used for the
     * backing's corners.
     */
    private static final double halfHourRads = TWO_PI / 24.0;
    private static final double minuteRads = TWO_PI / 60.0;

    /**
     * Dial radius in pixels; tic marks, the second hand and the inner hands' lengths are all
     * measured from it.
     */
    private static final int radius = 80;
    /**
     * Inner edge of the hour number rings, 83 px: the inner ring spans 83..99 px and the outer
     * ring 99..115 px, since each band is numberHeight thick.
     */
    private static final int hilightRadius = radius + 3;
    private static final int diameter = radius * 2;
    /**
     * With radius 80 and gap 40, halfSize is 120 and the canvas is 240 x 240 px, so the clock
     * center is at (120, 120).
     */
    private static final int gap = 40;

    private static final int halfSize = radius + gap;
    /**
     * Each inner hand is this much shorter than the one outside it: the second hand is 80 px, the
     * minute hand 65 px and the hour hand 50 px.
     */
    private static final int ringDelta = 15;
    private static final int size = halfSize * 2;
    private static final int numberHeight = 16;

    /**
     * Moves the system pointer back onto a circle while a hand is dragged; it is null when
     * creating a Robot fails, and then the pointer is not constrained.
     */
    private static final Robot robot = makeRobot();


    /**
     * Committed time, changed only by mouse releases, hour-ring releases and callers of
     * getTimeModel().
     */
    private TimeModel permanentTimeModel = new TimeModel();
    private ClockCanvas clockCanvas;


    public ClockView() {
        super(new BorderLayout());

        final Point center = new Point(halfSize, halfSize);

        // Working copy edited by every drag step; it starts equal to the committed time and is
        // shared by all three trackers.
        temporaryTimeModel = new TimeModel(permanentTimeModel);

        CursorManager cursorManager = new CursorManager(this);

        // The second hand uses the full dial radius and 60 ticks, and each tick is stored directly
        // as the second.
        secondHandTracker = new ClockHandTracker(center, radius, makeSecondHand(radius), 60, temporaryTimeModel, permanentTimeModel) {
            @Override
            public void changeTime(int tick, TimeModel temporaryModel) {
                temporaryModel.setSecond(tick);
            }

            @Override
            int getTick() {
                return temporaryTimeModel.getSecond();
            }

            @Override
            protected void setTick(int theTick) {
                temporaryTimeModel.setSecond(theTick);
            }
        };

        int minuteRadius = radius - ringDelta;
        // The minute hand also has 60 ticks. A jump from above 45 to below 15 counts as passing
        // twelve o'clock forward and bumps the hour, and the opposite jump steps it back. For
        // example, dragging from minute 58 to 2 at 9:58 sets the time to 10:02.
        minuteHandTracker = new ClockHandTracker(center, minuteRadius, makeMinuteHand(minuteRadius), 60, temporaryTimeModel, permanentTimeModel) {
            @Override
            public void changeTime(int tick, TimeModel temporaryModel) {
                int previousTick = temporaryModel.getMinute();

                temporaryModel.setMinute(tick);
                if (previousTick > 45 && tick < 15) { // moved forward past the full hour
                    // The hour passed here is already 0..23. For 23 -> 0, the midnight branch of
                    // the hour tracker sets 0; for 13 -> 14, the last branch stores 14 unchanged.
                    hourHandTracker.changeTime((temporaryModel.getHourOfDay() + 1) % 24, temporaryModel);
                } else if (previousTick < 15 && tick > 45) { // moved backwards past the full hour
                    hourHandTracker.changeTime((temporaryModel.getHourOfDay() + 23) % 24, temporaryModel);
                }
            }

            @Override
            int getTick() {
                return temporaryTimeModel.getMinute();
            }

            @Override
            protected void setTick(int theTick) {
                temporaryTimeModel.setMinute(theTick);
            }
        };

        int hourRadius = minuteRadius - ringDelta;
        // The hour hand has only 12 positions, so changeTime maps a tick of 0..11 back onto 0..23.
        // It keeps the current half of the day, except at the twelve o'clock position, where it
        // switches halves. For example, a previous hour of 11 with tick 0 gives 12, a previous 12
        // with tick 11 gives 11, and a previous 15 with tick 4 gives 16.
        hourHandTracker = new ClockHandTracker(center, hourRadius, makeHourHand(hourRadius), 12, temporaryTimeModel, permanentTimeModel) {
            @Override
            public void changeTime(int tick, TimeModel temporaryModel) {
                int previousHour = temporaryModel.getHourOfDay();
                if (previousHour == 11 && tick == 0) {  // noon
                    temporaryModel.setHourOfDay(12);
                } else if (previousHour == 23 && tick == 0) { // midnight
                    temporaryModel.setHourOfDay(0);
                } else if (previousHour == 12 && tick == 11) { // 11:00am
                    temporaryModel.setHourOfDay(11);
                } else if (previousHour == 0 && tick == 11) { // 11:00pm
                    temporaryModel.setHourOfDay(23);
                } else if (previousHour >= 12 && tick < 12) {
                    temporaryModel.setHourOfDay(tick + 12);
                } else {
                    temporaryModel.setHourOfDay(tick);
                }

            }

            @Override
            protected double getAdjustment() {
                // The hour hand advances by a twelfth of the minute's angle. At minute 30 that is
                // pi/12, half of the 30-degree step to the next hour.
                int minute = getTemporaryTimeModel().getMinute();
                return ((minute * TWO_PI) / 60.0) / 12.0;
            }

            @Override
            int getTick() {
                // Returns 0..23; getAngle folds this to 0..11 with the interval modulus.
                return temporaryTimeModel.getHourOfDay();
            }

            @Override
            protected void setTick(int theTick) {
                temporaryTimeModel.setHourOfDay(theTick);
            }
        };
        // The canvas is the only mouse target: each tracker and the two helper listeners receive
        // both click and motion events from it.
        createClockCanvas();

        add(clockCanvas, BorderLayout.CENTER);

        clockCanvas.addMouseListener(secondHandTracker);
        clockCanvas.addMouseMotionListener(secondHandTracker);
        clockCanvas.addMouseListener(minuteHandTracker);

        clockCanvas.addMouseMotionListener(minuteHandTracker);
        clockCanvas.addMouseListener(hourHandTracker);
        clockCanvas.addMouseMotionListener(hourHandTracker);

        HourRolloverTracker hourRolloverTracker = new HourRolloverTracker(center);
        clockCanvas.addMouseListener(hourRolloverTracker);
        clockCanvas.addMouseMotionListener(hourRolloverTracker);

        // The trackers do not decide for themselves when a hand is hovered or picked up; this
        // listener calls startTrackingHand and stopTrackingHand for them.
        MultiListener multiListener = new MultiListener(cursorManager, hourHandTracker, minuteHandTracker, secondHandTracker);

        clockCanvas.addMouseMotionListener(multiListener);
        clockCanvas.addMouseListener(multiListener);

        // Repaints after any change to either model, so a drag step and a commit both show at
        // once.
        TimeListener redrawListener = new TimeListener() {
            @Override
            public void timeChanged(Integer newHour, Integer newMinute, Integer newSecond) {
                clockCanvas.repaint();
            }
        };

        permanentTimeModel.addListener(redrawListener);
        temporaryTimeModel.addListener(redrawListener);

        // Pushes committed values into the working copy, so a programmatic change or a commit also
        // moves the displayed hands. Only the fields reported as changed (non-null) are copied.
        permanentTimeModel.addListener(new TimeListener() {
            @Override
            public void timeChanged(Integer newHour, Integer newMinute, Integer newSecond) {
                if (newHour != null) {
                    temporaryTimeModel.setHourOfDay(newHour);
                }
                if (newMinute != null) {
                    temporaryTimeModel.setMinute(newMinute);
                }
                if (newSecond != null) {
                    temporaryTimeModel.setSecond(newSecond);
                }
            }
        });

        // Every committed change is also fired as the "date" property: today at the committed time.
        permanentTimeModel.addListener(new TimeListener() {
            @Override
            public void timeChanged(Integer newHour, Integer newMinute, Integer newSecond) {
                // support is created only when a property listener is added, so nothing is fired
                // before that. A null old value makes PropertyChangeSupport send every event.
                if (support != null) {
                    Date date = new Date();
                    permanentTimeModel.toDate(date, TimeZone.getDefault());
                    support.firePropertyChange("date", null, date);
                }
            }
        });

    }

    /**
     * Listeners added here hear only committed changes, not individual drag steps.
     */
    public void addTimeListener(TimeListener lsnr) {
        permanentTimeModel.addListener(lsnr);
    }

    /**
     * Remove a TimeListener
     *
     * @param lsnr   the listener to remove
     */
    public void removeTimeListener(TimeListener lsnr) {
        permanentTimeModel.removeListener(lsnr);
    }

    /**
     * Listeners added here are notified on every drag step and hour-ring press, before anything is
     * committed.
     */
    public void addTemporaryTimeListener(TimeListener lsnr) {
        temporaryTimeModel.addListener(lsnr);
    }

    public void removeTemporaryTimeListener(TimeListener lsnr) {
        // The hour tracker holds the same temporary model, so this removes the listener from the
        // model that addTemporaryTimeListener added it to.
        hourHandTracker.removeTimeListener(lsnr);
    }

    public TimeModel getTimeModel() {
        return permanentTimeModel;
    }

    public TimeModel getTemporaryTimeModel() {
        return temporaryTimeModel;
    }


    /**
     * Returns null instead of throwing when the platform refuses to create a Robot; trackMouseDown
     * checks for null before constraining the pointer.
     */
    @Nullable
    private static Robot makeRobot() {
        Robot tempRobot;

        try {
            tempRobot = new Robot();
        } catch (AWTException ignored) {
            //noinspection AssignmentToNull
            tempRobot = null;
        }

        return tempRobot;
    }

    /**
     * The hands are built pointing up toward twelve o'clock around the origin, and drawing rotates
     * them by getAngle. This one is a 1-px bar from the center to the tip.
     */
    private static Shape makeSecondHand(int radius) {
        return new Rectangle2D.Double(-0.5, -radius, 1, radius);
    }

    /**
     * Kite-shaped hand: a 15 px tail below the center, 3 px on each side at the center, and a tip
     * at -radius.
     */
    private static Shape makeMinuteHand(int radius) {
        GeneralPath path = new GeneralPath();
        path.moveTo(0, 15);
        path.lineTo(3, 0);
        path.lineTo(0, -radius);
        path.lineTo(-3, 0);
        path.closePath();
        return path;
    }

    /**
     * Same kite shape as the minute hand, but wider (4 px on each side) with a shorter 10 px tail.
     */
    private static Shape makeHourHand(int radius) {
        GeneralPath path = new GeneralPath();
        path.moveTo(0, 10);
        path.lineTo(4, 0);
        path.lineTo(0, -radius);
        path.lineTo(-4, 0);
        path.closePath();

        return path;
    }

    private void createClockCanvas() {
        clockCanvas = new ClockCanvas();
    }

    /**
     * Fixed-size drawing surface that renders the dial, hands, hour rings and highlights. It reads
     * the trackers and rollover state from the enclosing view.
     */
    private class ClockCanvas extends JPanel {
        private ClockCanvas() {
            // Field initializers run before this constructor body, so canvasSize is already set
            // here.
            assert canvasSize != null;
            setSize(canvasSize);
            setPreferredSize(canvasSize);
        }

        /**
         * Prebuilt strings for 0..24, indexed directly by the hour number in drawNumber.
         */
        private String[] digits = makeClockNumbers();

        private String[] makeClockNumbers() {
            String[] numbers = new String[25];
            for (int ii = 0; ii < 25; ii++) {
                numbers[ii] = String.format(Locale.getDefault(), "%d", ii);
            }

            return numbers;
        }

        boolean rendered = false;
        private final Dimension canvasSize = new Dimension(size, size);
        /**
         * Offscreen buffer the whole clock is redrawn into on every paint before being copied to
         * the screen.
         */
        BufferedImage bgImage = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        /**
         * A full 360-degree arc centered on the origin, used both to fill the face and to draw its
         * rim.
         */
        private Arc2D circle = new Arc2D.Double(-radius, -radius, diameter, diameter, 0.0, 360.0, Arc2D.CHORD);
        private Stroke stroke = new BasicStroke(1.0F);
        /**
         * Tics start at the rim and point inward: hour tics are 8 px long and minute tics 2 px.
         */
        private final Shape hourTic = new Rectangle2D.Double(-0.5, -radius, 1, 8);
        private final Shape minuteTic = new Rectangle2D.Double(-0.5, -radius, 1, 2);

        /**
         * Wedges behind the twelve o'clock number of the inner ring and the outer ring; they are
         * rotated to the highlighted hour when drawn.
         */
        private final Shape lowHourBacking = makeHourBacking(false);
        private final Shape highHourBacking = makeHourBacking(true);

        /**
         * Builds a 30-degree ring segment centered on twelve o'clock. AM uses the band from 83 to
         * 99 px and PM the band from 99 to 115 px. Arc2D measures angles counterclockwise from
         * three o'clock, so 105..75 degrees straddles the top. The inner arc runs left to right, a
         * line goes to the outer right corner, the outer arc runs back to the left, and closePath
         * joins the ends.
         */
        private Shape makeHourBacking(boolean pm) {
            double arcRadius = hilightRadius + (pm ? numberHeight : 0);
            double outerRadius = arcRadius + numberHeight;
            double diameter = arcRadius * 2;
            double outerDiameter = outerRadius * 2;

            Arc2D innerArc = new Arc2D.Double(-arcRadius, -arcRadius, diameter, diameter, 105.0, -30.0, Arc2D.OPEN);

            GeneralPath path = new GeneralPath();
            // A clock angle of -15 degrees is the same point as Arc2D's 105 degrees, where the
            // inner arc begins.
            DoublePoint leftInnerCorner = new PolarClockPoint(arcRadius, -halfHourRads);
            path.moveTo(leftInnerCorner.getX(), leftInnerCorner.getY());
            path.append(innerArc, true);
            DoublePoint outerRightCorner = new PolarClockPoint(outerRadius, halfHourRads);
            path.lineTo(outerRightCorner.getX(), outerRightCorner.getY());

            Arc2D outerArc = new Arc2D.Double(-outerRadius, -outerRadius, outerDiameter, outerDiameter, 75.0, 30, Arc2D.OPEN);
            path.append(outerArc, true);
            path.closePath();

            return path;
        }

        @Override
        public void paintComponent(Graphics pGraphics) {
            // Every paint rebuilds the full image, so the picture never depends on what was drawn
            // before.
            Graphics g = bgImage.getGraphics();
            paintToImage(g);
            g.dispose();

            pGraphics.drawImage(bgImage, 0, 0, this);
        }

        @Override
        public void update(Graphics g) {
            // Paints without first clearing, since paintComponent fills the whole area itself.
            paint(g);
        }

        @Override
        public Dimension getSize() {
            // Always reports the fixed 240 x 240 size, whatever size the layout assigns.
            return canvasSize;
        }

        /**
         * Averages each channel with integer division. For example, a gray of 238 blended with
         * white gives (238 + 255) / 2 = 246.
         */
        private Color blendColors(Color c1, Color c2) {
            return new Color((c1.getRed() + c2.getRed()) / 2,
                    (c1.getGreen() + c2.getGreen()) / 2,
                    (c1.getBlue() + c2.getBlue()) / 2,
                    (c1.getAlpha() + c2.getAlpha()) / 2);
        }

        /**
         * Drawing order matters: background, face, tics, rim, hands, highlights, and numbers last,
         * so the numbers sit on top of their backing. The transform is restored in finally so the
         * next paint starts untranslated.
         */
        private void paintToImage(Graphics pGraphics) {
            Graphics2D g2 = (Graphics2D) pGraphics;

            setHighQualityRenderingHints(g2);

            g2.setStroke(stroke);
            g2.setColor(getBackground());
            g2.fillRect(0, 0, size, size);
            AffineTransform savedTransform = g2.getTransform();

            try {
                // From here on, the clock center is the origin for every shape.
                g2.translate(halfSize, halfSize);
                AffineTransform translatedTransform = g2.getTransform();

                g2.setColor(blendColors(getBackground(), Color.WHITE));
                g2.fill(circle);

                g2.setColor(Color.BLACK);

                // Twelve 30-degree rotations draw the hour tics all around; the sixty 6-degree
                // rotations below then draw the minute tics.
                for (int ii = 0; ii < 12; ii++) {
                    g2.draw(hourTic);

                    g2.rotate(hourRads);
                }

                for (int ii = 0; ii < 60; ii++) {
                    // Skips every fifth minute position, where an hour tic is already drawn.
                    if (ii % 5 != 0) {
                        g2.draw(minuteTic);
                    }
                    g2.rotate(minuteRads);
                }

                // Restores the exact centered transform instead of relying on 72 accumulated
                // rotations to return to it.
                g2.setTransform(translatedTransform);
                g2.setColor(Color.BLACK);
                g2.draw(circle);

                g2.setColor(Color.lightGray);

                // Each hand draws in only one of these two calls, depending on whether it is
                // hovered or pressed. Red hands are drawn after all black ones, so an active hand
                // appears on top.
                hourHandTracker.drawBlackHand(g2);
                minuteHandTracker.drawBlackHand(g2);
                secondHandTracker.drawBlackHand(g2);

                hourHandTracker.drawRedHand(g2);
                minuteHandTracker.drawRedHand(g2);
                secondHandTracker.drawRedHand(g2);

                drawRolloverHilight(g2);
                drawPressedHilight(g2);
                drawNumbers(g2);
            } finally {
                g2.setTransform(savedTransform);
            }
        }

        private void drawRolloverHilight(Graphics2D g2) {
            if (rolloverHour >= 0) {
                // Hour 15 gives 15 % 12 * 30 degrees = 90 degrees, and 15 >= 12 selects the outer
                // backing.
                double angle = rolloverHour % 12 * hourRads;
                g2.rotate(angle);
                g2.setColor(Color.WHITE);
                if (rolloverHour >= 12) {
                    g2.fill(highHourBacking);
                } else {
                    g2.fill(lowHourBacking);
                }

                // Undoes the rotation so the following drawing steps start again at the centered
                // transform.
                g2.rotate(-angle);
            }
        }

        private void drawPressedHilight(Graphics2D g2) {
            if (pressedHour >= 0) {
                // The pressed hour is drawn as a dark outline over the same backing the rollover
                // fills white.
                double angle = pressedHour % 12 * hourRads;
                g2.rotate(angle);
                g2.setColor(Color.DARK_GRAY);
                if (pressedHour >= 12) {
                    g2.draw(highHourBacking);
                } else {
                    g2.draw(lowHourBacking);
                }

                g2.rotate(-angle);
            }
        }


        /*
         * Hours 0..11 are drawn on an inner ring, hours 12..23 on an outer ring.
         * The ring of the current half of the day is drawn in black, the other in light gray.
         */
        private void drawNumbers(Graphics2D g2) {
            // Hours 12..23 count as the second half of the day and switch which ring is drawn in
            // black.
            boolean pm = hourHandTracker.getTemporaryTimeModel().getHourOfDay() > 11;

            if (pm) {
                g2.setColor(Color.lightGray);
            } else {
                g2.setColor(Color.BLACK);
            }

            for (int ii = 0; ii <= 11; ii++) {
                // Numbers are placed at 92 px, in the middle of the inner band (83..99 px).
                drawNumber(g2, ii, ii * hourRads, 92);
            }

            if (pm) {
                g2.setColor(Color.BLACK);
            } else {
                g2.setColor(Color.lightGray);
            }

            for (int ii = 12; ii <= 23; ii++) {
                // Outer numbers are placed at 108 px, in the middle of the outer band (99..115
                // px). Angles past 2*pi land on the same positions as hours 0..11.
                drawNumber(g2, ii, ii * hourRads, 108);
            }
        }

        /**
         * The radius parameter hides the class constant, so each ring passes its own distance.
         */
        private void drawNumber(Graphics2D g2, int number, double angle, int radius) {
            DoublePoint centerPoint = new PolarClockPoint(radius, angle);
            Point p2 = centerPoint.toPoint();

            // drawString positions text by its baseline at the left, so the point is moved 8 px
            // left and 5 px down to roughly center two digits. Single digits are moved back 4 px
            // because they are about half as wide.
            p2.translate(-8, 5); // adjust x & y

            if (number < 10) {
                p2.translate(4, 0); // adjust x again
            }
            g2.drawString(digits[number], p2.x, p2.y);
        }

        private void setHighQualityRenderingHints(Graphics2D g2) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        }

        /**
         * -1 means no hour is hovered or pressed; otherwise these hold 0..23.
         */
        private int rolloverHour = -1;
        private int pressedHour = -1;

        void setHilightHour(int hilightHour) {
            rolloverHour = hilightHour;
        }

        /**
         * Set the pressed hour and mark the hour hand as pressed
         * when the hour is valid (-1 means none).
         * @param pressedHour hour 0..23, or -1
         */
        void setPressedHour(int pressedHour) {
            // Any valid hour also turns the hour hand red through its pressed flag, and -1 clears
            // it.
            this.pressedHour = pressedHour;

            hourHandTracker.setPressed(pressedHour >= 0);
        }
    }

    /**
     * currentCursor is cached so setCursor is called only when the cursor actually changes on
     * mouse moves.
     */
    private static final Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    private static final Cursor pointer = Cursor.getDefaultCursor();
    private Cursor currentCursor = null;

    private class CursorManager {
        private final Component component;

        private CursorManager(Component cmp) {
            component = cmp;
        }

        private void setMoveCursor() {
            if (currentCursor != moveCursor) {
                component.setCursor(moveCursor);
                currentCursor = moveCursor;
            }
        }

        private void setPointerCursor() {
            if (currentCursor != pointer) {
                component.setCursor(pointer);
                currentCursor = pointer;
            }
        }
    }

    /**
     * Mouse handler for one hand. While inRange is true (hand hovered or being dragged), drags
     * move the hand, and on release the working time is committed to the permanent model.
     * Subclasses define how a tick maps onto the time model.
     */
    private abstract static class ClockHandTracker extends MouseInputAdapter {
        boolean inRange = false;
        /**
         * Last processed pointer position, so repeated events at the same pixel are ignored.
         */
        Point priorPoint;
        final Point center;
        final int tipRadius;
        /**
         * Squared tip radius, so distances can be compared without taking square roots.
         */
        final int r2;
        /**
         * Distance from the center at which the pointer is held during a drag. It starts at 0 and
         * is reset on every release.
         */
        private double innerLimit = 0.0;
        private double innerLimitSquared = 0.0;
        /**
         * While true, the hold distance follows the pointer outward; it is cleared once the
         * pointer passes the tip.
         */
        boolean readjustLimit = true;
        /**
         * Number of ticks around the dial: 60 for minutes and seconds, 12 for hours.
         */
        final int interval;
        private final Shape clockHand;
        private boolean pressed = false;

        private TimeModel temporaryTimeModel;
        private TimeModel permanentTimeModel;

        protected ClockHandTracker(Point center, int radius, Shape hand, int interval, TimeModel temporaryModel, TimeModel permanentModel) {
            this.center = center;
            tipRadius = radius; // the tip end of the clock hand
            r2 = tipRadius * tipRadius;
            this.interval = interval;
            clockHand = hand;

            permanentTimeModel = permanentModel;
            temporaryTimeModel = temporaryModel;
        }

        public int getTipRadius() {
            return tipRadius;
        }

        public void addTimeListener(TimeListener lsnr) {
            temporaryTimeModel.addListener(lsnr);
        }

        protected abstract void setTick(int tick);

        public boolean isPressed() {
            return pressed;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        /**
         * Remove a TimeListener from the temporary time model
         * @param lsnr the listener to remove
         */
        public void removeTimeListener(TimeListener lsnr) {
            temporaryTimeModel.removeListener(lsnr);
        }

        @Override
        public void mouseDragged(MouseEvent pMouseEvent) {
            // Only a hand that was hovered or picked up responds to drags.
            if (inRange) {
                trackMouseDown(pMouseEvent);
            }
        }

        /**
         * Turns the pointer position into a tick for this hand and applies it through changeTime
         * on the working model. When a Robot is available, it also keeps the pointer on a circle
         * around the center.
         */
        private void trackMouseDown(MouseEvent pMouseEvent) {
            Point originalMouseLocation = pMouseEvent.getPoint();
            Point adjustedMouseLocation = new Point(originalMouseLocation);

            if (!originalMouseLocation.equals(priorPoint)) { // skip repeated points
                // adjust for clock origin
                adjustedMouseLocation.translate(-center.x, -center.y);

                DoublePoint p2 = new DoublePoint(adjustedMouseLocation);

                // Angle in 0..2*pi, measured clockwise from twelve o'clock.
                double radians = p2.getPositiveAngle();

                assert radians >= 0.0 : String.format("radians = %6.1f\n", radians);
                assert radians <= TWO_PI : String.format("Radians = %6.1f\n", radians);

                double distanceSquared = p2.getDistanceSquared();

                if (robot != null) {
                    // The hold distance works like a ratchet. Moving outward raises it, while
                    // moving inward below it, or beyond the tip, puts the pointer back onto the
                    // circle at the same angle. For example, on the minute hand (tip 65 px),
                    // dragging at 50 px makes 50 the limit, and a step to 45 px is pulled back to
                    // 50. A step to 70 px is pulled to 50, and from then on the limit is 65, so
                    // every later step is held at 65 px.
                    if ((distanceSquared > r2) || (distanceSquared < innerLimitSquared)) {
                            /*
                            Mouse moved beyond the allowed distance.
                            Move the cursor back onto the inner limit circle at the same angle.
                             */

                        PolarClockPoint guidedPoint = new PolarClockPoint(innerLimit, radians);

                        Point newMousePoint = guidedPoint.toPoint();
                        newMousePoint.translate(center.x, center.y);

                        // screenPoint is the canvas's screen location, recorded in
                        // MultiListener.mousePressed; Robot works in screen coordinates.
                        robot.mouseMove(newMousePoint.x + screenPoint.x, newMousePoint.y + screenPoint.y);

                        if (distanceSquared > r2) {
                            // Beyond the tip: fix the limit at the tip radius.
                            readjustLimit = false;
                            innerLimitSquared = r2;
                            innerLimit = Math.sqrt(innerLimitSquared);
                        }
                    } else if (readjustLimit) {
                        // Remember the current distance as the limit the cursor is kept at.
                        innerLimitSquared = distanceSquared;
                        innerLimit = Math.sqrt(innerLimitSquared);
                    }
                }

                // Remove the hand's own offset (e.g. the hour hand's minute adjustment).
                double adjustedRadians = radians - getAdjustment();

                if (adjustedRadians < 0.0) {
                    adjustedRadians += TWO_PI;
                }

                int oldTick = getTick();

                // Rounds to the nearest tick. A minute hand at 93 degrees gives 93/360*60 = 15.5,
                // and adding 0.5 gives 16.0, so tick 16. An hour hand at 350 degrees gives 11.67 +
                // 0.5, which truncates to 12.
                int tick = (int) (adjustedRadians / TWO_PI * interval + 0.5);

                // A value that rounds to a full turn means the twelve o'clock position, tick 0.
                if (tick == interval) { // 60 or 12
                    tick = 0;
                }
                if (tick < 0) {
                    tick += interval;
                }

                // changeTime runs only on a real change, so listeners are not notified for pointer
                // moves within the same tick.
                if (tick != oldTick) {
                    changeTime(tick, temporaryTimeModel);
                }
            }
            // Stored even for ignored duplicate points, so only a move to a new pixel is
            // processed.
            priorPoint = originalMouseLocation;
        }

        abstract int getTick();

        protected double getAngle() {
            // getTick is folded with the modulus, so hour 15 and hour 3 both point at 90 degrees
            // before the hour hand's minute adjustment is added.
            return (((getTick() % interval) * TWO_PI) / interval) + getAdjustment();
        }

        /**
         * Rotate hand to account for positional changes induced by another hand
         *
         * @return -- Angle the hand is rotated beyond its tick position.
         * Default implementation is for the minute and second hands, where no adjustment is needed
         */
        protected double getAdjustment() {
            return 0.0;
        }

        /**
         * Apply the new tick value of this hand to the temporary time model.
         *
         * @param tick              -- new value after user has moved the clock hand
         * @param temporaryModel -- TimeModel being edited
         */
        public abstract void changeTime(int tick, TimeModel temporaryModel);

        public void drawBlackHand(Graphics2D g2) {
            // Drawn in black only when neither hovered nor pressed. The transform is saved and
            // restored so this rotation does not affect the next hand.
            if (!(inRange || pressed)) {
                g2.setColor(Color.BLACK);
                AffineTransform savedTransform = g2.getTransform();
                try {
                    g2.rotate(getAngle());
                    g2.fill(clockHand);
                } finally {
                    g2.setTransform(savedTransform);
                }
            }
        }

        public void drawRedHand(Graphics2D g2) {
            if (inRange || pressed) {
                g2.setColor(Color.RED);
                AffineTransform savedTransform = g2.getTransform();
                try {
                    g2.rotate(getAngle());
                    g2.fill(clockHand);
                } finally {
                    g2.setTransform(savedTransform);
                }
            }
        }

        private void stopTrackingHand() {
            inRange = false;
        }

        @SuppressWarnings("WeakerAccess")
        void startTrackingHand() {
            inRange = true;
        }

        /**
         * Detects whether the point lies within the bounding rectangle of the clock hand,
         * widened to at least 8 pixels and rotated to the hand's current angle.
         *
         * @param pt point relative to the canvas
         * @return Whether pt lies within the area of the clock hand.
         */
        public boolean isOverHand(Point pt) {
            // An 8 px wide strip from the center to the tip, so even the 1 px second hand can be
            // grabbed. Taking the union with the shape's bounds adds the tail behind the center.
            Rectangle wideRectangle = new Rectangle(-4, -tipRadius, 8, tipRadius);
            Rectangle handRectangle = clockHand.getBounds().union(wideRectangle);

            AffineTransform transform = new AffineTransform();
            transform.rotate(getAngle());
            Shape rotatedRectangle = transform.createTransformedShape(handRectangle);

            Point translatedPoint = new Point(pt);
            translatedPoint.translate(-center.x, -center.y);

            return rotatedRectangle.contains(new DoublePoint(translatedPoint));

        }

        // Screen location of the clock canvas
        @SuppressWarnings("WeakerAccess")
        Point screenPoint;

        @Override
        public void mouseReleased(MouseEvent e) {
            // Makes one last tracking step at the release point and then commits the whole working
            // time. Listeners see only the fields that differ.
            if (inRange) {
                stopTrackingHand();

                trackMouseDown(e);

                permanentTimeModel.applyChange(temporaryTimeModel);
            }

            // The hold circle is reset on every release, even for a hand that was not being
            // dragged.
            innerLimitSquared = 0.0; // reset the inner limit
            innerLimit = 0.0;
            readjustLimit = true;
        }

        public double getRadius(Point pt) {
            return center.distance(new Point2D.Double(pt.x, pt.y));
        }

        protected TimeModel getTemporaryTimeModel() {
            return temporaryTimeModel;
        }

    }

    /**
     * Handles the two hour number rings: hovering highlights a number, pressing shows that hour on
     * the working model, and releasing over a number commits it. It reads and writes the canvas's
     * rolloverHour and pressedHour directly.
     */
    private class HourRolloverTracker extends MouseInputAdapter {
        private Point center = null;
        /**
         * With hilightRadius 83 and numberHeight 16, these are 83^2 = 6889, 99^2 = 9801 and 115^2
         * = 13225. Squared distances are compared against them directly.
         */
        private static final double radSquared = hilightRadius * hilightRadius;
        private static final double midRadSquared = (hilightRadius + numberHeight) * (hilightRadius + numberHeight);
        private static final double outerRadSquared = (hilightRadius + 2 * numberHeight) * (hilightRadius + 2 * numberHeight);
        private boolean inHourRegion = false;

        HourRolloverTracker(Point center) {
            this.center = center;
        }

        @Override
        public void mouseMoved(MouseEvent pMouseEvent) {
            int oldHilightHour = clockCanvas.rolloverHour;
            int theHour = getHour(pMouseEvent.getPoint());

            clockCanvas.setHilightHour(theHour);
            // Repaints only when the highlighted hour actually changes, not on every mouse move.
            if (oldHilightHour != clockCanvas.rolloverHour) {
                ((Component)pMouseEvent.getSource()).repaint();
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            int theHour = getHour(e.getPoint());

            clockCanvas.setPressedHour(theHour);
            // inHourRegion records that this press began on a ring; the release and drag handlers
            // react only in that case.
            if (theHour >= 0) {
                inHourRegion = true;
                // Provide immediate feedback to user without making it a permanent change
                temporaryTimeModel.setHourOfDay(theHour);
                ((Component)e.getSource()).repaint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (inHourRegion) {
                int pressedHour = clockCanvas.pressedHour;
                clockCanvas.setPressedHour(-1);

                // After a drag off the rings, the pressed hour is already -1, so nothing is
                // committed.
                if (pressedHour >= 0) { // update only if pressedHour has been set somewhere inside a number region
                    ((Component)e.getSource()).repaint();

                    int theHour = getHour(e.getPoint());
                    if (theHour >= 0) {
                        // Committing through setHourOfDay notifies listeners, and the
                        // permanent-to-temporary listener copies the hour back into the working
                        // model.
                        permanentTimeModel.setHourOfDay(theHour);
                        ((Component)e.getSource()).repaint();
                    }
                }
            }

            inHourRegion = false;
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            if (inHourRegion) {
                int hour = clockCanvas.pressedHour;
                int revisedHour = getHour(e.getPoint());

                // Acts only when the pointer moves onto a different hour or off the rings, which
                // keeps model updates and repaints to real changes.
                if (hour != revisedHour) {
                    clockCanvas.setPressedHour(revisedHour);
                    clockCanvas.setHilightHour(revisedHour);

                    // If dragged inside the hour number region
                    if (revisedHour >= 0) {
                        // Provide immediate feedback to user without making it a permanent change
                        temporaryTimeModel.setHourOfDay(revisedHour);
                    } else {
                        // assign the last legitimate hour to the model to make sure the clock hand isn't left dangling somewhere.
                        temporaryTimeModel.setHourOfDay(permanentTimeModel.getHourOfDay());
                    }
                    ((Component)e.getSource()).repaint();
                }
            }
        }

        /**
         * Return the logical hour number from 0..23 for the point based on its location
         * in the hour area--0 at midnight, 1 at 1:00 am, 12 at noon, 13 at 1 pm, etc.
         *
         * @param mousePt point
         * @return -1 if outside the hour areas, or 0..23 for points within the inner and outer hour regions respectively
         */
        private int getHour(Point mousePt) {
            DoublePoint mousePointDbl = new DoublePoint(mousePt);
            // Squared distance from the center, so it can be compared with the squared ring radii;
            // the bounds are strict on both sides.
            double r = center.distanceSq(mousePointDbl);
            // Points inside the dial or beyond the outer ring give -1.
            if (r > radSquared && r < outerRadSquared) {
                boolean outer = r > midRadSquared;

                // make the point relative to the clock center
                mousePt.translate(-center.x, -center.y);

                DoublePoint pt = new DoublePoint(mousePt);

                // Round the angle to the nearest hour position; the inner ring gives 0..11, the outer ring 12..23.
                int hour = (int) (pt.getPositiveAngle() / hourRads + 0.5);
                if (hour == 12) {
                    hour = 0;
                }
                if (outer) {
                    hour += 12;
                }

                return hour;
            }

            return -1;
        }

    }

    /**
     * Point class that overrides some methods
     * to turn point into mathematical vector
     * and provide convenience methods.
     */
    private static class DoublePoint extends Point2D.Double {
        private DoublePoint(Point p) {
            super(p.x, p.y);
        }

        private DoublePoint(Point2D p) {
            super(p.getX(), p.getY());
        }

        private DoublePoint(double x, double y) {
            super(x, y);
        }

        public double getAngle() {
            // Angle measured clockwise from twelve o'clock; screen y grows downward.
            return Math.atan2(getX(), -getY());
        }

        /**
         * Get a scalar representation of the angle
         * @return value between 0 (no rotation) and 2*PI
         */
        public double getPositiveAngle() {
            double angle = getAngle();
            assert angle >= -TWO_PI;
            assert angle <= TWO_PI;
            // atan2 returns -pi..pi, so negative angles are shifted into 0..2*pi. For example,
            // straight left gives -pi/2, which becomes 3*pi/2.
            if (angle < 0.0) {
                angle += TWO_PI;
            }

            return angle;
        }

        public double getDistanceSquared() {
            double xVal = getX();
            double yVal = getY();
            return xVal * xVal + yVal * yVal;
        }

        public double getDistance() {
            return Math.sqrt(getDistanceSquared());
        }

        @NotNull
        public Point toPoint() {
            // Casting truncates toward zero instead of rounding, so a result can be off by up to
            // one pixel toward the center.
            return new Point((int)getX(), (int)getY());
        }

    }

    /**
     * Construct a rectangular point
     * based on polar coordinate features
     */
    private static class PolarClockPoint extends DoublePoint {
        private PolarClockPoint(double magnitude, double radians) {
            // Angle measured clockwise from twelve o'clock; screen y grows downward.
            super(magnitude * Math.sin(radians), -magnitude * Math.cos(radians));
        }
    }

    /**
     * Each argument is the new value of that field, or null if the field did not change in this
     * notification.
     */
    public interface TimeListener {
        void timeChanged(Integer newHour, Integer newMinute, Integer newSecond);
    }

    /**
     * Stand-alone demo showing the working time and the committed time in two labels below the
     * clock.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("Clock Test");
        final ClockView clockView = new ClockView();

        final JLabel timeView = new JLabel(" ", JLabel.CENTER);
        clockView.addTimeListener(new TimeListener() {
            @Override
            public void timeChanged(Integer newHour, Integer newMinute, Integer newSecond) {
                TimeModel model = clockView.getTimeModel();
                timeView.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", model.getHourOfDay(), model.getMinute(), model.getSecond()));
            }
        });

        final JLabel tempTimeView = new JLabel("", JLabel.CENTER);

        clockView.addTemporaryTimeListener(new TimeListener() {
            @Override
            public void timeChanged(Integer newHour, Integer newMinute, Integer newSecond) {
                TimeModel model = clockView.hourHandTracker.getTemporaryTimeModel();
                tempTimeView.setText(String.format("%02d:%02d:%02d", model.getHourOfDay(), model.getMinute(), model.getSecond()));
            }
        });

        JPanel timePanel = new JPanel(new GridLayout(1, 0));

        timePanel.add(tempTimeView);
        timePanel.add(timeView);

        frame.add(timePanel, BorderLayout.PAGE_END);
        frame.add(clockView, BorderLayout.CENTER);
        frame.pack();

        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.setVisible(true);

    }

    /**
     * Hover and press logic shared by all three hands. It makes at most one hand the tracked one,
     * sets the cursor, and on press starts the drag. The trackers are checked in construction
     * order: hour, minute, second.
     */
    private static class MultiListener extends MouseAdapter {
        private ClockHandTracker[] allTrackers;
        private CursorManager cursorManager;

        private MultiListener(CursorManager cursorManager, ClockHandTracker... listeners) {
            allTrackers = listeners;
            this.cursorManager = cursorManager;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            Component source = (Component) e.getSource();

            for (ClockHandTracker tracker : allTrackers) {
                // The first hand whose area contains the point wins, so where hands overlap the
                // earlier one in the list is picked and later ones are not checked.
                if (tracker.isOverHand(e.getPoint())) {
                    cursorManager.setMoveCursor();

                    tracker.startTrackingHand();

                    unTrackOthers(tracker);

                    currentTracker = tracker;

                    // Repaint so the tracked hand is drawn highlighted.
                    source.repaint();

                    return;
                } else if (tracker.inRange) {
                    tracker.stopTrackingHand();
                    if (currentTracker == tracker) {
                        currentTracker = null;
                    }
                    source.repaint();
                }

                // Runs after each hand that does not match; the cursor stays as a pointer unless a
                // later hand matches and returns first.
                cursorManager.setPointerCursor();
            }
        }

        /**
         * Stop tracking the current tracker's hand
         * unless it is the excluded tracker.
         *
         * @param exceptTracker -- tracker to ignore
         *                      (don't stop tracking the associated hand).
         */
        private void unTrackOthers(ClockHandTracker exceptTracker) {
            // Only the previously recorded tracker is stopped here; trackers stopped earlier in
            // the loop are already out of range.
            if (currentTracker != null && currentTracker != exceptTracker) {
                currentTracker.stopTrackingHand();
            }
        }

        private ClockHandTracker currentTracker = null;

        @Override
        public void mousePressed(MouseEvent e) {
            for (ClockHandTracker tracker : allTrackers) {
                // The hand under the press starts tracking immediately and records the canvas's
                // screen location for the pointer constraint. trackMouseDown then moves the hand
                // to the pressed point at once.
                if (tracker.isOverHand(e.getPoint())) {
                    tracker.startTrackingHand();

                    tracker.screenPoint = ((Component) e.getSource()).getLocationOnScreen();

                    tracker.trackMouseDown(e);

                    return;
                } else {
                    // Click was not over this hand.
                    // So stop tracking.
                    tracker.stopTrackingHand();
                }
            }
        }
    }

    private ClockHandTracker secondHandTracker;

    private ClockHandTracker minuteHandTracker;

    private ClockHandTracker hourHandTracker;

    private PropertyChangeSupport support;

    private TimeModel temporaryTimeModel;

    /**
     * Hour (0..23), minute and second, with set-and-notify methods. Listeners are kept in a
     * HashSet, so each is registered once and the notification order is not defined.
     */
    public static class TimeModel {
        private int hourOfDay;
        private int minute;
        private int second;
        private Set<TimeListener> listeners = new HashSet<>();


        public TimeModel() {
            this(0, 0, 0);
        }

        public TimeModel(int hour, int minute, int second) {
            hourOfDay = hour;
            this.minute = minute;
            this.second = second;
        }

        /**
         * Copies only the three time fields; the new model starts with its own empty listener set.
         */
        public TimeModel(TimeModel model) {
            hourOfDay = model.hourOfDay;
            minute = model.minute;
            second = model.second;
        }

        public int getHourOfDay() {
            return hourOfDay;
        }

        /**
         * Set current hour and notify listeners
         *
         * @param hourOfDay in range of 0 - 23
         */
        public void setHourOfDay(int hourOfDay) {
            // The range checks take effect only when assertions are enabled. Without them,
            // out-of-range values are stored and sent to listeners as is.
            assert hourOfDay >= 0 : String.format(Locale.getDefault(), "hour = %d\n", hourOfDay);
            assert hourOfDay < 24 : String.format(Locale.getDefault(), "Hour = %d\n", hourOfDay);

            this.hourOfDay = hourOfDay;
            fireTimeChanged(hourOfDay, null, null);
        }

        public int getMinute() {
            return minute;
        }

        /**
         * Set minute and notify time changed listeners
         *
         * @param minute - range of 0 to 59
         */
        public void setMinute(int minute) {
            assert minute >= 0 : String.format("minute = %d\n", minute);
            assert minute < 60 : String.format("Minute = %d\n", minute);

            this.minute = minute;
            fireTimeChanged(null, minute, null);
        }

        public int getSecond() {
            return second;
        }

        /**
         * Set second and notify  listeners
         *
         * @param second in range 0 - 59
         */
        public void setSecond(int second) {
            assert second >= 0 : String.format("second = %d\n", second);
            assert second < 60 : String.format("Second = %d\n", second);

            this.second = second;
            fireTimeChanged(null, null, second);
        }

        /**
         * Apply properties of otherModel to this instance.
         * Listeners are notified with the changed values; unchanged values are passed as null.
         * @param otherModel the model to copy the time from
         */
        public void applyChange(TimeModel otherModel) {
            Integer newHour = null;
            Integer newMinute = null;
            Integer newSecond = null;

            if (otherModel.hourOfDay != hourOfDay) {
                hourOfDay = otherModel.hourOfDay;
                newHour = hourOfDay;
            }

            if (otherModel.minute != minute) {
                minute = otherModel.minute;
                newMinute = minute;
            }

            if (otherModel.second != second) {
                second = otherModel.second;
                newSecond = second;
            }

            fireTimeChanged(newHour, newMinute, newSecond);

        }


        public void fireTimeChanged(Integer newHour, Integer newMinute, Integer newSecond) {
            // Loops over the HashSet directly, so a listener must not add or remove listeners on
            // the same model while it is being notified.
            for (TimeListener lsnr: listeners) {
                lsnr.timeChanged(newHour, newMinute, newSecond);
            }
        }


        public void addListener(TimeListener lsnr) {
            listeners.add(lsnr);
        }

        /**
         * Remove a TimeListener
         * @param lsnr the listener to remove
         */
        public void removeListener(TimeListener lsnr) {
            listeners.remove(lsnr);
        }

        /**
         * Keeps the date and milliseconds of the given Date and replaces hour, minute and second
         * in the given zone. The result is written back into the argument.
         */
        public void toDate(Date date, TimeZone timeZone) {
            Calendar cal = new GregorianCalendar(timeZone);

            cal.setTime(date);

            cal.set(Calendar.HOUR_OF_DAY, getHourOfDay());
            cal.set(Calendar.MINUTE, getMinute());
            cal.set(Calendar.SECOND, getSecond());

            date.setTime(cal.getTimeInMillis());
        }

        public void setTime(Date time, TimeZone timeZone) {
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTime(time);

            // Reads all three fields in the given zone and notifies with all of them non-null,
            // even if they are unchanged.
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
            second = calendar.get(Calendar.SECOND);
            fireTimeChanged(hourOfDay, minute, second);
        }
    }

    /**
     * @return the generated Swing Component
     */
    public Component getClock() {
        // Returns the inner canvas, which is where the mouse listeners are attached, not this
        // wrapping panel.
        return clockCanvas;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // The local support is created on first use. The listener is also registered with the
        // component's own support, so it receives both the component's property events and "date".
        if (support == null) {
            support = new PropertyChangeSupport(this);
        }
        support.addPropertyChangeListener(listener);
        super.addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        // Only "date" is routed to the local support; any other name goes only to the component's
        // own support.
        if (propertyName.equals("date")) {
            if (support == null) {
                support = new PropertyChangeSupport(this);
            }
            support.addPropertyChangeListener(listener);
        } else {
            super.addPropertyChangeListener(propertyName, listener);
        }
    }



}
