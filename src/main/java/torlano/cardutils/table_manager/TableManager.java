/*
 * Drives the Swing table where each row pairs one reader configuration file with a set of device
 * groups. setMfpRecords groups the device records by group, and setSelectedFileType picks which
 * file filter the per-row browse button uses. The button editors installed in initTable send
 * clicks to the row handlers: choose a file, view it, pick groups or list the devices to program.
 * Whenever a handler changes rows it passes the full row list to eventListener.onRowsChange. The
 * config file view column and the remove column can be hidden from the view and restored, so view
 * column indexes can differ from model indexes.
 */
package torlano.cardutils.table_manager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import torlano.cardutils.MainFrame;
import torlano.cardutils.VisualizeConfigurationFileDialog;
import torlano.cardutils.models.ConfigGroupRow;
import torlano.cardutils.models.MFPRecord;
import torlano.cardutils.models.UploadItem;
import torlano.cardutils.utils.FileProcessor;
import torlano.cardutils.utils.HEXFileFilter;
import torlano.cardutils.utils.HWGFileFilter;
import torlano.cardutils.utils.INIFileFilter;

public class TableManager {
JTable infoTable;
	
	InfoTableModel infoTableModel;

	JScrollPane scrollPaneForTable;

	JComboBox<JCheckBox> comboBox;
	
	ArrayList<MFPRecord> mfpRecords = new ArrayList<>();
	
	ArrayList<String> allGrpsFrmTable = new ArrayList<>();
	
	String progressOfIPAddress;
	
	TableManager tableManager;
	MainFrame mainFrame;
	ITableManagerEventListener eventListener;
	
	// Table Columns on specific conditions
	TableColumn downloadColumn;
	TableColumn removeColumn;
	
	Map<String, ArrayList<MFPRecord>> mfpGroupCount;
	
	String fileName;
	
	private int currentSelectedOption = 0;
	
	// Last selected file type till now.
	String lastSelectedFileType = "";
	
	// Configuration file column. To show config emulation file
	private TableColumn configFileColumn;

	// Is Configuration file column is not visible
	boolean isConfigFileColumnRemoved = false;

	public TableManager(MainFrame mainFrame, JScrollPane scrollPaneForTable, ITableManagerEventListener eventListener, String fileName) {
		this.mainFrame = mainFrame;
		this.tableManager = this;
		this.fileName = fileName;
		this.scrollPaneForTable = scrollPaneForTable;
		
		// Initiate table columns
		infoTableModel = new InfoTableModel(new String[] { "Task No.", "Reader Configuration File", "View Config file content",
				"Groups", "Total # of Readers", ""});
		
		this.eventListener = eventListener;
		
		// Initialize table
		initTable();
		
		// Kept as an object because JTable.removeColumn only hides it from the view, and
		// addConfigFileColumnAtIndex needs the same column to restore it.
		configFileColumn = infoTable.getColumnModel().getColumn(2); // 2 is index of Configuration file column
	}
	
	public void setMfpRecords(ArrayList<MFPRecord> mfpRecords) {
		// Replaces the records, rebuilds the group-to-records map that the groups dialog and
		// isAllGrpsFinished read, and empties the table.
		this.mfpRecords = mfpRecords;
		
		mfpGroupCount = MFPRecord.getGroupCounts(mfpRecords);
		
		infoTableModel.clear();
	}
	
