/*
 * Wraps the Swing event thread for tests: each helper runs its work synchronously through
 * invokeAndWait, so the work's effects are visible to the caller once the helper returns.
 */
package com.mm.exp.clock;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs code on the event thread, shows components in frames and sends them mouse events.
 */
final class Swing {
    interface Job {
        void run() throws Exception;
    }

    private Swing() {
    }

    static void run(Job job) throws Exception {
        // A Job may throw checked exceptions but a Runnable cannot, so the exception is carried
        // out in this array and rethrown on the test thread; run must not be called on the event
        // thread, where invokeAndWait throws.
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                job.run();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static <T extends Component> T show(T component) throws Exception {
        run(() -> {
            JFrame frame = new JFrame("test");
            frame.add(component);
            frame.pack();
            frame.setVisible(true);
        });
        return component;
    }

    static void mouse(Component target, int id, int x, int y) throws Exception {
        // Dispatched on the event thread as a single left-button event with the button held down.
        run(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    static void disposeWindows() throws Exception {
        run(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }
}
