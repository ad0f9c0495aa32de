/*
 * The check boxes follow the order of the groups map, so OK rebuilds the task's list in that
 * order. The caller's rowGroups list is changed in place, so the task row sees the new choice
 * without any copy. The dialog is disposed before onDone runs, so the callback runs with it
 * already closed.
 */
package torlano.cardutils.table_manager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import torlano.cardutils.MainFrame;
import torlano.cardutils.models.MFPRecord;

/**
 * A check box per device group with its reader count. Groups that other tasks hold are disabled
 * and the task's own are checked. OK writes the choice into the task's group list and calls
 * onDone; Cancel changes nothing.
 */
public class SelectDeviceGroupsDialog extends JDialog {

    public SelectDeviceGroupsDialog(MainFrame owner, boolean modal, Map<String, ArrayList<MFPRecord>> groups,
            ArrayList<String> groupsSelectedByOtherRows, int rowIndex, ArrayList<String> rowGroups, ActionListener onDone) {
        super(owner, "Groups of task " + (rowIndex + 1), modal);

        // A LinkedHashMap keeps the boxes in the order in which they were added.
        Map<String, JCheckBox> checkBoxes = new LinkedHashMap<>();
        JPanel panelGroups = new JPanel(new GridLayout(0, 1));
        panelGroups.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        groups.forEach((group, records) -> {
            // For example, a group with 4 records is labelled "Floor2 (4 readers)" and starts
            // checked if this task already holds it.
            JCheckBox checkBox = new JCheckBox(group + " (" + records.size() + " readers)", rowGroups.contains(group));
            // A disabled box keeps its checked state, so OK writes it back exactly as it was
            // shown.
            checkBox.setEnabled(!groupsSelectedByOtherRows.contains(group));
            checkBoxes.put(group, checkBox);
            panelGroups.add(checkBox);
        });

        JButton buttonOk = new JButton("OK");
        buttonOk.addActionListener(e -> {
            // The list is cleared and refilled from the boxes, so unchecking a box removes that
            // group.
            rowGroups.clear();
            checkBoxes.forEach((group, checkBox) -> {
                if (checkBox.isSelected()) {
                    rowGroups.add(group);
                }
            });
            dispose();
            onDone.actionPerformed(e);
        });
        JButton buttonCancel = new JButton("Cancel");
        buttonCancel.addActionListener(e -> dispose());

        JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        panelButtons.add(buttonOk);
        panelButtons.add(buttonCancel);

        add(new JScrollPane(panelGroups), BorderLayout.CENTER);
        add(panelButtons, BorderLayout.SOUTH);
        setSize(360, 300);
        setLocationRelativeTo(owner);
    }
}