	public void clearTable() {
		infoTableModel.clear();
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	private void initTable() {
		infoTable = new JTable();
		infoTable.setModel(infoTableModel);

		TableColumnModel colModel = infoTable.getColumnModel();

		// File Chooser
		colModel.getColumn(1).setCellRenderer(new MultiDeviceTableButtonRenderer());
		colModel.getColumn(1).setCellEditor(new MultiDeviceTableButtonEditor(new JCheckBox(), e -> {
			// Zero means no file type has been chosen through setSelectedFileType, so no file
			// filter exists to browse with.
			if(currentSelectedOption != 0) {
				actionOfConfigurationBrowse(infoTable.getSelectedRow());
			} else {
				JOptionPane.showMessageDialog(mainFrame, "Please choose a file type to upload.");
			}
		}));

		// View Config file content
		colModel.getColumn(2).setCellRenderer(new MultiDeviceTableButtonRenderer());
		colModel.getColumn(2).setCellEditor(new MultiDeviceTableButtonEditor(new JCheckBox(), e -> {
			ConfigGroupRow row = infoTableModel.rows.get(infoTable.getSelectedRow());
			// An empty path is what a cancelled or missing file choice leaves in the row.
			if(!"".equals(row.configFile)) {
				actionOfVisualizationConfigFile(infoTable.getSelectedRow());
			} else {
				JOptionPane.showMessageDialog(mainFrame, "Please select Config file.");
			}
		}));

		colModel.getColumn(3).setCellRenderer(new MultiDeviceTableButtonRenderer());
		colModel.getColumn(3).setCellEditor(new MultiDeviceTableButtonEditor(new JCheckBox(), e -> {
			if (infoTable.getSelectedRow() >= 0)
				showGroupsSelectionForRowAt(infoTable.getSelectedRow());
		}));
		
		colModel.getColumn(4).setCellRenderer(new MultiDeviceTableButtonRenderer());
		colModel.getColumn(4).setCellEditor(new MultiDeviceTableButtonEditor(new JCheckBox(), e -> {
			if (infoTable.getSelectedRow() >= 0)
				showMFPsProgrammedForRowAt(infoTable.getSelectedRow());
		}));
		
		colModel.getColumn(5).setCellRenderer(new MultiDeviceTableButtonRenderer());
		colModel.getColumn(5).setCellEditor(new MultiDeviceTableButtonEditor(new JCheckBox(), e -> {
			if (infoTable.getSelectedRow() >= 0) {
				// Deleting a row shifts the later rows up, so the listener receives the new list.
				infoTableModel.removeRow(infoTable.getSelectedRow());
				eventListener.onRowsChange(infoTableModel.getRows());
			}
		}));
		
		// Set Row Height and Figure Column Widths
		infoTable.setRowHeight(20);
		infoTable.getColumnModel().getColumn(0).setPreferredWidth(30); // #

		infoTable.getColumnModel().getColumn(1).setPreferredWidth(200); // Configuration File
		infoTable.getColumnModel().getColumn(2).setPreferredWidth(300); // Configuration Info
		infoTable.getColumnModel().getColumn(3).setPreferredWidth(100); // Groups
		infoTable.getColumnModel().getColumn(4).setPreferredWidth(100); // Devices

		// Held so addRemoveColumn can show the column again after setProcessed has hidden it.
		removeColumn = infoTable.getColumnModel().getColumn(5);

		// Select the first row by default, if table is not empty
		if(infoTable.getRowCount() != 0)
        	infoTable.setRowSelectionInterval(0, 0);

		scrollPaneForTable.setViewportView(infoTable);
	}

	public void addRemoveColumn() {
		// addColumn appends, so the remove button always returns as the last view column.
		infoTable.addColumn(removeColumn);
		infoTable.updateUI();
	}
	
	public void addNewRow() {
		infoTableModel.addRow(new ConfigGroupRow());
		infoTable.updateUI();
		
		eventListener.onRowsChange(infoTableModel.getRows());
	}
	
	public void updateRows(ArrayList<ConfigGroupRow> rows) {
		// Overwrites model rows by position: row i of the argument replaces model row i.
		for (int i = 0; i < rows.size(); i++) {
			ConfigGroupRow row = rows.get(i);
			infoTableModel.updateRowAt(i, row);
		}
	}
	
	public void updateUI() {
		infoTable.updateUI();
	}
	
	public ArrayList<ConfigGroupRow> getRows() {
		return infoTableModel.getRows();
	}
	
	public int getRowCount() {
		return infoTable.getRowCount();
	}
	
	public int getColumnCount() {
		return infoTable.getColumnCount();
	}
	
	public int getSelectedRow() {
		return infoTable.getSelectedRow();
	}
	
	public void setColumnDisable(int columnIndex, ChangeEvent e) {
		// Only the view and groups button columns are handled; stopping the edit ends the current
		// button click on those cells.
		if(columnIndex == 2 || columnIndex == 3) {
			infoTable.editingStopped(e);
		}
	}
	
	public void setDisabled(boolean isDisabled) {
		infoTable.setEnabled(!isDisabled);
	}

	public void setProcessed() {
		// Six view columns means the remove column is still shown; it is the last one, view index
		// 5.
		if(infoTable.getColumnCount() == 6){
            infoTable.removeColumn(infoTable.getColumnModel().getColumn(5));
        }
        infoTable.updateUI();
	}
	
	// ----------------------------- Config file upload button ------------------------------------ //
	
	private void actionOfConfigurationBrowse(int index) {

		// The chooser and the row update run later on the Swing event thread. The row index is the
		// one captured when the button was clicked.
		Runnable configurationBrowse = () -> {

			File userSelectedFile = actionOfFileTypeSelection();
			String configFilePath = "";
			// A cancelled chooser yields null and stores an empty path, which clears any file
			// chosen before for that row.
			if (userSelectedFile == null) {
				configFilePath = "";
			} else {
				configFilePath = userSelectedFile.getPath();
			}

			// Uses the index captured at click time rather than the current selection, since the
			// selection may change before this runs.
			ConfigGroupRow row = infoTableModel.rows.get(index);
			row.setConfigFile(configFilePath);
			infoTableModel.updateRowAt(index, row);
			
			eventListener.onRowsChange(infoTableModel.getRows());
		};
		SwingUtilities.invokeLater(configurationBrowse);
	}
	
	// File type
	private File actionOfFileTypeSelection() {
		File choosenFile = null;
		// Options 1, 2 and 3 open the chooser with the HWG, INI and HEX filter; 0 and any other
		// value open no chooser and return null.
		switch (currentSelectedOption) {
			case 0:
				choosenFile = null;
				break;
	
			case 1:
				choosenFile = chooseFile(new HWGFileFilter());
				break;
	
			case 2:
				choosenFile = chooseFile(new INIFileFilter());
				break;
	
			case 3:
				choosenFile = chooseFile(new HEXFileFilter());
				break;
			default:
				choosenFile = null;
				break;
		}
		return choosenFile;
	}
	
	private File chooseFile(FileFilter filter) {
		return FileProcessor.chooseAFile(mainFrame, filter);
	}
	
	/** Should clear groups and add a new row to table, if file type is changed with out processing.
	 * 
	 * @param selectedFileType
	 */
	private void updateFileTypeSelection(String selectedFileType) {
		// A label different from the previous call empties every row and adds one fresh empty row,
		// which also notifies the listener; picking the same label again keeps the rows.
		if(!lastSelectedFileType.equals(selectedFileType)) {
			infoTableModel.clear();
			
			addNewRow();
		}
		
		lastSelectedFileType = selectedFileType;
	}
	
	/**
	 * Store the current selected file type.
	 * 
	 * @param selectedFileType The current Selected fileType
	 */
	public void setSelectedFileType(String selectedFileType) {
		final String optionNotSelected = "Choose File Type to Upload";
		final String hwgFileOption =  ".HWG+ (secure)";
		final String iniFileOption =  ".INI (Blob*, secure)";
		final String hexFileOption =  ".HEX (en.hex, secure)";

		// Runs before the switch, so the table is reset even when the label matches no case below.
		updateFileTypeSelection(selectedFileType);
		
		// A label matching none of the four cases leaves currentSelectedOption unchanged.
		switch (selectedFileType) {
			case hwgFileOption:
				currentSelectedOption = 1;
				break;

			case iniFileOption:
				currentSelectedOption = 2;
				break;

			case hexFileOption:
				currentSelectedOption = 3;
				break;
			case optionNotSelected:
				currentSelectedOption = 0;
			default:
				break;
		}
	}
	
	// Remove Configuration File Column
	public void removeConfigFileColumn() {
		// The flag keeps a second call from trying to remove a column that is no longer in the
		// view.
		if(!isConfigFileColumnRemoved) {
			infoTable.removeColumn(configFileColumn);
			isConfigFileColumnRemoved = true;
		}
	}

	// Add Configuration File Column at specified index
	public void addConfigFileColumnAtIndex(int index) {
	    if (isConfigFileColumnRemoved) {
	        infoTable.addColumn(configFileColumn);

	        // Get the TableColumnModel and the previously added column's index
	        TableColumnModel columnModel = infoTable.getColumnModel();
	        // The restored column lands at the end of the view, then moves to the requested
	        // position; for example with five visible columns it is added at index 5 and moved to
	        // index 2.
	        int currentIndex = columnModel.getColumnCount() - 1;

	        columnModel.moveColumn(currentIndex, index);

	        isConfigFileColumnRemoved = false;
	    }
	}
	
	// Show config file
	private void actionOfVisualizationConfigFile(int index) {
		// Shows the non-modal viewer only when a row is selected and that row has a config file
		// path.
		if( tableManager.getSelectedRow() != -1 && !"".equals(infoTableModel.rows.get(index).configFile) ) {
			VisualizeConfigurationFileDialog configFileDialog = new VisualizeConfigurationFileDialog(mainFrame, false, infoTableModel.rows.get(index).configFile);
			configFileDialog.setVisible(true);
		}
	}
	
	// ----------------------------- Groups Button ------------------------------------ //
	// Show Groups selection dialog.
	public void showGroupsSelectionForRowAt(int index) {
		// Needs setMfpRecords to have been called first, since that builds mfpGroupCount; with no
		// groups no dialog opens.
		if (!mfpGroupCount.isEmpty()) {

			// Groups already taken by other rows are passed to the dialog; the row's own groups
			// are left out so they stay selectable for it.
			ArrayList<String> groupsSelectedByOtherRows = new ArrayList<>();
			for (int i = 0; i < infoTableModel.rows.size(); i++) {

				if (i != index) {
					ConfigGroupRow row = infoTableModel.rows.get(i);
					groupsSelectedByOtherRows.addAll(row.groups);
				}
			}

			SelectDeviceGroupsDialog dlg = new SelectDeviceGroupsDialog(mainFrame, false, mfpGroupCount,
					groupsSelectedByOtherRows, index, infoTableModel.rows.get(index).groups, e -> {

						ConfigGroupRow row = infoTableModel.rows.get(index);
						// The callback rebuilds this row's upload list from scratch: each selected
						// group is looked up in mfpGroupCount and every record in it becomes one
						// UploadItem carrying its IP address, final group and record.
						row.results.clear();
						row.groups.forEach((g) -> {
							ArrayList<MFPRecord> records = mfpGroupCount.get(g);
							records.forEach((t) -> {
								UploadItem item = new UploadItem();
								item.ipAddress = t.ipAddress;
								item.group = t.finalGroup;
								
								row.results.add(item);
								item.mfpRecord = t;
							});
						});

						infoTableModel.updateRowAt(index, row);
						eventListener.onRowsChange(infoTableModel.getRows());
					});
			dlg.setVisible(true);
		}
	}
	
	// Check weather all device groups finished or not
	public boolean isAllGrpsFinished() {
		// Gathers the groups chosen across all rows; the result is true when every group key in
		// mfpGroupCount appears at least once. For groups A and B with rows holding [A] and [B] it
		// is true, and with an empty map it is always true.
		ArrayList<String> groupsSelectedByRows = new ArrayList<>();
		for (int i = 0; i < infoTableModel.rows.size(); i++) {
			ConfigGroupRow row = infoTableModel.rows.get(i);
			groupsSelectedByRows.addAll(row.groups);
		}

		return groupsSelectedByRows.containsAll(mfpGroupCount.keySet());
	}
	
	// ----------------------------- MFPs Button ------------------------------------ //
	
	public void showMFPsProgrammedForRowAt(int index) {
		// Model column 4 ("Total # of Readers") is view column 3 once the config file column is removed.
	    MultiDeviceTableButtonEditor editor = (MultiDeviceTableButtonEditor) infoTable.getCellEditor(index, infoTable.convertColumnIndexToView(4));
		String cellValue = editor.getCellEditorValue();
		// The cell text is split on the slash and only the first number is read, so "3/10" gives
		// 3; with 0 devices no dialog opens.
		int totalProgrammedDevices = Integer.parseInt(cellValue.split("/")[0]);
		if (totalProgrammedDevices != 0) {
			// Opens a modal dialog listing this row's upload items together with the current file
			// name.
			ProgrammedMFPsDialog dlg = new ProgrammedMFPsDialog(mainFrame, true,
					index, infoTableModel.rows.get(index).results, fileName);

			dlg.setVisible(true);
		}
	}

	// Get the total number of devices to be configured
	public int getdTotalIpAddressesToBeProgrammed() {
		// Sums the upload item counts of every row; a device listed in two rows' results is
		// counted twice.
		int totalIpAddress = 0;
		ArrayList<ConfigGroupRow> rows = infoTableModel.getRows();
		for (int i = 0; i < rows.size(); i++) {
			totalIpAddress += rows.get(i).results.size();
		}
		return totalIpAddress;
	}
}
