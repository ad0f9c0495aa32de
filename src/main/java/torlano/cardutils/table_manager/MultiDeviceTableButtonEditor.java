/*
 * Lends one JButton to every edited cell, labelled with the cell's value. A click ends editing
 * first, so the table goes back to its renderer, and then runs the listener the caller gave.
 */
package torlano.cardutils.table_manager;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

/** A task table cell's button: a click stops editing, then calls the listener. */
public class MultiDeviceTableButtonEditor extends DefaultCellEditor {
    private final JButton button = new JButton();
    private String label = "";

    public MultiDeviceTableButtonEditor(JCheckBox checkBox, ActionListener listener) {
        // The check box only fills DefaultCellEditor's constructor; getTableCellEditorComponent
        // returns the button instead.
        super(checkBox);
        button.addActionListener(e -> {
            stopCellEditing();
            listener.actionPerformed(e);
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        label = value == null ? "" : value.toString();
        button.setText(label);
        return button;
    }

    @Override
    public String getCellEditorValue() {
        // The label as it was shown is handed back as the edited value.
        return label;
    }
}
