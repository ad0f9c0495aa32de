/*
 * Keeps the target device list and the chosen package path, and installs that package on each
 * listed device in turn on a background thread, logging every step in the text area.
 * setDeviceProperties fills the visible list and the browse button sets pluginFilePath.
 * updateInstallButton runs after either one and after every lock change, and turns Install on only
 * when both are present and the panel is enabled. During an install this panel and tabs 1 onward
 * of both tabbed panes are disabled, and a finally block re-enables them in reverse order.
 */
package torlano.cardutils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import torlano.cardutils.DeviceConfig.DeviceConfiguration;
import torlano.cardutils.utils.EnableDisableComponentSetter;
import torlano.cardutils.utils.FileProcessor;
import torlano.cisplugin.DeviceProperties;

/**
 * Installs the CIS plugin package on the panel's target devices, one after the other. While it
 * runs, the other tabs of both panels are locked.
 */
public class CISPluginInstallerPanel extends JPanel {
    /**
     * Parent of the file chooser opened by the browse button.
     */
    MainFrame mainFrame;
    /**
     * Replaced as a whole by setDeviceProperties, never added to here; an empty list keeps Install
     * off.
     */
    ArrayList<DeviceProperties> deviceProperties = new ArrayList<>();
    /**
     * An empty path means no package is chosen; updateInstallButton tests for this, and a
     * cancelled browse resets the path to empty.
     */
    String pluginFilePath = "";

    private final DefaultListModel<String> listModelDevices = new DefaultListModel<>();
    private final JTextField txtFieldPluginFile = new JTextField(40);
    private final JButton buttonPluginBrowse = new JButton("Select File");
    private final JButton buttonInstall = new JButton("Install");
    private final JTextArea txtAreaInstaller = new JTextArea(8, 20);

    public CISPluginInstallerPanel(MainFrame mainFrame) {
        super(new BorderLayout(8, 8));
        this.mainFrame = mainFrame;
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

        JList<String> listDevices = new JList<>(listModelDevices);
        listDevices.setVisibleRowCount(3);
        JPanel panelDevices = new JPanel(new BorderLayout(8, 0));
        panelDevices.setBackground(Color.WHITE);
        panelDevices.add(new JLabel("Target Devices"), BorderLayout.WEST);
        panelDevices.add(new JScrollPane(listDevices), BorderLayout.CENTER);

        // Only the browse action writes this field, so it always shows the path the install will
        // use.
        txtFieldPluginFile.setEditable(false);
        // Off at start because there are no devices and no package yet.
        buttonInstall.setEnabled(false);
        buttonPluginBrowse.addActionListener(evt -> actionOfPluginBrowse());
        buttonInstall.addActionListener(evt -> actionOfInstall());
        JPanel panelPluginFile = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelPluginFile.setBackground(Color.WHITE);
        panelPluginFile.add(new JLabel("CIS Plugin Package"));
        panelPluginFile.add(txtFieldPluginFile);
        panelPluginFile.add(buttonPluginBrowse);
        panelPluginFile.add(buttonInstall);

        JPanel panelTop = new JPanel(new BorderLayout());
        panelTop.add(panelDevices, BorderLayout.NORTH);
        panelTop.add(panelPluginFile, BorderLayout.SOUTH);
        txtAreaInstaller.setEditable(false);
        add(panelTop, BorderLayout.NORTH);
        add(new JScrollPane(txtAreaInstaller), BorderLayout.CENTER);
    }

    public void setDeviceProperties(ArrayList<DeviceProperties> deviceProperties) {
        this.deviceProperties = deviceProperties;
        listModelDevices.clear();
        // The list shows one IP address per device, in the order of the given list.
        deviceProperties.forEach(device -> listModelDevices.addElement(device.getIPAddress()));
        updateInstallButton();
    }

    public void clearDeviceProperties() {
        // Goes through setDeviceProperties so the list model and the Install button are reset
        // along with the field.
        setDeviceProperties(new ArrayList<>());
    }

