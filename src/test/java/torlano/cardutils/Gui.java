/*
 * Drives the running Swing window from the test thread. Every read or change of a component goes
 * through onEdt, which runs it on the event dispatch thread and waits for the result. Every lookup
 * goes through await, which polls every 50 ms and fails with a description of what it waited for.
 * Button and cell clicks are posted with invokeLater instead, so a click that opens a modal dialog
 * does not block the test, which then finds that dialog through window, dialogWith, answer or
 * choose. Component searches go depth first and skip table internals.
 */
package torlano.cardutils;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.CellRendererPane;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Drives the real window as a person would: finds components by text or type, answers dialogs. */
final class Gui {
    /**
     * Applies to each await call separately, not to a whole test.
     */
    private static final long TIMEOUT_MILLIS = 60_000;

    static MainFrame start() {
        // main may return before the frame is shown, so the shown frame is waited for. Windows
        // disposed by closeAll are not showing, so an earlier test's frame is not picked.
        MainFrame.main(new String[0]);
        return await(() -> (MainFrame) Arrays.stream(Frame.getFrames())
                .filter(frame -> frame instanceof MainFrame && frame.isShowing()).findFirst().orElse(null), "the main window");
    }

    static void closeAll() {
        // Disposes dialogs as well as frames, so the next start begins with no leftover window.
        onEdt(() -> {
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            return null;
        });
    }

    static <T> T onEdt(Callable<T> action) {
        AtomicReference<T> result = new AtomicReference<>();
        try {
            // invokeAndWait cannot be called from the event thread itself, so a call made there
            // runs directly.
            if (SwingUtilities.isEventDispatchThread()) {
                return action.call();
            }
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(action.call());
                } catch (Exception e) {
                    // Checked exceptions from the action are wrapped, and the outer catch wraps
                    // again, so the original stays reachable through the cause chain.
                    throw new IllegalStateException(e);
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result.get();
    }

    /** Waits until the probe, run on the event thread, gives something other than null or false. */
    static <T> T await(Supplier<T> probe, String what) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            T value = onEdt(probe::get);
            // Boolean.FALSE counts as not ready, so a boolean probe works like one returning an
            // object or null.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The deadline is checked only after a probe fails, so the probe always runs at least
            // once.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The first component of that type passing the test, outside tables' cells; null if none. */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<? super T> test) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            // Tables and renderer panes are not entered, so components only painted in cells are
            // never taken for live ones; cell buttons go through clickCell.
            if (child instanceof Container inner && !(child instanceof JTable) && !(child instanceof CellRendererPane)) {
                T found = find(inner, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends Component> T await(Container root, Class<T> type, Predicate<? super T> test) {
        return await(() -> find(root, type, test), "a " + type.getSimpleName() + " in " + root.getClass().getSimpleName());
    }

    static <T extends Component> T await(Container root, Class<T> type) {
        return await(root, type, component -> true);
    }

    static AbstractButton button(Container root, String text) {
        return await(root, AbstractButton.class, button -> text.equals(button.getText()));
    }

    /** Clicks once the button is shown and enabled, without waiting for what the click opens. */
    static void click(AbstractButton button) {
        // Waits only for a showing, enabled button. doClick is posted rather than waited for,
        // because a modal dialog it opens would otherwise block this thread.
        await(() -> button.isShowing() && button.isEnabled(), "'" + button.getText() + "' to be shown and enabled");
        SwingUtilities.invokeLater(button::doClick);
    }

    static void click(Container root, String text) {
        click(button(root, text));
    }

    static boolean isEnabled(Container root, String text) {
        AbstractButton button = button(root, text);
        return onEdt(button::isEnabled);
    }

    /** The text field to the right of the label with that text. */
    static JTextComponent fieldBeside(Container root, String labelText) {
        JLabel label = await(root, JLabel.class, l -> labelText.equals(l.getText()));
        // A field counts as beside the label when it starts further right and its vertical centre
        // is within one label height of the label's. For a label at y 10 with height 20 (centre
        // 20) and a field at y 8 with height 24 (centre 20), the gap is 0, below 20. The first
        // such field in tree order wins, not the nearest.
        return await(label.getParent(), JTextComponent.class, field -> field.getX() > label.getX()
                && Math.abs(field.getY() + field.getHeight() / 2 - label.getY() - label.getHeight() / 2) < label.getHeight());
    }

    static void type(JTextComponent field, String text) {
        // Sets the text in one step rather than typing keys, so document listeners react but key
        // listeners see nothing.
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }

    static String text(JTextComponent field) {
        return onEdt(field::getText);
    }

    static String awaitText(JTextComponent field, String part) {
        try {
            // Gives the whole text once it contains the part.
            return await(() -> field.getText().contains(part) ? field.getText() : null, "'" + part + "'");
        } catch (AssertionError e) {
            // On time-out the failure is rethrown with the field's current text appended, to show
            // what was there instead.
            throw new AssertionError(e.getMessage() + " in:\n" + text(field), e);
        }
    }

    /** Shows the tab with that title and gives its component. */
    static Container tab(Container root, String title) {
        JTabbedPane tabbedPane = await(root, JTabbedPane.class, pane -> pane.indexOfTab(title) >= 0);
        // Selecting the tab makes its contents showing, which click requires before it will press
        // a button.
        return onEdt(() -> {
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(title));
            return (Container) tabbedPane.getComponentAt(tabbedPane.indexOfTab(title));
        });
    }

    static void select(Container root, String item) {
        @SuppressWarnings("unchecked")
        JComboBox<String> comboBox = await(root, JComboBox.class);
        onEdt(() -> {
            comboBox.setSelectedItem(item);
            return null;
        });
    }

    static Window window(Predicate<Window> test, String what) {
        return await(() -> Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && test.test(w)).findFirst().orElse(null), what);
    }

    static Window dialogWith(Class<? extends Component> type) {
        return window(w -> find(w, type, c -> true) != null, "a dialog with a " + type.getSimpleName());
    }

    /** Answers the open message or confirm dialog with that button, and gives its message. */
    static String answer(String buttonText) {
        Window dialog = dialogWith(JOptionPane.class);
        // The message is read before clicking, because the dialog is disposed afterwards. Waiting
        // for it to close keeps the next search from finding it again.
        String message = onEdt(() -> String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage()));
        click(dialog, buttonText);
        await(() -> !dialog.isShowing(), "the dialog to close");
        return message;
    }

