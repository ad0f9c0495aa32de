/*
 * Swing panel that uploads config files to the card readers of many devices. The operator enters
 * one administrator login, loads a CSV device list, builds table rows that pair a config file with
 * device groups, and then uploads while a log and a progress bar report each device. CSV loading
 * runs on a background thread that turns rows into records, marks bad ones, cuts each record down
 * to one group and hands the records to TableManager. validateFields then passes the valid devices
 * and the credentials to the installer tab. Upload runs programMFPs and setDisableAndEnable on two
 * threads synchronized on this panel, so the controls return only after programming ends.
 */
package torlano.cardutils;

import com.ricoh.ridp.util.remote.cardreader.RemoteCardReaderStatus;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang3.StringUtils;

import torlano.cardutils.DeviceConfig.DeviceConfiguration;
import torlano.cardutils.models.ConfigGroupRow;
import torlano.cardutils.models.MFPRecord;
import torlano.cardutils.models.UploadItem;
import torlano.cardutils.table_manager.TableManager;
import torlano.cardutils.utils.CSVFileFilter;
import torlano.cardutils.utils.EnableDisableComponentSetter;
import torlano.cardutils.utils.FileProcessor;
import torlano.cardutils.utils.IPAddressValidator;
import torlano.cardutils.utils.LogUtils;
import torlano.cisplugin.DeviceProperties;

public class AdvMultiDeviceConfigPanel extends JPanel {

    /**
     * Copied from the login fields by validateFields. programMFPs reads these copies, not the
     * fields, when it uploads and polls status.
     */
    String username;
    String password = "";
    /**
     * Starts true and is never reassigned in this class, so every DeviceProperties, upload and
     * status call made here asks for HTTPS.
     */
    boolean useHttps = true;
    /**
     * Set true after the first file is chosen, and nothing here sets it back, not even resetAll.
     * Once it is true, cancelling the file dialog leaves the earlier path, records and table as
     * they were.
     */
    boolean browseBtnClickedOnce = false;
    String csvFilePath;
    String fileName;
    TableManager tableManager;
    /**
     * Distinct final groups of the valid records from the last CSV read. When this is empty, the
     * Add button shows a message instead of adding a row.
     */
    ArrayList<String> devGroups = new ArrayList<>();
    MainFrame mainFrame;
    /**
     * Progress counters for one upload run, zeroed at the start of programMFPs. The total is the
     * number of results across all rows. The processed count rises by one in each result's finally
     * block.
     */
    int totalIpAddressesTobeProcessed;
    int totalProcessedIpAddresses;
    CISPluginInstallerPanel cISPluginInstallerPanel;

    /**
     * Records from the last CSV read, including invalid ones that have isValid false and a reason.
     * The browse thread replaces the contents, validateFields picks out the valid ones for the
     * installer tab, and the view dialog lists them all.
     */
    ArrayList<MFPRecord> mfpRecords = new ArrayList<>();
    /**
     * These three strings must match items 1 to 3 of the combo box model in initComponents
     * exactly, because the reset and file type handlers compare the selected item against them
     * with equals.
     */
    public static final String HWG_FILE_OPTION = ".HWG+ (secure)";
    public static final String INI_FILE_OPTION = ".INI (Blob*, secure)";
    public static final String HEX_FILE_OPTION = ".HEX (en.hex, secure)";

    /**
     * Static, so it holds the tabbed pane of the most recently built panel, and it is null until
     * one is built.
     */
    private static JTabbedPane advMultiDeviceTabbedPane;
    private JButton buttonAddMoreConfig;
    private JButton buttonBrowseCSVFile;
    private ButtonGroup buttonGroupConnType;
    private JButton buttonProgramTargerMFPs;
    private JButton buttonReset;
    private JButton buttonSoftReset;
    private JButton buttonViewCSVContent;
    private JLabel labelCSVFile;
    private JLabel labelDeviceAdmName;
    private JLabel labelDeviceAdminPasswd;
    private JLabel labelEmptyTable;
    private JLabel labelWarning;
    private JPanel panelMultiDeviceLogin;
    private JPanel panelProgramTargetMFPs;
    private JPanel panelTabProgramMFPs;
    private JProgressBar progressBarMFPsProgrammed;
    private JScrollPane scrollPaneForTable;
    private JComboBox<String> selectConfigFileType;
    private JTabbedPane tabbedPaneMFPSandCSV;
    private JTabbedPane tabbedPaneMultiDevice;
    private JScrollPane targetMFPsScrlPane;
    private JTextArea txtAreaProgramTargetMFPs;
    private JTextField txtFieldCSVFile;
    private JPasswordField txtFieldPasswordMultiDevice;
    private JTextField txtFieldUsernameMultiDevice;

