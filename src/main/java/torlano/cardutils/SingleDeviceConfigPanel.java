/*
 * Swing panel where a user enters one device's IP address and administrator credentials, checks
 * its card reader's status, and uploads a configuration or firmware file to it. Every edit to the
 * three login fields runs validateFields, which copies the values into shared fields, updates a
 * DeviceProperties passed to the embedded CIS plugin installer tab, and enables Get Status only
 * for a non-empty username and a valid address. Picking a file type clears the previous selection;
 * Select File then opens a chooser filtered to that type on a worker thread and, for HWG+ and INI
 * files, appends a preview. Get Status and Upload each run on a new thread, lock the login
 * controls with setLoading, report progress through message callbacks into a text area, and
 * restore the controls in a finally block. After a 201 upload the worker waits and polls the
 * reader until it is online, detached, failed or out of polls.
 */
package torlano.cardutils;

import com.ricoh.ridp.util.remote.cardreader.RemoteCardReaderStatus;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

import torlano.cardutils.DeviceConfig.DeviceConfiguration;
import torlano.cardutils.utils.FileProcessor;
import torlano.cardutils.utils.HEXFileFilter;
import torlano.cardutils.utils.HWGFileFilter;
import torlano.cardutils.utils.HWGFileHelper;
import torlano.cardutils.utils.INIFileFilter;
import torlano.cardutils.utils.INIFileHelper;
import torlano.cardutils.utils.IPAddressValidator;
import torlano.cardutils.utils.LogUtils;
import torlano.cisplugin.DeviceProperties;

/**
 * Holds one device's connection values and the chosen file path in plain fields; both worker
 * actions read these fields rather than the text components themselves.
 */
public class SingleDeviceConfigPanel extends javax.swing.JPanel {
    /**
     * Set by validateFields from the IP text field on every edit, whether or not the text passes
     * validation, and read by both worker threads.
     */
    String ipAddress;
    String username;
    String password = "";
    /**
     * Only assigned by this initializer within this class; the value goes into every GetStatus and
     * UploadConfig call and into DeviceProperties.
     */
    boolean useHttps = true;
    /**
     * Set by the browse thread to the chosen path and blanked when the chooser yields no file; the
     * upload worker sends whatever it holds.
     */
    String configFilePath;
    /**
     * One instance reused across edits; validateFields overwrites its values instead of creating a
     * new object.
     */
    DeviceProperties deviceProperties;
    CISPluginInstallerPanel cISPluginInstallerPanel;
    MainFrame mainFrame;
    /**
     * Starts at -1 until the first browse; after that it holds 0 for the placeholder, 1 for HWG+,
     * 2 for INI and 3 for HEX, as set in actionOfFileTypeSelection.
     */
    private int currentSelectedOption = -1;
    /**
     * These labels must match the combo box entries built in initComponents character for
     * character, because actionOfFileTypeSelection switches on the selected string.
     */
    public static final String HWG_FILE_OPTION = ".HWG+ (secure)";
    public static final String INI_FILE_OPTION = ".INI (Blob*, secure)";
    public static final String HEX_FILE_OPTION = ".HEX (en.hex, secure)";

    /**
     * Static, so every new panel overwrites it. getSingleDeviceTabbedPane returns the tab pane of
     * the last panel built.
     */
    private static JTabbedPane singleDeviceTabbedPane;

    public SingleDeviceConfigPanel(MainFrame mainFrame) {
        
        // Must run first: every Swing field used below, including the tab pane and the text fields
        // that receive listeners, is null until initComponents creates it.
        this.initComponents();
        // Created before addDocumentListeners because validateFields, which the listeners call,
        // pushes device properties into this panel or clears them.
        this.cISPluginInstallerPanel = new CISPluginInstallerPanel(mainFrame);
        // Index 0 puts the installer tab ahead of the Status and Configuration tabs that
        // initComponents added, and selecting index 0 makes it the tab shown first.
        this.singleOrConfigStatusTabPane.insertTab("CIS Plugin Installer", null, this.cISPluginInstallerPanel, null, 0);
        this.singleOrConfigStatusTabPane.setSelectedIndex(0);
        this.deviceProperties = new DeviceProperties();
        this.addDocumentListeners();
        // Read later by chooseFile as the owner passed to FileProcessor.chooseAFile.
        this.mainFrame = mainFrame;

        singleDeviceTabbedPane = singleOrConfigStatusTabPane;
        

    }
    
