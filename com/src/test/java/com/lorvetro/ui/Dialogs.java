/*
 * Closes each showing JDialog from a background loop and keeps its text, so tests can drive
 * actions that open modal dialogs. Every pass runs on the Swing event thread through
 * invokeAndWait, which is still served while a modal dialog waits. A JOptionPane has its message
 * recorded and a value set, which closes it, and an input pane first takes the next queued answer.
 * Other dialogs have their first JLabel text recorded and are disposed.
 */
package com.lorvetro.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Closes the modal dialogs the client opens (JOptionPane, MyDialog) and keeps their texts; an input dialog
 * gets the next queued answer, or is cancelled when there is none.
 */
public class Dialogs {
    public static final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Filled by tests and polled on the event thread; each input dialog consumes at most one
     * answer.
     */
    public static final Queue<String> answers = new ConcurrentLinkedQueue<>();

    public static void start() {
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    SwingUtilities.invokeAndWait(Dialogs::closeAll);
                    Thread.sleep(100);
                } catch (Exception e) {
                    // Any exception, including an interrupt of the sleep, ends the loop.
                    return;
                }
            }
        }, "dialogs");
        t.setDaemon(true);
        t.start();
    }

    public static String last() {
        return seen.isEmpty() ? null : seen.get(seen.size() - 1);
    }

    private static void closeAll() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing()) {
                continue;
            }
            JOptionPane pane = find((JDialog) w, JOptionPane.class);
            if (pane == null) {
                seen.add(find((JDialog) w, JLabel.class).getText());
                w.dispose();
                continue;
            }
            seen.add(String.valueOf(pane.getMessage()));
            String answer = pane.getWantsInput() ? answers.poll() : null;
            if (answer != null) {
                pane.setInputValue(answer);
            }
            // An input pane with no queued answer is cancelled; every other pane gets OK.
            pane.setValue(pane.getWantsInput() && answer == null ? JOptionPane.CANCEL_OPTION : JOptionPane.OK_OPTION);
        }
    }

    static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