    /** Chooses the file in the open file chooser, or cancels it for null. */
    static void choose(File file) {
        Window dialog = dialogWith(JFileChooser.class);
        // Setting the file and approving does what picking it and pressing the approve button
        // would.
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        onEdt(() -> {
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
            return null;
        });
        await(() -> !dialog.isShowing(), "the file chooser to close");
    }

    static String[] columns(JTable table) {
        return onEdt(() -> Collections.list(table.getColumnModel().getColumns()).stream()
                .map(column -> String.valueOf(column.getHeaderValue())).toArray(String[]::new));
    }

    static String cell(JTable table, int row, String column) {
        // The column is found by its header text, so a header that is not shown, such as the view
        // column under HEX, cannot be read this way.
        return onEdt(() -> String.valueOf(table.getValueAt(row, table.getColumnModel().getColumnIndex(column))));
    }

    /** Closes the dialog, giving each row of its table as those columns' values joined by spaces. */
    static String[] closeRows(Window dialog, int... columns) {
        JTable table = await(dialog, JTable.class);
        return onEdt(() -> {
            String[] rows = new String[table.getRowCount()];
            for (int row = 0; row < rows.length; row++) {
                int r = row;
                rows[row] = Arrays.stream(columns).mapToObj(column -> String.valueOf(table.getValueAt(r, column))).collect(Collectors.joining(" "));
            }
            // Disposed in the same event-thread step that read the rows, so no change can come
            // between the two.
            dialog.dispose();
            return rows;
        });
    }

    /** Clicks the button in that cell as a person would: the row is selected, then its button pressed. */
    static void clickCell(JTable table, int row, String column) {
        SwingUtilities.invokeLater(() -> {
            int viewColumn = table.getColumnModel().getColumnIndex(column);
            // The row is selected first as a mouse press would, then the cell's editor, which must
            // be a button, is clicked. It is posted, not waited for, because the click may open a
            // modal dialog.
            table.setRowSelectionInterval(row, row);
            table.editCellAt(row, viewColumn);
            ((AbstractButton) table.getEditorComponent()).doClick();
        });
    }

    private Gui() {
    }
}