    private void actionOfConfigurationBrowse(){
        
        Runnable ConfigurationBrowseThread = () -> {
            // Sets currentSelectedOption as a side effect, which the null branch below reads to
            // tell a placeholder choice (0) from a dialog that returned no file.
            File userSelectedFile = this.actionOfFileTypeSelection();
            if(null == userSelectedFile){
                this.txtAreaDeviceConfig.append(UiUtils.GetTimestampForLog());
                if(currentSelectedOption == 0){
                    this.txtAreaDeviceConfig.append("\nChoose a option to proceed further.\n\n");
                }else{
                    this.txtAreaDeviceConfig.append("\nFile selection cancelled by user. \n\n");
                }
                // Blanking the path and disabling Upload keeps an earlier selection from being
                // uploaded after a cancelled or placeholder choice.
                this.configFilePath = "";
                this.txtFieldDeviceConfigFileName.setText(" ");
                buttonUploadDeviceConfig.setEnabled(false);
                
            }else{
                this.txtAreaDeviceConfig.append(UiUtils.GetTimestampForLog());
                // This path string is exactly what UploadConfig later receives.
                this.configFilePath = userSelectedFile.getPath();
                this.txtFieldDeviceConfigFileName.setText(this.configFilePath);
                this.txtAreaDeviceConfig.append("\n" + this.configFilePath + " selected. \n");
                buttonUploadDeviceConfig.setEnabled(true);
                
                // The whole file name is lowercased, so "Reader.HWG+" matches "hwg+". HEX files
                // get no content preview.
                String lowerCaseFileName = userSelectedFile.getName().toLowerCase();
                
                // Example: "config.ini" lowercases to a name ending "ini" and gets the INI
                // preview; "en.hex" matches neither branch, so only the path line is logged.
                if(lowerCaseFileName.endsWith("hwg+")){
                    this.txtAreaDeviceConfig.append(HWGFileHelper.ReadHWGConfigurations(userSelectedFile));
                    
                }else if(lowerCaseFileName.endsWith("ini")){
                    this.txtAreaDeviceConfig.append(INIFileHelper.readINIConfigurations(userSelectedFile));
                }
            }
        };
        
        // The chooser and the file reads run on a new thread, so the click handler returns at
        // once.
        new Thread(ConfigurationBrowseThread).start();
    }
    
    /**
     * Maps the combo text to a file filter and records which option was used: HWG+ gives 1, INI 2,
     * HEX 3, and the placeholder 0 with no dialog. The chooser's result is passed straight
     * through; a null result is reported by the caller.
     */
    private File actionOfFileTypeSelection(){
        // Must equal the combo model's first entry exactly, since the switch matches by string
        // equality.
        final String optionNotSelected = "Choose File Type to Upload";
        String selectedOption = (String) selectConfigFileType.getSelectedItem();
        switch (selectedOption) {
            case HWG_FILE_OPTION -> {
                currentSelectedOption = 1;
                return this.chooseFile(new HWGFileFilter());
            }
            case INI_FILE_OPTION -> {
                currentSelectedOption = 2;
                return this.chooseFile(new INIFileFilter());
            }
            case HEX_FILE_OPTION -> {
                currentSelectedOption = 3;
                return this.chooseFile(new HEXFileFilter());
            }
            case optionNotSelected -> {
                currentSelectedOption = 0;
                return null;
            }
        }
        
        // Reached only for an item equal to none of the four labels; currentSelectedOption then
        // keeps its previous value.
        return null;
    }
    
    /** Opens a file chooser with the given {@link FileFilter} and returns the selected file */
    private File chooseFile(FileFilter filter) {
        return FileProcessor.chooseAFile(this.mainFrame, filter);
    }

    /**
     * Wired to the combo box's action listener, so each change of file type empties the path field
     * and the log and disables Upload until a file of the new type is chosen.
     */
    private void clearFields() {
        this.txtFieldDeviceConfigFileName.setText("");
        this.txtAreaDeviceConfig.setText("");
        this.buttonUploadDeviceConfig.setEnabled(false);
    }
    