    /** Locks the installer while a panel uploads (true) and unlocks it after (false). */
    public void setDisableAndEnable(boolean disable) {
        // This enables or disables every nested component, Install included, so the next line must
        // follow to switch Install back off when a device or the package is missing.
        EnableDisableComponentSetter.setEnableContainer(this, !disable);
        updateInstallButton();
    }

    /** Install needs at least one device and a package, and stays off while the panel is locked. */
    private void updateInstallButton() {
        // isEnabled reads the panel's own flag, which setEnableContainer sets. For example, an
        // enabled panel with 2 devices and no package gives false, so Install stays off.
        buttonInstall.setEnabled(isEnabled() && !deviceProperties.isEmpty() && !pluginFilePath.isEmpty());
    }

    private void actionOfPluginBrowse() {
        // Runs on a new thread, so the click handler returns while the chooser is still open.
        Runnable pluginBrowseThread = () -> {
            File pluginFile = FileProcessor.chooseAFile(mainFrame, null);
            txtAreaInstaller.append(UiUtils.GetTimestampForLog());
            if (pluginFile == null) {
                // A cancel clears any earlier choice, which turns Install off again at the next
                // line.
                pluginFilePath = "";
                txtAreaInstaller.append("\nFile selection cancelled by user. \n\n");
            } else {
                pluginFilePath = pluginFile.getPath();
                txtAreaInstaller.append("\n" + pluginFilePath + " selected. \n");
            }
            txtFieldPluginFile.setText(pluginFilePath);
            updateInstallButton();
        };
        new Thread(pluginBrowseThread).start();
    }

    private void actionOfInstall() {
        // Copies taken at the click, so a later browse or device list change does not alter the
        // run in progress.
        ArrayList<DeviceProperties> devices = new ArrayList<>(deviceProperties);
        String packagePath = pluginFilePath;
        Runnable installPluginThread = () -> {
            try {
                // Locks come first, before any log line, so nothing else can start while devices
                // are contacted.
                setDisableAndEnable(true);
                setOtherTabsEnabled(false);
                txtAreaInstaller.append("================================================\n" + UiUtils.GetTimestampForLog() + "\n");
                txtAreaInstaller.append("Installing " + packagePath + " on " + devices.size() + " device(s)...\n");
                // Devices are handled one after another. InstallPlugin hands back the failures it
                // catches as codes, which ParseInstallStatus turns into a log line, and the loop
                // goes on to the next device.
                for (DeviceProperties device : devices) {
                    String ip = device.getIPAddress();
                    txtAreaInstaller.append("================================================\n" + UiUtils.GetTimestampForLog() + "\n");
                    txtAreaInstaller.append("Connecting to & Installing CIS plugin on Ricoh MFP with IP Address=" + ip + "\n");
                    // The listener appends the connect and read errors reported by
                    // DeviceConfiguration to the same log.
                    Integer installStatus = DeviceConfiguration.InstallPlugin(ip, device.getUserName(), device.getPassword(), device.isUseHttps(), packagePath,
                        message -> txtAreaInstaller.append(message));
                    txtAreaInstaller.append(DeviceConfiguration.ParseInstallStatus(installStatus, ip) + "\n");
                }
                txtAreaInstaller.append("================================================\n" + UiUtils.GetTimestampForLog() + "\nDone...\n");
            } finally {
                // The finally block unlocks even if a device call throws, undoing the two locks in
                // the reverse order of the one at the start.
                setOtherTabsEnabled(true);
                setDisableAndEnable(false);
            }
        };
        new Thread(installPluginThread).start();
    }

    /** Locks or unlocks every tab but the installers' of both panels. */
    private static void setOtherTabsEnabled(boolean isEnabled) {
        for (JTabbedPane tabbedPane : new JTabbedPane[] { SingleDeviceConfigPanel.getSingleDeviceTabbedPane(), AdvMultiDeviceConfigPanel.getAdvMultiDeviceTabbedPane() }) {
            // Starts at 1, so tab 0 of each pane is left as it is.
            for (int i = 1; i < tabbedPane.getTabCount(); i++) {
                tabbedPane.setEnabledAt(i, isEnabled);
            }
        }
    }
}