    public AdvMultiDeviceConfigPanel(MainFrame mainFrame) {
        // Must run first, because every later statement uses components that initComponents
        // creates.
        initComponents();
        
        // Add CISPluginInstallerPanel as the first tab
        this.cISPluginInstallerPanel = new CISPluginInstallerPanel(mainFrame);
        // Inserting at index 0 moves Fleet Configuration to index 1. The tab that programMFPs
        // locks and unlocks at index 0 is therefore this installer tab.
        this.tabbedPaneMultiDevice.insertTab("CIS Plugin Installer", null, this.cISPluginInstallerPanel, null, 0);
        this.tabbedPaneMultiDevice.setSelectedIndex(0);

        this.mainFrame = mainFrame;
        advMultiDeviceTabbedPane = this.tabbedPaneMultiDevice;
        // Registered only after the installer panel exists, because validateFields dereferences
        // cISPluginInstallerPanel on every edit.
        addDocumentListeners();
        labelWarning.setVisible(false);
        txtFieldUsernameMultiDevice.requestFocusInWindow();
        // Browse stays off until validateFields sees a non-empty username. Add, Upload and View
        // stay off until a CSV file is chosen.
        buttonBrowseCSVFile.setEnabled(false);
        buttonAddMoreConfig.setEnabled(false);
        buttonProgramTargerMFPs.setEnabled(false);
        buttonReset.setVisible(false);
        buttonSoftReset.setVisible(false);
        progressBarMFPsProgrammed.setVisible(false);
        labelEmptyTable.setVisible(false);
        buttonViewCSVContent.setEnabled(false);


        // fileName is still null at this point; actionOfCSVFileBrowse hands over the real name
        // later through setFileName. The callback works out the Upload state, the empty-table hint
        // and the warning from the rows it receives.
        tableManager = new TableManager(this.mainFrame, scrollPaneForTable, rows -> {
            buttonProgramTargerMFPs.setEnabled(!rows.isEmpty());

            if (tableManager.getRowCount() == 0) {
                labelEmptyTable.setVisible(true);
            } else {
                labelEmptyTable.setVisible(false);
            }

            // The warning is hidden first and shown again if any row lacks a config file or
            // groups. Such a row also disables Upload. Example: with two rows, where one has
            // groups but no config file, Upload stays disabled and the warning is visible.
            labelWarning.setVisible(false);
            rows.forEach(t -> {
                if (t.configFile.isEmpty() || t.groups.isEmpty()) {
                    buttonProgramTargerMFPs.setEnabled(false);
                    labelWarning.setVisible(true);
                }
            });
        }, this.fileName);
    }

    private void actionOfCSVFileBrowse() {
        try {
            // The chooser, the parse and the table update all run on a separate thread that is
            // started at the end of this method, so the method returns at once.
            Runnable csvFileBrowseThread = () -> {
                File CSVFile = FileProcessor.chooseAFile(mainFrame, new CSVFileFilter());
                // A null file means nothing was chosen. Before any successful choice, this path
                // clears the path and disables Add and Upload. After one, it only prints an empty
                // line, and the earlier selection stays in effect.
                if (CSVFile == null) {
                    if (!browseBtnClickedOnce) {
                        csvFilePath = "";
                        txtFieldCSVFile.setText(" ");
                        buttonAddMoreConfig.setEnabled(false);
                        buttonProgramTargerMFPs.setEnabled(false);
                    } else if (browseBtnClickedOnce) {
                        System.out.println("");
                    }

                } else {
                    // A chosen file replaces the previous name, path and records, and Upload is
                    // switched off while the new rows are built.
                    this.fileName = CSVFile.getName();
                    tableManager.setFileName(fileName);
                    browseBtnClickedOnce = true;
                    csvFilePath = CSVFile.getPath();
                    txtFieldCSVFile.setText(csvFilePath);
                    buttonAddMoreConfig.setEnabled(true);
                    buttonViewCSVContent.setEnabled(true);
                    buttonProgramTargerMFPs.setEnabled(false);
                    mfpRecords.clear();
                    // If readACSVFile returns null, the records stay empty and devGroups keeps its
                    // old contents, because devGroups is cleared only inside the non-null branch.
                    String[][] data = FileProcessor.readACSVFile(CSVFile);
                    if (data != null) {
                        HashSet<String> set = new HashSet<>();
                        HashMap<String, Integer> groupCounter = new HashMap<>();
                        // Column 4 holds the comma-separated group names, and column 2 must be
                        // non-blank for a row to become a record, so each row needs at least five
                        // columns.
                        for (String[] fields : data) {
                            ArrayList<String> groups = new ArrayList<>();
                            if (fields[4] != null) {
                                // Pieces that are empty before trimming are skipped; the rest are
                                // trimmed. Example: "A, B,,A" gives groups [A, B, A] and adds A=2,
                                // B=1 to the counter. Counts are taken per occurrence across all
                                // rows, so a repeat within one row also counts.
                                String[] tempGrps = fields[4].split(",");
                                for (String tempGrp : tempGrps) {
                                    if (!tempGrp.isEmpty()) {
                                        String groupName = tempGrp.trim();
                                        if (groupCounter.containsKey(groupName)) {
                                            groupCounter.put(groupName, groupCounter.get(groupName) + 1);
                                        } else {
                                            groupCounter.put(groupName, 1);
                                        }

                                        set.add(groupName);
                                        groups.add(groupName);
                                    }
                                }
                            }

                            // UNASSIGNED is added after counting, so it is neither in groupCounter
                            // nor in the set. The reduction below never removes it, yet it can
                            // still reach devGroups through a valid record.
                            if (groups.isEmpty()) {
                                groups.add("UNASSIGNED");
                            }

                            // Rows with a blank column 2 are dropped here. Their groups were
                            // already counted above, though, so they still affect the frequency
                            // order used in the reduction.
                            if (fields[2] != null && fields[2].trim().length() > 0) {
                                MFPRecord record = new MFPRecord(fields[0], fields[1], fields[2], fields[3], groups);

                                // The IP check comes first, so a record with a bad address gets
                                // that reason without a compatibility check. Records that fail
                                // either check are still kept.
                                if (!IPAddressValidator.isVaidIPAdd(record.ipAddress)) {
                                    record.isValid = false;
                                    record.reason = "Invalid IP Address";
                                } else if (!FileProcessor.IsCompatibleDevice(record)) {
                                    record.isValid = false;
                                    record.reason = "Not supported";
                                }

                                mfpRecords.add(record);
                            }
                        }

                        ArrayList<String> sortedGroups = new ArrayList<>();
                        sortedGroups.addAll(set);
                        // Sorts by descending count. Equal counts compare as 0, and List.sort
                        // keeps equal elements in their incoming order, which here is the
                        // HashSet's undefined order. With ties, the group a record keeps is
                        // therefore not fixed by the CSV alone. Example: A=3, B=1, C=1 puts A
                        // first, then B and C in set order.
                        sortedGroups.sort((group1, group2) -> {
                            int count1 = groupCounter.get(group1);
                            int count2 = groupCounter.get(group2);

                            if (count1 == count2) {
                                return 0;
                            } else if (count1 < count2) {
                                return 1;
                            } else {
                                return -1;
                            }
                        });

                        // Groups are walked from most to least frequent. Each one is removed from
                        // every record, each time it is listed, while the record still has more
                        // than one group. A record therefore ends up with its least frequent
                        // group. Example: counts A=3 and B=1, record [A, B]: A is removed first,
                        // leaving [B]. The size check means a record never loses its last group.
                        sortedGroups.forEach(group -> {
                            mfpRecords.forEach(mfp -> {
                                while (mfp.groups.size() > 1 && mfp.groups.contains(group)) {
                                    mfp.groups.remove(group);
                                }
                            });
                        });

                        this.devGroups.clear();
                        set.clear();

                        // After the reduction each record holds exactly one group, so get(0) is
                        // that group. Only valid records get finalGroup and feed devGroups;
                        // invalid ones keep their reduced group.
                        mfpRecords.forEach(mfp -> {
                            if (mfp.isValid) {
                                set.add(mfp.groups.get(0));
                                mfp.finalGroup = mfp.groups.get(0);
                            }
                        });

                        this.devGroups.addAll(set);
                        tableManager.setMfpRecords(mfpRecords);
                        tableManager.addNewRow();
                    }
                }

                // Runs on both the cancel path and the chosen-file path. It refreshes the
                // installer tab's device list from the current records and credentials.
                validateFields();
            };

            // The catch below covers only creating and starting the thread. An exception inside
            // the runnable, such as a row with fewer than five columns, ends that thread without
            // reaching the catch.
            new Thread(csvFileBrowseThread)
                    .start();
        } catch (Exception e) {
            System.out.println("Error Message : AdvMultiDeviceConfigPanel: actionOfCSVFileBrowse(): " + e.getMessage());
        }

    }

