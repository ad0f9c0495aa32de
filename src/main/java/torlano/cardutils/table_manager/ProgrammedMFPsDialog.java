/*
 * Fills a read-only table with one row per UploadItem, in list order. The rows are copied when the
 * dialog is built, so later changes to the items don't appear in it.
 */
package torlano.cardutils.table_manager;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import torlano.cardutils.MainFrame;
import torlano.cardutils.models.UploadItem;

/** The readers of one task and what their upload gave. */
public class ProgrammedMFPsDialog extends JDialog {

    public ProgrammedMFPsDialog(MainFrame owner, boolean modal, int rowIndex, ArrayList<UploadItem> results, String fileName) {
        // rowIndex counts from 0, so index 0 with "a.ini" gives the title "Readers of task 1
        // (a.ini)".
        super(owner, "Readers of task " + (rowIndex + 1) + " (" + fileName + ")", modal);

        DefaultTableModel model = new DefaultTableModel(new String[] { "IP Address", "Group", "Processed", "Message" }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        // isProcessed is shown as Yes or No.
        results.forEach(item -> model.addRow(new Object[] { item.ipAddress, item.group, item.isProcessed ? "Yes" : "No", item.message }));

        add(new JScrollPane(new JTable(model)));
        setSize(640, 300);
        setLocationRelativeTo(owner);
    }
}