    /**
     * Registers the same handler on all three login documents, so validateFields runs after every
     * insert, removal or attribute change. The password field is watched too, even though it is
     * not part of the validity test, so the password copied into DeviceProperties stays current.
     */
    private void addDocumentListeners() {
        // Add a DocumentListener to text fields to detect any changes in their content
        this.txtFieldUsernameSingleDevice.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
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
        });
        this.txtFieldIpAddressSingleDevice.getDocument().addDocumentListener(new DocumentListener() {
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
        });
        this.txtFieldPasswordSingleDevice.getDocument().addDocumentListener(new DocumentListener() {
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
        });
    }

    /**
     * Copies the three fields into the instance fields the worker threads read, then decides
     * validity. Example: a well-formed IP address and username "admin" give true if
     * IPAddressValidator accepts the address, which refills DeviceProperties and enables Get
     * Status; clearing the username gives false, clears the installer's devices and disables Get
     * Status.
     */
    private boolean validateFields() {
        // getPassword returns a char array, and String.valueOf turns it into the typed text.
        this.password = String.valueOf(this.txtFieldPasswordSingleDevice.getPassword());
        this.ipAddress = this.txtFieldIpAddressSingleDevice.getText();
        this.username = this.txtFieldUsernameSingleDevice.getText();

        // The password is not tested, so an empty password still counts as valid. The length check
        // on ipAddress comes first and && short-circuits, so the validator is never called with an
        // empty address.
        boolean isValid = this.ipAddress.length() > 0 && this.username.length() > 0 && IPAddressValidator.isVaidIPAdd(this.ipAddress);

        if (isValid) {
            this.deviceProperties.setPassword(this.password);
            this.deviceProperties.setUserName(this.username);
            this.deviceProperties.setIPAddress(this.ipAddress);
            this.deviceProperties.setUseHttps(this.useHttps);
            // Builds a new one-element list on each valid edit, wrapping the same DeviceProperties
            // object just updated.
            this.cISPluginInstallerPanel.setDeviceProperties(new ArrayList<DeviceProperties>(Arrays.asList(this.deviceProperties)));
        } else {
            this.cISPluginInstallerPanel.clearDeviceProperties();
        }

        // Within this class, only this line, setLoading and the initial disabled state in
        // initComponents change Get Status.
        this.buttonGetStatus.setEnabled(isValid);
        return isValid;
    }

    /**
     * Disables or re-enables the login fields, Get Status, Select File and the type combo
     * together. Upload is left alone, so each caller sets it itself; re-enabling also turns Get
     * Status on without checking the fields, which is why the upload worker calls validateFields
     * right after.
     */
    private void setLoading(boolean isLoading) {
        this.buttonGetStatus.setEnabled(!isLoading);
        this.txtFieldIpAddressSingleDevice.setEnabled(!isLoading);
        this.txtFieldPasswordSingleDevice.setEnabled(!isLoading);
        this.txtFieldUsernameSingleDevice.setEnabled(!isLoading);
        this.buttonConfigBrowse.setEnabled(!isLoading);
        this.selectConfigFileType.setEnabled(!isLoading);
    }

    // Returns the status/configuration tab pane of the most recently created panel
    public static JTabbedPane getSingleDeviceTabbedPane(){
        return singleDeviceTabbedPane;
    }
    

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroupConnType = new javax.swing.ButtonGroup();
        singleDeviceLoginPanel = new javax.swing.JPanel();
        labelIPAddress = new javax.swing.JLabel();
        labelAdminPasswd = new javax.swing.JLabel();
        txtFieldPasswordSingleDevice = new javax.swing.JPasswordField();
        txtFieldUsernameSingleDevice = new javax.swing.JTextField();
        txtFieldIpAddressSingleDevice = new javax.swing.JFormattedTextField();
        labelDeviceAdmName = new javax.swing.JLabel();
        singleOrConfigStatusTabPane = new javax.swing.JTabbedPane();
        singleStatusPanel = new javax.swing.JPanel();
        buttonGetStatus = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtAreaStatus = new javax.swing.JTextArea();
        singleConfigPanel = new javax.swing.JPanel();
        buttonConfigBrowse = new javax.swing.JButton();
        txtFieldDeviceConfigFileName = new javax.swing.JTextField();
        buttonUploadDeviceConfig = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        txtAreaDeviceConfig = new javax.swing.JTextArea();
        selectConfigFileType = new javax.swing.JComboBox<>();

        setBackground(new java.awt.Color(255, 255, 255));
        setPreferredSize(new java.awt.Dimension(1001, 357));

        singleDeviceLoginPanel.setBackground(new java.awt.Color(255, 255, 255));
        singleDeviceLoginPanel.setName("singleDeviceLoginPanel"); // NOI18N

        labelIPAddress.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        labelIPAddress.setText("Device IP Address");

        labelAdminPasswd.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        labelAdminPasswd.setText("Device Administrator Password");

        labelDeviceAdmName.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        labelDeviceAdmName.setText("Device Administrator Username");

        javax.swing.GroupLayout singleDeviceLoginPanelLayout = new javax.swing.GroupLayout(singleDeviceLoginPanel);
        singleDeviceLoginPanel.setLayout(singleDeviceLoginPanelLayout);
        singleDeviceLoginPanelLayout.setHorizontalGroup(
            singleDeviceLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(singleDeviceLoginPanelLayout.createSequentialGroup()
                .addGroup(singleDeviceLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(labelIPAddress, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelAdminPasswd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(labelDeviceAdmName, javax.swing.GroupLayout.DEFAULT_SIZE, 229, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(singleDeviceLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(txtFieldIpAddressSingleDevice, javax.swing.GroupLayout.PREFERRED_SIZE, 234, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFieldUsernameSingleDevice, javax.swing.GroupLayout.PREFERRED_SIZE, 234, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(txtFieldPasswordSingleDevice, javax.swing.GroupLayout.PREFERRED_SIZE, 234, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        singleDeviceLoginPanelLayout.setVerticalGroup(
            singleDeviceLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(singleDeviceLoginPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(singleDeviceLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(labelIPAddress)
                    .addComponent(txtFieldIpAddressSingleDevice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(singleDeviceLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelDeviceAdmName)
                    .addComponent(txtFieldUsernameSingleDevice, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(singleDeviceLoginPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(labelAdminPasswd)
                    .addComponent(txtFieldPasswordSingleDevice, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(10, Short.MAX_VALUE))
        );

        singleOrConfigStatusTabPane.setBackground(new java.awt.Color(255, 255, 255));

        singleStatusPanel.setBackground(new java.awt.Color(255, 255, 255));

        buttonGetStatus.setText("Get Status");
        // Starts disabled; validateFields enables it once the login fields pass.
        buttonGetStatus.setEnabled(false);
        buttonGetStatus.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonGetStatusActionPerformed(evt);
            }
        });

        txtAreaStatus.setEditable(false);
        txtAreaStatus.setColumns(20);
        txtAreaStatus.setRows(5);
        txtAreaStatus.setBorder(null);
        jScrollPane1.setViewportView(txtAreaStatus);

        javax.swing.GroupLayout singleStatusPanelLayout = new javax.swing.GroupLayout(singleStatusPanel);
        singleStatusPanel.setLayout(singleStatusPanelLayout);
        singleStatusPanelLayout.setHorizontalGroup(
            singleStatusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(singleStatusPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(singleStatusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(singleStatusPanelLayout.createSequentialGroup()
                        .addComponent(jScrollPane1)
                        .addContainerGap())
                    .addGroup(singleStatusPanelLayout.createSequentialGroup()
                        .addComponent(buttonGetStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 838, Short.MAX_VALUE)))
                )
        );
        singleStatusPanelLayout.setVerticalGroup(
            singleStatusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(singleStatusPanelLayout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addComponent(buttonGetStatus, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 163, Short.MAX_VALUE)
                .addContainerGap())
        );

        singleOrConfigStatusTabPane.addTab("Status", singleStatusPanel);

        singleConfigPanel.setBackground(new java.awt.Color(255, 255, 255));

        buttonConfigBrowse.setText("Select File");
        buttonConfigBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonConfigBrowseActionPerformed(evt);
            }
        });

        txtFieldDeviceConfigFileName.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        // Disabled so the path can only come from the chooser; the black disabled text color keeps
        // the path readable.
        txtFieldDeviceConfigFileName.setEnabled(false);
        txtFieldDeviceConfigFileName.setMargin(new java.awt.Insets(2, 4, 4, 4));

        buttonUploadDeviceConfig.setText("Upload");
        // Stays disabled until actionOfConfigurationBrowse receives a file.
        buttonUploadDeviceConfig.setEnabled(false);
        buttonUploadDeviceConfig.setMaximumSize(new java.awt.Dimension(81, 23));
        buttonUploadDeviceConfig.setMinimumSize(new java.awt.Dimension(81, 23));
        buttonUploadDeviceConfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonUploadDeviceConfigActionPerformed(evt);
            }
        });

        txtAreaDeviceConfig.setEditable(false);
        txtAreaDeviceConfig.setColumns(20);
        txtAreaDeviceConfig.setRows(5);
        txtAreaDeviceConfig.setBorder(null);
        jScrollPane2.setViewportView(txtAreaDeviceConfig);

        // The last three entries equal HWG_FILE_OPTION, INI_FILE_OPTION and HEX_FILE_OPTION, and
        // the first equals the placeholder checked in actionOfFileTypeSelection; changing a label
        // here without its constant makes that choice fall through to the final return null.
        selectConfigFileType.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Choose File Type to Upload", ".HWG+ (secure)", ".INI (Blob*, secure)", ".HEX (en.hex, secure)" }));
        selectConfigFileType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearFields();
            }
        });

        javax.swing.GroupLayout singleConfigPanelLayout = new javax.swing.GroupLayout(singleConfigPanel);
        singleConfigPanel.setLayout(singleConfigPanelLayout);
        singleConfigPanelLayout.setHorizontalGroup(
            singleConfigPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(singleConfigPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(singleConfigPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(singleConfigPanelLayout.createSequentialGroup()
                        .addComponent(selectConfigFileType, javax.swing.GroupLayout.PREFERRED_SIZE, 197, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtFieldDeviceConfigFileName, javax.swing.GroupLayout.PREFERRED_SIZE, 578, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonConfigBrowse, javax.swing.GroupLayout.PREFERRED_SIZE, 152, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(buttonUploadDeviceConfig, javax.swing.GroupLayout.PREFERRED_SIZE, 158, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(jScrollPane2))
                .addContainerGap())
        );
        singleConfigPanelLayout.setVerticalGroup(
            singleConfigPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(singleConfigPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(singleConfigPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(txtFieldDeviceConfigFileName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(singleConfigPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(buttonUploadDeviceConfig, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(buttonConfigBrowse, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(selectConfigFileType, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
                .addContainerGap())
        );

        singleOrConfigStatusTabPane.addTab("Configuration", singleConfigPanel);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(singleDeviceLoginPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(singleOrConfigStatusTabPane, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(singleDeviceLoginPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(singleOrConfigStatusTabPane))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Queries the reader on a new thread with the ipAddress, username and password last copied by
     * validateFields.
     */
    private void buttonGetStatusActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonGetStatusActionPerformed
        Runnable getDeviceStatusThread = () -> {
            // Read before anything is locked so the finally block can restore Upload exactly as it
            // was; a file chosen before the check stays uploadable.
            boolean isUploadEnabled = this.buttonUploadDeviceConfig.isEnabled();
            try {
                // The status log is cleared on each run, so it holds only the latest check.
                this.txtAreaStatus.setText("");
                this.txtAreaStatus.append(UiUtils.GetTimestampForLog() + "\n");
                // The login fields are disabled only after the log header is written. They stay
                // locked until the finally block, and so does Upload, which keeps its state.
                this.setLoading(true);
                this.buttonUploadDeviceConfig.setEnabled(false);

                this.txtAreaStatus.append("Connecting to & Checking status of rf IDEAS reader@Ricoh MFP with IP Address=" + this.ipAddress + "\n");

                // Each message GetStatus passes to the callback is appended to the status log.
                RemoteCardReaderStatus status =  DeviceConfiguration.GetStatus(this.ipAddress, this.username, this.password, this.useHttps,
                    message -> {
                        this.txtAreaStatus.append(message);
                    }
                );

                // ParseStatus turns the returned status into the text summary appended after those
                // messages.
                this.txtAreaStatus.append(DeviceConfiguration.ParseStatus(status, this.ipAddress));
            } finally {
                // Runs even if GetStatus or ParseStatus throws, so the login controls are never
                // left locked.
                this.setLoading(false);
                this.buttonUploadDeviceConfig.setEnabled(isUploadEnabled);
            }
        };
        new Thread(getDeviceStatusThread).start();
    }//GEN-LAST:event_buttonGetStatusActionPerformed

    private void buttonConfigBrowseActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonConfigBrowseActionPerformed
        this.actionOfConfigurationBrowse();
    }//GEN-LAST:event_buttonConfigBrowseActionPerformed

    /**
     * Asks for confirmation, then uploads configFilePath on a new thread. On a 201 response it
     * waits and polls the reader until it is online again; on any other code it reports the HTTP
     * result. Every way out of the try, including the early return and each break, passes through
     * the finally block.
     */
    private void buttonUploadDeviceConfigActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonUploadDeviceConfigActionPerformed
        Runnable SetDeviceConfigurationThread = () -> {
            try {
                // Clears the earlier preview, so the log shows only this upload attempt.
                this.txtAreaDeviceConfig.setText("");
                this.txtAreaDeviceConfig.append("\n================================================\n"+UiUtils.GetTimestampForLog()+"\n");
                this.txtAreaDeviceConfig.append(this.configFilePath + " selected. \n");
                this.txtAreaDeviceConfig.append("Waiting for user's input... \n");
                // The dialog returns YES_OPTION, NO_OPTION, or CLOSED_OPTION when it is closed
                // without a choice; CLOSED_OPTION reaches the default branch.
                int choice = JOptionPane.showConfirmDialog(
                    this,
                    "Would you like to proceed?",
                    "Confirmation",
                    JOptionPane.YES_NO_OPTION);
                switch (choice) {
                case JOptionPane.YES_OPTION:
                    this.txtAreaDeviceConfig.append("\n================================================\n"+UiUtils.GetTimestampForLog());
                    // Locks the login controls, Upload, the installer panel and tab index 1 of the
                    // main frame's tab pane for the rest of the upload; the finally block undoes
                    // each of these.
                    this.setLoading(true);
                    this.buttonUploadDeviceConfig.setEnabled(false);
                    this.cISPluginInstallerPanel.setDisableAndEnable(true);
                    MainFrame.getJTabbedPane().setEnabledAt(1, false);
                    
                    this.txtAreaDeviceConfig.append("\nThe user selected Yes. \n");
                    this.txtAreaDeviceConfig.append("Connecting to & Configuring rf IDEAS reader@Ricoh MFP with IP Address=" + this.ipAddress + "\n\n");

                    // validateFields stores the IP text before testing it, so ipAddress can hold
                    // an address that failed validation while Upload stays enabled; hence this
                    // recheck. The return still runs the finally block.
                    if(!IPAddressValidator.isVaidIPAdd(this.ipAddress)) {
                        this.txtAreaDeviceConfig.append("Invalid IP Address=" + this.ipAddress + "\n");
                        return;
                    }

                    // Status taken before the upload; it is read only in the 409 branch below, to
                    // tell a detached reader from other conflicts.
                    RemoteCardReaderStatus deviceStatus = DeviceConfiguration.GetStatus(this.ipAddress, this.username,this.password,this.useHttps,
                        message -> {
                            this.txtAreaDeviceConfig.append("\n" + message);
                        }
                    );
                    
                    // UploadConfig returns the HTTP response code, which is compared below against
                    // 201 and 409.
                    Integer uploadStatus = DeviceConfiguration.UploadConfig(this.ipAddress, this.username, this.password, this.useHttps, this.configFilePath,
                        message -> {
                            this.txtAreaDeviceConfig.append("\n" + message);
                        }
                    );

                    RemoteCardReaderStatus.State readerDetached = RemoteCardReaderStatus.State.DETACHED;
                    // 201 Created is the only code that leads to the wait-and-poll path; any other
                    // code goes to the report after this block.
                    if(uploadStatus == HttpURLConnection.HTTP_CREATED){
                        // Only a path ending in lowercase "hex" prints the firmware notice; the
                        // polling that follows runs for every 201 upload, whatever the file type.
                        if(this.configFilePath.endsWith("hex")){
                            this.txtAreaDeviceConfig.append("Firmware update started.\n");
                        }
                        try{
                            // A fixed five-second pause before the first status check after the
                            // upload; an interrupt is logged and the flow carries on.
                            Thread.sleep(5000);
                        }catch(InterruptedException e){
                            LogUtils.error(e);
                        }

                        RemoteCardReaderStatus status = DeviceConfiguration.GetStatus(this.ipAddress, this.username,this.password,this.useHttps,
                            message -> {this.txtAreaDeviceConfig.append("\n" + message);}
                        );

                        // A detached reader ends the upload flow at once with a short message;
                        // break leaves the switch and goes to finally.
                        if (status.getStateCode().equals(readerDetached)) {
                            this.txtAreaDeviceConfig.append("Reader not connected.");
                            break;
                        }
                        
                        RemoteCardReaderStatus.CardReaderStatus onlineStatusExpected = RemoteCardReaderStatus.CardReaderStatus.ONLINE;
                        // Online on the first check: print the upload result and the current
                        // status and stop without polling.
                        if(status.getCardReaderStatus() == onlineStatusExpected){
                            this.txtAreaDeviceConfig.append(DeviceConfiguration.ParseUploadStatus(uploadStatus, this.ipAddress));
                            this.txtAreaDeviceConfig.append("\n\nFile successfully uploaded to rf IDEAS reader@IP Address = "+this.ipAddress+ ".");
        
                            this.txtAreaDeviceConfig.append("\n\nConnecting to & Checking status of rf IDEAS reader@Ricoh MFP with IP Address=" + this.ipAddress + "\n");
        
                            this.txtAreaDeviceConfig.append("\n"+DeviceConfiguration.ParseStatus(status, this.ipAddress));

                            break;
                        }

                        // The flag and message record why polling stopped; statusPolls counts wait
                        // rounds against UiUtils.MAX_STATUS_POLLS.
                        boolean isFirmwareUpdateInterrupted = false;
                        String errorMessage = "";
                        int statusPolls = 0;
                        // Poll the reader until it is back online, detached or failed, for at most
                        // MAX_STATUS_POLLS polls
                        while(true){
                            if(status.getCardReaderStatus() != onlineStatusExpected){
                                // Pre-increment lets MAX_STATUS_POLLS full rounds run before
                                // giving up. With a limit of 3, rounds 1 to 3 each wait ten
                                // seconds and re-query, and the fourth pass makes statusPolls 4,
                                // which exceeds 3 and stops, about 35 seconds after the upload
                                // counting the first pause.
                                if(++statusPolls > UiUtils.MAX_STATUS_POLLS){
                                    isFirmwareUpdateInterrupted = true;
                                    errorMessage = "\nReader did not come back online. Please check the reader and retry firmware update.";
                                    break;
                                }
                                try{
                                    this.txtAreaDeviceConfig.append("Firmware update is still in progress...\n");
                                    // Ten seconds between status queries; as above, an interrupt
                                    // is only logged.
                                    Thread.sleep(10000);
                                }catch(InterruptedException e){
                                    LogUtils.error(e);
                                }

                                status = DeviceConfiguration.GetStatus(this.ipAddress, this.username,this.password,this.useHttps,
                                    message -> {this.txtAreaDeviceConfig.append("\n" + message);}
                                );

                                // The detached check must come before the plain FAILED check.
                                // Otherwise a detached reader that failed would get the generic
                                // retry message instead of the one asking to confirm the reader
                                // is connected. A detached reader ends the polling, failed or not.
                                if (status.getStateCode().equals(readerDetached)) {
                                    isFirmwareUpdateInterrupted = true;
                                    errorMessage = "\nFirmware flashing interrupted. Please confirm reader is connected and retry firmware update.";
                                    break;
                                }else if((RemoteCardReaderStatus.CardReaderStatus.FAILED == status.getCardReaderStatus())) {
                                    isFirmwareUpdateInterrupted = true;
                                    errorMessage = "\nFirmware flashing interrupted.Please retry firmware update.";
                                    break;
                                }else{
                                    // CONFIGURING, like any other state that is neither detached
                                    // nor failed, lets the loop go on to the next round.
                                    if(status.getCardReaderStatus() == RemoteCardReaderStatus.CardReaderStatus.CONFIGURING){
                                        isFirmwareUpdateInterrupted = false;
                                    }
                                }
                            }
                            
                            // The only exit besides the three breaks above; an online reader ends
                            // polling successfully.
                            if(status.getCardReaderStatus() == onlineStatusExpected){
                                break;
                            }
                        }

                        // Each of the three failure exits prints its message here and leaves the
                        // switch, with finally restoring the controls.
                        if(isFirmwareUpdateInterrupted){
                            this.txtAreaDeviceConfig.append(errorMessage);
                            break;
                        }

                        // Success after polling: the same report as the immediate-online case,
                        // using the status from the last poll.
                        this.txtAreaDeviceConfig.append("\n"+DeviceConfiguration.ParseUploadStatus(uploadStatus, this.ipAddress));
                        this.txtAreaDeviceConfig.append("\n\nFile successfully uploaded to rf IDEAS reader@IP Address = "+this.ipAddress+ ".");
    
                        this.txtAreaDeviceConfig.append("\n\nConnecting to & Checking status of rf IDEAS reader@Ricoh MFP with IP Address=" + this.ipAddress + "\n");
    
                        this.txtAreaDeviceConfig.append("\n"+DeviceConfiguration.ParseStatus(status, this.ipAddress));
                        this.cISPluginInstallerPanel.setDisableAndEnable(false);
                        MainFrame.getJTabbedPane().setEnabledAt(1, true);
                        
                        break;
                    }
                    
                    // A 409 together with a pre-upload state of DETACHED is reported as a missing
                    // reader; every other code, including 409 with an attached reader, goes to
                    // ParseUploadStatus. Example: 409 with deviceStatus DETACHED prints "Reader
                    // not connected."; a 401 prints whatever ParseUploadStatus returns for 401.
                    if (uploadStatus == HttpURLConnection.HTTP_CONFLICT && deviceStatus.getStateCode().equals(readerDetached)) {
                        this.txtAreaDeviceConfig.append("Reader not connected.");
                    }else{
                        this.txtAreaDeviceConfig.append(DeviceConfiguration.ParseUploadStatus(uploadStatus, this.ipAddress));
                    }
                    
                    break;
                // No makes no network call and locks nothing; only the choice is logged.
                case JOptionPane.NO_OPTION:
                    this.txtAreaDeviceConfig.append("\n================================================\n"+UiUtils.GetTimestampForLog());
                    this.txtAreaDeviceConfig.append("\nThe user selected NO. \n");
                    break;
                // Reached for CLOSED_OPTION, as noted above; handled like No apart from the
                // message.
                default:
                    this.txtAreaDeviceConfig.append("\n================================================\n"+UiUtils.GetTimestampForLog());
                    this.txtAreaDeviceConfig.append("\nThe user did not make a choice. \n");

                }
            } finally {
                // Runs after every outcome, including No, a closed dialog, an invalid IP address,
                // a failure or an exception. It always re-enables the Upload button and unlocks
                // the installer panel and main tab 1. Get Status follows the login fields again.
                this.setLoading(false);
                // setLoading(false) just enabled Get Status unconditionally; validateFields
                // re-derives it from the current field contents and refreshes the installer's
                // device list.
                this.validateFields();
                // configFilePath is kept, so the same file can be sent again without browsing.
                this.buttonUploadDeviceConfig.setEnabled(true);
                this.cISPluginInstallerPanel.setDisableAndEnable(false);
                MainFrame.getJTabbedPane().setEnabledAt(1, true);
            }
        };
        new Thread(SetDeviceConfigurationThread).start();
    }//GEN-LAST:event_buttonUploadDeviceConfigActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton buttonConfigBrowse;
    private javax.swing.JButton buttonGetStatus;
    private javax.swing.ButtonGroup buttonGroupConnType;
    private javax.swing.JButton buttonUploadDeviceConfig;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JLabel labelAdminPasswd;
    private javax.swing.JLabel labelDeviceAdmName;
    private javax.swing.JLabel labelIPAddress;
    /**
     * Its selected string drives actionOfFileTypeSelection, and each selection change clears the
     * file fields.
     */
    private javax.swing.JComboBox<String> selectConfigFileType;
    private javax.swing.JPanel singleConfigPanel;
    private javax.swing.JPanel singleDeviceLoginPanel;
    private javax.swing.JTabbedPane singleOrConfigStatusTabPane;
    private javax.swing.JPanel singleStatusPanel;
    /**
     * Shared log for the browse preview and the upload worker; each upload clears it first.
     */
    private javax.swing.JTextArea txtAreaDeviceConfig;
    /**
     * Log for Get Status only; cleared at the start of each check.
     */
    private javax.swing.JTextArea txtAreaStatus;
    private javax.swing.JTextField txtFieldDeviceConfigFileName;
    private javax.swing.JFormattedTextField txtFieldIpAddressSingleDevice;
    private javax.swing.JPasswordField txtFieldPasswordSingleDevice;
    private javax.swing.JTextField txtFieldUsernameSingleDevice;
    // End of variables declaration//GEN-END:variables
}