    /**
     * The username and password fields are watched, so validateFields reads both on every edit
     * of either, as well as after a file selection.
     */
    private void addDocumentListeners() {
        // One listener serves both fields, and all three event kinds lead to the same
        // revalidation.
        DocumentListener loginFieldsListener = new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                validateFields();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                validateFields();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                validateFields();
            }
        };
        txtFieldUsernameMultiDevice.getDocument().addDocumentListener(loginFieldsListener);
        txtFieldPasswordMultiDevice.getDocument().addDocumentListener(loginFieldsListener);
    }

    private boolean validateFields() {
        // Stores the current credentials where programMFPs reads them, so the last edit before
        // Upload is what gets sent.
        this.password = String.valueOf(txtFieldPasswordMultiDevice.getPassword());
        this.username = txtFieldUsernameMultiDevice.getText();
        
        // Only the username is required; an empty password still counts as valid.
        boolean isValid = username.length() > 0;
        this.buttonBrowseCSVFile.setEnabled(isValid);

        if (isValid) {
            // Built fresh on each call from the valid records only. Example: three records, one
            // with an invalid IP, give two DeviceProperties that share the same username, password
            // and useHttps.
            ArrayList<DeviceProperties> deviceProperties = new ArrayList<>();

            this.mfpRecords.forEach(mFPRecord -> {
                if (mFPRecord.isValid) {
                    deviceProperties.add(new DeviceProperties(username, password, mFPRecord.ipAddress, useHttps));
                }
            });

            cISPluginInstallerPanel.setDeviceProperties(deviceProperties);
        } else {
            // With no username, the installer tab loses its device list even when a CSV is loaded.
            cISPluginInstallerPanel.clearDeviceProperties();
        }

        // No caller in this class uses the return value; the callers rely only on the side
        // effects.
        return isValid;
    }

    public void setButtonProgramTargerMFPsEnable(boolean isEnable) {
        this.buttonProgramTargerMFPs.setEnabled(isEnable);
    }

    public static JTabbedPane getAdvMultiDeviceTabbedPane() {
        return advMultiDeviceTabbedPane;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        buttonGroupConnType = new ButtonGroup();
        panelMultiDeviceLogin = new JPanel();
        labelDeviceAdmName = new JLabel();
        labelDeviceAdminPasswd = new JLabel();
        txtFieldPasswordMultiDevice = new JPasswordField();
        txtFieldUsernameMultiDevice = new JTextField();
        labelCSVFile = new JLabel();
        txtFieldCSVFile = new JTextField();
        buttonBrowseCSVFile = new JButton();
        buttonViewCSVContent = new JButton();
        tabbedPaneMultiDevice = new JTabbedPane();
        panelProgramTargetMFPs = new JPanel();
        buttonProgramTargerMFPs = new JButton();
        progressBarMFPsProgrammed = new JProgressBar();
        buttonReset = new JButton();
        tabbedPaneMFPSandCSV = new JTabbedPane();
        panelTabProgramMFPs = new JPanel();
        targetMFPsScrlPane = new JScrollPane();
        txtAreaProgramTargetMFPs = new JTextArea();
        buttonSoftReset = new JButton();
        scrollPaneForTable = new JScrollPane();
        labelWarning = new JLabel();
        labelEmptyTable = new JLabel();
        buttonAddMoreConfig = new JButton();
        selectConfigFileType = new JComboBox<>();

        setBackground(new Color(255, 255, 255));

        panelMultiDeviceLogin.setBackground(new Color(255, 255, 255));
        panelMultiDeviceLogin.setName("panelMultiDeviceLogin"); // NOI18N

        labelDeviceAdmName.setText("Device Administrator Username");

        labelDeviceAdminPasswd.setText("Device Administrator Password");

        txtFieldUsernameMultiDevice.setDisabledTextColor(new Color(0, 0, 0));

        labelCSVFile.setText("Device List (.CSV File)");

        txtFieldCSVFile.setDisabledTextColor(new Color(0, 0, 0));
        txtFieldCSVFile.setEnabled(false);

        buttonBrowseCSVFile.setText("Select File");
        buttonBrowseCSVFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonBrowseCSVFileActionPerformed(evt);
            }
        });

        buttonViewCSVContent.setText("View .CSV file Content");
        buttonViewCSVContent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonViewCSVContentActionPerformed(evt);
            }
        });

        // Login area in two rows. The first row holds the admin name label, the username field,
        // the password label and the password field. The second holds the CSV label, the path
        // field, Select File and View.
        GroupLayout panelMultiDeviceLoginLayout = new GroupLayout(panelMultiDeviceLogin);
        panelMultiDeviceLogin.setLayout(panelMultiDeviceLoginLayout);
        panelMultiDeviceLoginLayout.setHorizontalGroup(
            panelMultiDeviceLoginLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, panelMultiDeviceLoginLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelMultiDeviceLoginLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(labelDeviceAdmName)
                    .addComponent(labelCSVFile))
                .addGap(18, 18, 18)
                .addGroup(panelMultiDeviceLoginLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addGroup(panelMultiDeviceLoginLayout.createSequentialGroup()
                        .addComponent(txtFieldUsernameMultiDevice, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(labelDeviceAdminPasswd))
                    .addComponent(txtFieldCSVFile))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelMultiDeviceLoginLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(txtFieldPasswordMultiDevice)
                    .addComponent(buttonBrowseCSVFile, GroupLayout.PREFERRED_SIZE, 148, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(buttonViewCSVContent)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        panelMultiDeviceLoginLayout.setVerticalGroup(
            panelMultiDeviceLoginLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelMultiDeviceLoginLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelMultiDeviceLoginLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(panelMultiDeviceLoginLayout.createSequentialGroup()
                        .addComponent(txtFieldPasswordMultiDevice, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(6, 6, 6)
                        .addGroup(panelMultiDeviceLoginLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(buttonBrowseCSVFile)
                            .addComponent(buttonViewCSVContent)))
                    .addGroup(panelMultiDeviceLoginLayout.createSequentialGroup()
                        .addGroup(panelMultiDeviceLoginLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(txtFieldUsernameMultiDevice, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)
                            .addGroup(panelMultiDeviceLoginLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(labelDeviceAdmName)
                                .addComponent(labelDeviceAdminPasswd)))
                        .addGap(8, 8, 8)
                        .addGroup(panelMultiDeviceLoginLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(txtFieldCSVFile, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                            .addComponent(labelCSVFile))))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        panelProgramTargetMFPs.setBackground(new Color(255, 255, 255));
        panelProgramTargetMFPs.setName(""); // NOI18N

        buttonProgramTargerMFPs.setText("Upload");
        buttonProgramTargerMFPs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonProgramTargerMFPsActionPerformed(evt);
            }
        });

        progressBarMFPsProgrammed.setBackground(new Color(255, 255, 255));
        progressBarMFPsProgrammed.setFont(new Font("Arial Rounded MT Bold", 1, 12)); // NOI18N
        progressBarMFPsProgrammed.setForeground(new Color(0, 204, 0));
        progressBarMFPsProgrammed.setStringPainted(true);

        buttonReset.setText("Reset");
        buttonReset.setMinimumSize(new Dimension(113, 23));
        buttonReset.setPreferredSize(new Dimension(113, 23));
        buttonReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonResetActionPerformed(evt);
            }
        });

        tabbedPaneMFPSandCSV.setBackground(new Color(255, 255, 255));

        panelTabProgramMFPs.setBackground(new Color(255, 255, 255));
        panelTabProgramMFPs.setAlignmentX(0.0F);
        panelTabProgramMFPs.setAlignmentY(0.0F);

        txtAreaProgramTargetMFPs.setEditable(false);
        txtAreaProgramTargetMFPs.setColumns(20);
        txtAreaProgramTargetMFPs.setRows(5);
        txtAreaProgramTargetMFPs.setBorder(null);
        targetMFPsScrlPane.setViewportView(txtAreaProgramTargetMFPs);

        GroupLayout panelTabProgramMFPsLayout = new GroupLayout(panelTabProgramMFPs);
        panelTabProgramMFPs.setLayout(panelTabProgramMFPsLayout);
        panelTabProgramMFPsLayout.setHorizontalGroup(
            panelTabProgramMFPsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(targetMFPsScrlPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 1052, Short.MAX_VALUE)
        );
        panelTabProgramMFPsLayout.setVerticalGroup(
            panelTabProgramMFPsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(targetMFPsScrlPane, GroupLayout.DEFAULT_SIZE, 205, Short.MAX_VALUE)
        );

        tabbedPaneMFPSandCSV.addTab("Tasks Logs", panelTabProgramMFPs);

        buttonSoftReset.setText("Soft Reset");
        buttonSoftReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSoftResetActionPerformed(evt);
            }
        });

        scrollPaneForTable.setBackground(new Color(255, 255, 255));
        scrollPaneForTable.setBorder(null);

        labelWarning.setForeground(new Color(255, 102, 102));
        labelWarning.setText("Please define rows correctly to proceed...");

        labelEmptyTable.setForeground(new Color(255, 102, 102));
        labelEmptyTable.setText("Please click on 'Add more Config' button.");

        buttonAddMoreConfig.setText("Add Another Task");
        buttonAddMoreConfig.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonAddMoreConfigActionPerformed(evt);
            }
        });

        // Item 0 is only a prompt. Items 1 to 3 must stay equal to the HWG, INI and HEX constants.
        selectConfigFileType.setModel(new DefaultComboBoxModel<>(new String[] { "Choose File Type to Upload", ".HWG+ (secure)", ".INI (Blob*, secure)", ".HEX (en.hex, secure)" }));
        selectConfigFileType.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectConfigFileTypeActionPerformed(evt);
            }
        });

        // Fleet tab from top to bottom: the file type combo, the table at 150 high, a row with the
        // warning, the empty-table hint and Add, then Upload, the progress bar and the two reset
        // buttons, and finally the log tabs, which take the remaining height.
        GroupLayout panelProgramTargetMFPsLayout = new GroupLayout(panelProgramTargetMFPs);
        panelProgramTargetMFPs.setLayout(panelProgramTargetMFPsLayout);
        panelProgramTargetMFPsLayout.setHorizontalGroup(
            panelProgramTargetMFPsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelProgramTargetMFPsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(panelProgramTargetMFPsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(scrollPaneForTable)
                    .addComponent(tabbedPaneMFPSandCSV)
                    .addGroup(GroupLayout.Alignment.TRAILING, panelProgramTargetMFPsLayout.createSequentialGroup()
                        .addGroup(panelProgramTargetMFPsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(panelProgramTargetMFPsLayout.createSequentialGroup()
                                .addComponent(labelWarning, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(labelEmptyTable, GroupLayout.PREFERRED_SIZE, 233, GroupLayout.PREFERRED_SIZE))
                            .addGroup(panelProgramTargetMFPsLayout.createSequentialGroup()
                                .addComponent(buttonProgramTargerMFPs)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(progressBarMFPsProgrammed, GroupLayout.PREFERRED_SIZE, 231, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(buttonSoftReset, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(panelProgramTargetMFPsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(buttonReset, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 174, GroupLayout.PREFERRED_SIZE)
                            .addComponent(buttonAddMoreConfig, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(panelProgramTargetMFPsLayout.createSequentialGroup()
                        .addComponent(selectConfigFileType, 0, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        panelProgramTargetMFPsLayout.setVerticalGroup(
            panelProgramTargetMFPsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(panelProgramTargetMFPsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(selectConfigFileType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPaneForTable, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelProgramTargetMFPsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelProgramTargetMFPsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(buttonAddMoreConfig)
                        .addComponent(labelWarning, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                    .addComponent(labelEmptyTable, GroupLayout.Alignment.TRAILING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(panelProgramTargetMFPsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(panelProgramTargetMFPsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(buttonSoftReset, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(buttonReset, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                    .addGroup(panelProgramTargetMFPsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(buttonProgramTargerMFPs)
                        .addComponent(progressBarMFPsProgrammed, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabbedPaneMFPSandCSV)
                .addContainerGap())
        );

        tabbedPaneMFPSandCSV.getAccessibleContext().setAccessibleDescription("");

        tabbedPaneMultiDevice.addTab("Fleet Configuration", panelProgramTargetMFPs);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(panelMultiDeviceLogin, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(tabbedPaneMultiDevice)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(panelMultiDeviceLogin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(tabbedPaneMultiDevice))
        );

        tabbedPaneMultiDevice.getAccessibleContext().setAccessibleName("multiDeviceTab");
    }// </editor-fold>                        

    private void buttonBrowseCSVFileActionPerformed(ActionEvent evt) {                                                    
        this.actionOfCSVFileBrowse();
    }                                                   

    private void buttonAddMoreConfigActionPerformed(ActionEvent evt) {                                                    
        // The same message appears whether the CSV produced no groups or TableManager reports that
        // every group is already used.
        if (this.devGroups.isEmpty() || tableManager.isAllGrpsFinished()) {
            JOptionPane.showMessageDialog(this, "There are no groups from selected CSV file.");
        } else {
            tableManager.addNewRow();
        }
    }                                                   

    private void buttonProgramTargerMFPsActionPerformed(ActionEvent evt) {   
        final int choice = JOptionPane.showConfirmDialog(this, "Would you like to proceed?", "Confirmation", JOptionPane.YES_NO_OPTION);
        if (choice == JOptionPane.YES_OPTION) {
            // Locked here as well, so the login and Add stay locked whichever thread runs first.
            EnableDisableComponentSetter.setEnableContainer(panelMultiDeviceLogin, false);
            buttonAddMoreConfig.setEnabled(false);
            // Both runnables are synchronized on this panel. If setDisableAndEnable gets the
            // monitor first, its wait releases the monitor to programMFPs, and it resumes only
            // after programMFPs returns. If programMFPs gets it first, setDisableAndEnable enters
            // afterwards and waits out the full 3 s, because the notify has already been sent.
            // Either way, the controls come back after programming ends.
            Runnable programMFPsThread = this::programMFPs;
            Runnable enableDisableThread = this::setDisableAndEnable;
            new Thread(enableDisableThread).start();
            new Thread(programMFPsThread).start();
        }
    }                                                       

    private void buttonResetActionPerformed(ActionEvent evt) {                                            
        // Clears the shared UiUtils flag that programMFPs sets at the start of each run.
        UiUtils.isProgrammedMFPs = false;
        buttonReset.setVisible(false);
        buttonSoftReset.setVisible(false);
        // Unlike soft reset, this clears both credential fields and the table.
        resetAll();
    }                                           

    private void buttonSoftResetActionPerformed(ActionEvent evt) {                                                
        UiUtils.isProgrammedMFPs = false;

        // Keeps every row and device but marks each result as neither processed nor successful, so
        // the same tasks can be uploaded again.
        ArrayList<ConfigGroupRow> rows = tableManager.getRows();
        rows.forEach(row -> {
            row.results.forEach(result -> {
                result.isSuccess = false;
                result.isProcessed = false;
            });
        });

       tableManager.updateRows(rows);
        // Only Soft Reset is hidden; the Reset button stays visible.
        buttonSoftReset.setVisible(false);
        buttonAddMoreConfig.setEnabled(true);

        // This is the same column check as in resetAll, so keep the two in step. addRemoveColumn
        // runs only for HWG or INI, and only when the table has exactly five columns.
        if ((HWG_FILE_OPTION.equals(selectConfigFileType.getSelectedItem())
                || INI_FILE_OPTION.equals(selectConfigFileType.getSelectedItem()))
                && tableManager.getColumnCount() == 5) {
            tableManager.addRemoveColumn();
        }

        progressBarMFPsProgrammed.setVisible(false);
        progressBarMFPsProgrammed.setValue(0);
        labelWarning.setVisible(false);
        // Upload is enabled directly here, not through the table callback that checks each row for
        // a config file and groups.
        buttonProgramTargerMFPs.setEnabled(true);
        txtAreaProgramTargetMFPs.setText("");
    }                                               

    private void buttonViewCSVContentActionPerformed(ActionEvent evt) {                                                     
        // Each row is declared with five slots, but every non-null record gets a six-element array
        // whose last slot is the status. Example: a record with an empty reason shows "Supported
        // device".
        String[][] data = new String[mfpRecords.size()][5];
        if (mfpRecords != null && !mfpRecords.isEmpty()) {
            for (int i = 0; i < mfpRecords.size(); i++) {
                MFPRecord rec = mfpRecords.get(i);
                if (rec != null) {
                    // The groups column shows the single group left after the reduction in
                    // actionOfCSVFileBrowse, not the CSV's full list.
                    data[i] = new String[] {rec.name, rec.address, rec.ipAddress, rec.operationPanel, StringUtils.join(rec.groups, ","), (rec.reason.isEmpty() ? "Supported device" : rec.reason)};
                }
            }
        }

        new ViewCSVContentDialog(this.mainFrame, true, data, this.fileName).setVisible(true);
    }                                                    

    private void selectConfigFileTypeActionPerformed(ActionEvent evt) {                                                     
        // TableManager gets the raw item text, including the prompt when item 0 is picked.
        this.tableManager.setSelectedFileType((String) selectConfigFileType.getSelectedItem());
        System.out.println("Selected file type is :"+selectConfigFileType.getSelectedItem());

        // Only HEX removes the config file column. Every other item, the prompt included, asks for
        // the column at index 2.
        if (HEX_FILE_OPTION.equals(selectConfigFileType.getSelectedItem())) {
            this.tableManager.removeConfigFileColumn();
        } else {
            this.tableManager.addConfigFileColumnAtIndex(2);
        }
        // Soft reset runs after the column change, so its five-column check sees the new layout.
        // Soft reset enables Upload, so the disable has to follow it.
        buttonSoftResetActionPerformed(evt);
        buttonProgramTargerMFPs.setEnabled(false);
    }                                                    

    private void resetAll() {
        // Clearing a non-empty username fires the document listener. validateFields then disables
        // Browse and clears the installer tab's devices.
        txtFieldUsernameMultiDevice.setText("");
        txtFieldUsernameMultiDevice.setEnabled(true);
        txtFieldPasswordMultiDevice.setText("");
        txtFieldPasswordMultiDevice.setEnabled(true);
        txtFieldCSVFile.setText("");
        txtFieldCSVFile.setEnabled(false);
        labelDeviceAdmName.setEnabled(true);
        labelDeviceAdminPasswd.setEnabled(true);
        labelCSVFile.setEnabled(true);
        buttonBrowseCSVFile.setEnabled(false);
        // Records, devGroups, csvFilePath and browseBtnClickedOnce are not cleared here; only the
        // table and the visible fields are reset.
        tableManager.clearTable();
        if ((HWG_FILE_OPTION.equals(selectConfigFileType.getSelectedItem())
                || INI_FILE_OPTION.equals(selectConfigFileType.getSelectedItem()))
                && tableManager.getColumnCount() == 5) {
            tableManager.addRemoveColumn();
        }
        labelWarning.setEnabled(true);
        labelEmptyTable.setEnabled(true);
        buttonAddMoreConfig.setEnabled(false);
        progressBarMFPsProgrammed.setVisible(false);
        progressBarMFPsProgrammed.setValue(0);
        labelWarning.setVisible(false);
        buttonProgramTargerMFPs.setEnabled(false);
        txtAreaProgramTargetMFPs.setText("");
    }

    /**
     * Runs on its own thread alongside programMFPs. Because both are synchronized on this panel,
     * only one runs at a time, except while this method is inside wait.
     */
    private synchronized void setDisableAndEnable() {
        try {            
            EnableDisableComponentSetter.setEnableContainer(panelMultiDeviceLogin, false);
            buttonAddMoreConfig.setEnabled(false);
            // wait releases the monitor so programMFPs can enter. It returns on notify or after 3
            // s, but it must reacquire the monitor first, and programMFPs holds it until it
            // returns. The lines below therefore run only after programming is over.
            wait(3000);
            // After the table is marked processed, Add and the table are re-enabled and both reset
            // buttons are shown. Upload is left off until soft reset turns it back on.
            tableManager.setProcessed();
            buttonAddMoreConfig.setEnabled(true);
            buttonProgramTargerMFPs.setEnabled(false);
            tableManager.setDisabled(false);
            buttonReset.setVisible(true);
            buttonSoftReset.setVisible(true);

        } catch (Exception e) {
            System.out.println("Error Message: " + e.getMessage());
        }
    }

    private synchronized void programMFPs() {
        try {
            // Both counters start at zero on each run, so a run repeated after soft reset counts
            // from the beginning.
            totalProcessedIpAddresses = totalIpAddressesTobeProcessed = 0;

            UiUtils.isProgrammedMFPs = true;
            buttonProgramTargerMFPs.setEnabled(false);
            progressBarMFPsProgrammed.setVisible(true);
            ArrayList<ConfigGroupRow> configRows = tableManager.getRows();

            // The total equals the number of finally blocks that will run. Example: rows with 2
            // and 3 results give 5.
            configRows.forEach(row -> {
                totalIpAddressesTobeProcessed += row.results.size();
            });
            txtAreaProgramTargetMFPs.append("===================================== \n");
            txtAreaProgramTargetMFPs.append(UiUtils.GetTimestampForLog() + "\n");
            txtAreaProgramTargetMFPs.append("Starting to configure reader(s)... \n");
            configRows.forEach(row -> {
                txtAreaProgramTargetMFPs.append("===================================== \n");
                txtAreaProgramTargetMFPs.append(UiUtils.GetTimestampForLog() + "\n");
                txtAreaProgramTargetMFPs.append("Config: " + row.configFile + "\n");
                txtAreaProgramTargetMFPs.append("Groups: " + String.join(", ", row.groups) + "\n");
                txtAreaProgramTargetMFPs.append("Total # of reader to be configured:: " + row.results.size() + "\n");

                // Each result is one device. A return inside this lambda ends only the current
                // device, and the finally block still runs, so skipped and failed devices also
                // move the progress bar.
                row.results.forEach(res -> {
                    try {
                        txtAreaProgramTargetMFPs.append("===================================== \n");
                        // The result takes its row's config file, which the upload and the hex
                        // check below use.
                        res.configFile=row.configFile;
                        txtAreaProgramTargetMFPs.append(UiUtils.GetTimestampForLog() + "\n");
                        txtAreaProgramTargetMFPs.append("Connecting to & Configuring rf IDEAS reader@Ricoh MFP with IP Address=" + res.ipAddress + "\n");

                        // The address is checked again, so an invalid IP is skipped without any
                        // network call.
                        if (!IPAddressValidator.isVaidIPAdd(res.ipAddress)) {
                            txtAreaProgramTargetMFPs.append("Skipping. Invalid IP Address=" + res.ipAddress + "\n");
                            return;
                        }
                        // Upload messages go to the log as they arrive. The returned code picks
                        // the branch: 201 leads to status checks, 409 with a detached reader
                        // reports a missing reader, and any other code is parsed into the result's
                        // message.
                        Integer uploadStatus = DeviceConfiguration.UploadConfig(res.ipAddress, username, password, useHttps, res.configFile, message -> {
                            txtAreaProgramTargetMFPs.append(UiUtils.GetTimestampForLog() + "\n");
                            txtAreaProgramTargetMFPs.append(message + "\n");
                        });

                        RemoteCardReaderStatus.State readerDetached = RemoteCardReaderStatus.State.DETACHED;
                        // Status is fetched once right after the upload, before the code is
                        // checked. Only the 409 branch uses this value.
                        RemoteCardReaderStatus deviceStatus = DeviceConfiguration.GetStatus(res.ipAddress, username, password, useHttps, message -> txtAreaProgramTargetMFPs.append("\n" + message));
                        if (uploadStatus == HttpURLConnection.HTTP_CREATED) {
                            // A file name ending in hex is only logged as a firmware upgrade. The
                            // status checks below run for every 201, whatever the file type.
                            if (res.configFile.endsWith("hex")) {
                                txtAreaProgramTargetMFPs.append("\nFirmware upgrade started... \n");
                            }
                            try {
                               Thread.sleep(5000);
                            } catch (InterruptedException ex) {
                               LogUtils.error(ex);
                            }
                            // Tab 0 of the main window's tabbed pane, this panel's installer tab
                            // and the file type combo are locked while this device is polled. The
                            // finally block unlocks them for every device, even one that never
                            // reached this line.
                            MainFrame.getJTabbedPane().setEnabledAt(0, false);
                            tabbedPaneMultiDevice.setEnabledAt(0, false);
                            selectConfigFileType.setEnabled(false);
                            RemoteCardReaderStatus status = DeviceConfiguration.GetStatus(res.ipAddress, username, password, useHttps, message -> {
                                txtAreaProgramTargetMFPs.append("\n" + message);
                            });

                            // A detached reader ends this device with a message and no success
                            // report.
                            if(status.getStateCode().equals(readerDetached))
                            {
                               txtAreaProgramTargetMFPs.append("\nReader not connected.\n");
                               return;

                            }

                            RemoteCardReaderStatus.CardReaderStatus onlineStatusExpected = RemoteCardReaderStatus.CardReaderStatus.ONLINE;
                            // If the reader is already online at the first check, success is
                            // reported and the polling loop is skipped.
                            if(status.getCardReaderStatus()==onlineStatusExpected)
                            {
                                txtAreaProgramTargetMFPs.append(DeviceConfiguration.ParseUploadStatus(uploadStatus, res.ipAddress));
                                handleSuccessAndUpdateStatus(status, res);
                                return;
                            }
                                 
                            // Polls every 10 s until the reader reports ONLINE. A detached reader
                            // or a FAILED status ends the loop early, and so does a reader that is
                            // still not online after MAX_STATUS_POLLS polls.
                            int statusPolls = 0;
                            while(status.getCardReaderStatus() != onlineStatusExpected)
                            {
                                // The counter rises before each sleep, so the loop sleeps at most
                                // MAX_STATUS_POLLS times. Counting the 5 s pause above, a reader
                                // that never comes online gets about 5 s plus 10 s per allowed
                                // poll, plus request time, before this message appears.
                                if(++statusPolls > UiUtils.MAX_STATUS_POLLS)
                                {
                                    txtAreaProgramTargetMFPs.append("\nReader did not come back online. Please check the reader and retry firmware update.\n");
                                    return;
                                }
                                try 
                                {
                                    txtAreaProgramTargetMFPs.append("Firmware update is still in progress...\n");
                                    Thread.sleep(10000);
                                    } catch (InterruptedException ex) 
                                    {
                                        LogUtils.error(ex);
                                    }
                                    status = DeviceConfiguration.GetStatus(res.ipAddress, username, password, useHttps, message -> {
                                        txtAreaProgramTargetMFPs.append("\n" + message);
                                    });
                                  // This check must come before the plain FAILED check. A detached
                                  // reader, failed or not, then gets the message asking to confirm
                                  // the reader is connected.
                                  if(status.getStateCode().equals(readerDetached)) 
                                  {
                                    txtAreaProgramTargetMFPs.append("\nFirmware flashing interrupted. Please confirm reader is connected and retry firmware update.\n");
                                    return;
                                  }

                                    // A reader that is attached but reports FAILED stops the
                                    // polling with its own message.
                                    if(RemoteCardReaderStatus.CardReaderStatus.FAILED == status.getCardReaderStatus())
                                    {
                                        txtAreaProgramTargetMFPs.append("\nFirmware flashing interrupted.Please retry firmware update.\n");
                                        return;
                                    }

                            }

                            // Reaching this line means the loop saw ONLINE, so the upload code and
                            // the final status are reported as success.
                            txtAreaProgramTargetMFPs.append(DeviceConfiguration.ParseUploadStatus(uploadStatus, res.ipAddress));
                            handleSuccessAndUpdateStatus(status, res);
                            return;                          
                        } 

                        else if (uploadStatus == HttpURLConnection.HTTP_CONFLICT && deviceStatus.getStateCode().equals(readerDetached)) {
                            // Only a 409 together with a detached reader at the first status check
                            // lands here. A 409 with a reader attached falls through to the
                            // generic report.
                            txtAreaProgramTargetMFPs.append("\nReader not connected.\n");
                            return;
                        }

                      
                          // All other outcomes store the parsed upload code in the result's
                          // message and log it; the 201 paths have already returned.
                          res.message = DeviceConfiguration.ParseUploadStatus(uploadStatus, res.ipAddress);
                          txtAreaProgramTargetMFPs.append("\n" + UiUtils.GetTimestampForLog() + "\n");
                          txtAreaProgramTargetMFPs.append("\n" + res.message + "\n");

                    } 
                    catch (Exception ex) 
                    {
                        // An exception's message is appended to whatever the result already held
                        // and logged, and processing continues with the next device.
                        res.message = res.message + "\n" + ex.getMessage();
                        txtAreaProgramTargetMFPs.append(UiUtils.GetTimestampForLog() + "\n");
                        txtAreaProgramTargetMFPs.append("\n" + ex.getMessage());
                    } 
                    finally 
                    {
                       // Runs for every device, whatever the outcome. It restores tab 0 and the
                       // combo, marks the result processed and advances the progress bar.
                       MainFrame.getJTabbedPane().setEnabledAt(0, true);
                       tabbedPaneMultiDevice.setEnabledAt(0, true);
                       selectConfigFileType.setEnabled(true);
                       res.isProcessed = true;
                       this.totalProcessedIpAddresses++;
                       this.setProgressBarMFPsValue();
                       tableManager.updateUI();
                    }

                });
   
            });
            txtAreaProgramTargetMFPs.append("===================================== \n");
            txtAreaProgramTargetMFPs.append(UiUtils.GetTimestampForLog() + "\n");
            txtAreaProgramTargetMFPs.append("Done... \n");
            txtAreaProgramTargetMFPs.append("===================================== \n");
        } catch (Exception e) {
            // An error outside a single device's try, such as while reading the rows, ends the
            // whole run here, and no further devices are tried.
            System.out.println("Error Message: " + e.getMessage());
            txtAreaProgramTargetMFPs.append("===================================== \n");
            txtAreaProgramTargetMFPs.append("\n" + UiUtils.GetTimestampForLog() + "\n");
            txtAreaProgramTargetMFPs.append("SOMETHING WENT WRONG\n");
            txtAreaProgramTargetMFPs.append(e.getMessage() + "\n");
            txtAreaProgramTargetMFPs.append("===================================== \n");
        }
        // Sits after the try and catch, so it runs after every normal end or caught exception and
        // wakes setDisableAndEnable if it is waiting. notify needs the monitor, which this
        // synchronized method holds.
        notify();
    }

    /**
     * Only writes to the log: the success lines and the parsed reader status. It changes no field
     * of the result.
     */
    private void handleSuccessAndUpdateStatus(RemoteCardReaderStatus status, UploadItem res) 
    {
        txtAreaProgramTargetMFPs.append("\nConfiguration successfully uploaded to rf IDEAS reader@IP Address = " + res.ipAddress + ".");
        txtAreaProgramTargetMFPs.append("\n\nConnecting to & Checking status of rf IDEAS reader@Ricoh MFP with IP Address=" + res.ipAddress + "\n");
        txtAreaProgramTargetMFPs.append("\n" + DeviceConfiguration.ParseStatus(status, res.ipAddress));
    } 



    /**
     * Called once per device from programMFPs' finally block, where the total is at least 1, so
     * the division is never by zero.
     */
    private void setProgressBarMFPsValue() {
        try {
            Thread.sleep(40);
            // Integer percentage, rounded down. Example: 1 of 3 gives 33, 2 of 3 gives 66, and 3
            // of 3 gives 100.
            progressBarMFPsProgrammed.setValue(this.totalProcessedIpAddresses * 100 / this.totalIpAddressesTobeProcessed);
        } catch (Exception e) {
            System.out.println("Error Message: AdvMultiDeviceConfigPanel: setProgressBarMFPsValue:" + e.getMessage());
        }

    }                
}
