/*
 * Wraps a list of ConfigGroupRow and works out every cell from the row's fields when it is asked,
 * so a change to a row object shows once a matching fire method runs. Each mutator changes the
 * list first and then fires the matching event, so the JTable repaints only the rows affected.
 */
package torlano.cardutils.table_manager;

import java.io.File;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import torlano.cardutils.models.ConfigGroupRow;
import torlano.cardutils.models.UploadItem;

/**
 * The task table: number, file, view, groups, devices processed and remove. Every column but the
 * number shows a button.
 */
public class InfoTableModel extends AbstractTableModel {
    private final String[] columnNames;
    /**
     * getRows hands out this same list, and changes made through it send no event to the table.
     */
    ArrayList<ConfigGroupRow> rows = new ArrayList<>();

    public InfoTableModel(String[] columnNames) {
        this.columnNames = columnNames;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Column 0 is read-only; the other columns are editable, so their button editor gets the
        // clicks.
        return columnIndex >= 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ConfigGroupRow row = rows.get(rowIndex);
        return switch (columnIndex) {
            // Numbers start at 1 and are worked out from the position, so they shift after
            // removeRow.
            case 0 -> String.valueOf(rowIndex + 1);
            case 1 -> row.configFile.isEmpty() ? "Select File" : new File(row.configFile).getName();
            case 2 -> "View";
            case 3 -> row.groups.isEmpty() ? "Select Groups" : String.join(", ", row.groups);
            // Counts the processed items, for example 2 of 3 gives "2/3"; a task with no results
            // shows "0/0".
            case 4 -> row.results.stream().filter(item -> item.isProcessed).count() + "/" + row.results.size();
            // Default covers column 5 and any column after it.
            default -> "Remove";
        };
    }

    public void addRow(ConfigGroupRow row) {
        rows.add(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void updateRowAt(int index, ConfigGroupRow row) {
        rows.set(index, row);
        fireTableRowsUpdated(index, index);
    }

    public void removeRow(int index) {
        rows.remove(index);
        fireTableRowsDeleted(index, index);
    }

    public void clear() {
        rows.clear();
        fireTableDataChanged();
    }

    public ArrayList<ConfigGroupRow> getRows() {
        return rows;
    }
}
