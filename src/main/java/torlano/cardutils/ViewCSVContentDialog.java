/*
 * Shows the caller's rows in a read-only table under six fixed headers, with the file name as the
 * title and the dialog centred on the owner.
 */
package torlano.cardutils;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/** The records of the device list, each with whether the plugin can configure it. */
public class ViewCSVContentDialog extends JDialog {

    public ViewCSVContentDialog(MainFrame owner, boolean modal, String[][] data, String fileName) {
        super(owner, fileName, modal);
        // Each row's fields are shown in header order, from Name to Status.
        DefaultTableModel model = new DefaultTableModel(data, new String[] { "Name", "Address", "IP Address", "Operation Panel", "Groups", "Status" }) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // False for every cell, so the table can only be read.
                return false;
            }
        };
        add(new JScrollPane(new JTable(model)));
        setSize(800, 400);
        setLocationRelativeTo(owner);
    }
}
