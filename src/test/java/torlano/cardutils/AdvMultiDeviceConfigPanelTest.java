/*
 * End-to-end tests of the Multiple Devices panel, driven through Gui as a person would use it.
 * Each test reopens the real main window in open(), signs in and loads DEVICE_LIST from the
 * temporary folder. It then builds tasks in the Fleet Configuration table (a file type, then a
 * file and groups per row) or uses the CIS Plugin Installer tab, and checks the log, the table
 * cells and the files that reached each device's folder. The four DeviceStandIn servers are shared
 * by every test: they are started once before all of them and stopped after. close() disposes
 * every window, so no panel state carries from one test to the next.
 */
package torlano.cardutils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import device.DeviceStandIn;

/**
 * The fleet: Dev1 (groups A and B, keeps B), Dev2 (A) and Dev4 (B, another password) have
 * readers attached, Dev3 (C) has it detached, Dev5 (C) is not on the network but for one test.
 * Bad and Old are kept as invalid, NoIp is dropped.
 */
class AdvMultiDeviceConfigPanelTest {
    /**
     * The blank record and the lower-case model name on Dev3 are there on purpose. The expected
     * results show that the empty record is skipped and that Dev3 still counts as supported. The
     * quoted "A, B" field gives Dev1 two groups in one column. The five valid records are the ones
     * the installer list is expected to hold.
     */
    static final String DEVICE_LIST = """
            Dev1,Floor 1,127.0.0.31,Smart Operation Panel,"A, B"
            Dev2,Floor 2,127.0.0.32,Smart Operation Panel,A
            Dev3,Floor 3,127.0.0.33,smart operation panel,C

            Dev4,Floor 4,127.0.0.34,Smart Operation Panel,B
            Dev5,Floor 5,127.0.0.36,Smart Operation Panel,C
            Bad,Floor 6,300.0.0.1,Smart Operation Panel,A
            Old,Floor 7,127.0.0.35,Standard Operation Panel,A
            NoIp,Floor 8,,Smart Operation Panel,A
            """;

    /**
     * Static, so it is shared by the whole class. The device folders made in startDevices last for
     * every test, and a file written under the same name by a later test, such as devices.csv,
     * replaces the earlier one.
     */
    @TempDir
    static Path folder;
    /**
     * Only the servers started before all tests; Dev5's server is started and stopped inside its
     * own test.
     */
    static List<DeviceStandIn> devices = new ArrayList<>();

    Container multi;
    Container login;
    Container fleet;
    JTable table;
    JTextArea log;

    /**
     * Each server gets a subfolder named after its address, which the upload tests read to see
     * what arrived. The third is started with true, which these tests expect to report its reader
     * as not connected. The fourth takes a different password, which gives the HTTP 401 results.
     */
    @BeforeAll
    static void startDevices() throws Exception {
        devices.add(DeviceStandIn.start("127.0.0.31", "admin", "secret", false, folder.resolve("127.0.0.31")));
        devices.add(DeviceStandIn.start("127.0.0.32", "admin", "secret", false, folder.resolve("127.0.0.32")));
        devices.add(DeviceStandIn.start("127.0.0.33", "admin", "secret", true, folder.resolve("127.0.0.33")));
        devices.add(DeviceStandIn.start("127.0.0.34", "admin", "other", false, folder.resolve("127.0.0.34")));
    }

    @AfterAll
    static void stopDevices() {
        devices.forEach(DeviceStandIn::stop);
    }

    @BeforeEach
    void open() {
        MainFrame frame = Gui.start();
        multi = Gui.tab(frame, "Multiple Devices");
        // The login fields and buttons are looked up relative to this label's parent, so the
        // parent, and not the label, is kept.
        login = Gui.await(multi, JLabel.class, label -> "Device List (.CSV File)".equals(label.getText())).getParent();
        fleet = Gui.tab(multi, "Fleet Configuration");
        table = Gui.await(fleet, JTable.class);
        log = Gui.await(fleet, JTextArea.class);
    }

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    /**
     * Writes the content into the shared folder, replacing any earlier file of that name, and
     * returns it for the file chooser.
     */
    static File file(String name, String content) throws IOException {
        return Files.writeString(folder.resolve(name), content).toFile();
    }

    /**
     * The username and password are typed before Select File, which the first test expects to be
     * disabled while they are empty. Loading the list is what creates the first task, so waiting
     * for one row means the list was read.
     */
    void loadDeviceList() throws IOException {
        Gui.type(Gui.fieldBeside(login, "Device Administrator Password"), "secret");
        Gui.type(Gui.fieldBeside(login, "Device Administrator Username"), "admin");
        Gui.click(login, "Select File");
        Gui.choose(file("devices.csv", DEVICE_LIST));
        Gui.await(() -> table.getRowCount() == 1, "the first task row");
    }

    /**
     * Clicking the cell opens a file chooser. Waiting until the cell shows the file's name proves
     * that the row took the file before the caller goes on.
     */
    void chooseRowFile(int row, File file) {
        Gui.clickCell(table, row, "Reader Configuration File");
        Gui.choose(file);
        Gui.await(() -> Gui.cell(table, row, "Reader Configuration File").equals(file.getName()), "the row's file");
    }

    Window groupsDialog(int row) {
        Gui.clickCell(table, row, "Groups");
        // Task numbers in titles are one-based: row 0 opens "Groups of task 1".
        return Gui.window(w -> w instanceof Dialog dialog && dialog.getTitle().equals("Groups of task " + (row + 1)), "the groups dialog");
    }

    JCheckBox group(Window dialog, String group) {
        // Matching the name followed by " (" keeps group A from matching a box for some other
        // group whose name only begins with A.
        return Gui.await(dialog, JCheckBox.class, box -> box.getText().startsWith(group + " ("));
    }

    /**
     * The cell must end up showing the groups joined in the order they were given, so "A", "B"
     * waits for "A, B". Callers therefore pass groups in the order the cell lists them.
     */
    void chooseRowGroups(int row, String... groups) {
        Window dialog = groupsDialog(row);
        for (String group : groups) {
            Gui.click(group(dialog, group));
        }
        Gui.click(dialog, "OK");
        Gui.await(() -> Gui.cell(table, row, "Groups").equals(String.join(", ", groups)), "the row's groups");
    }

    /**
     * Answers the confirmation with Yes. "Done..." in the log marks the end of the whole run over
     * all tasks, so the checks that follow see every device's result.
     */
    void upload() {
        Gui.click(fleet, "Upload");
        Gui.answer("Yes");
        Gui.awaitText(log, "Done...");
    }

    void uploadOneTask(String fileType, File file, String group) throws IOException {
        loadDeviceList();
        Gui.select(fleet, fileType);
        chooseRowFile(0, file);
        chooseRowGroups(0, group);
        upload();
    }

    /** Opens the row's readers from "Total # of Readers" and gives their IP addresses. */
    String[] readersOfRow(int row) {
        Gui.clickCell(table, row, "Total # of Readers");
        // Prefix match, since the title may go on after the task number. Columns 0 and 2 are
        // joined, giving entries such as an address followed by Yes.
        Window dialog = Gui.window(w -> w instanceof Dialog d && d.getTitle().startsWith("Readers of task " + (row + 1)), "the readers dialog");
        return Gui.closeRows(dialog, 0, 2);
    }

    @Test
    void theDeviceListFillsTheFirstTaskAndTheInstaller() throws IOException {
        assertFalse(Gui.isEnabled(login, "Select File"));
        loadDeviceList();

        assertEquals(folder.resolve("devices.csv").toString(), Gui.text(Gui.fieldBeside(login, "Device List (.CSV File)")));
        assertTrue(Gui.isEnabled(fleet, "Add Another Task"));
        assertTrue(Gui.isEnabled(login, "View .CSV file Content"));
        JList<?> installerDevices = Gui.await(Gui.tab(multi, "CIS Plugin Installer"), JList.class);
        assertEquals("[127.0.0.31, 127.0.0.32, 127.0.0.33, 127.0.0.34, 127.0.0.36]", Gui.onEdt(() -> installerDevices.getModel().toString()));
    }

    @Test
    void viewCsvContentListsEveryRecordWithItsStatus() throws IOException {
        loadDeviceList();
        Gui.click(login, "View .CSV file Content");
        Window dialog = Gui.window(w -> w instanceof Dialog d && "devices.csv".equals(d.getTitle()), "the device list dialog");
        String[] rows = Gui.closeRows(dialog, 0, 4, 5);
        assertArrayEquals(new String[] { "Dev1 B Supported device", "Dev2 A Supported device", "Dev3 C Supported device",
            "Dev4 B Supported device", "Dev5 C Supported device", "Bad A Invalid IP Address", "Old A Not supported" }, rows);
    }

    @Test
    void theFileTypeResetsTheTasksAndHexHidesTheViewColumn() throws IOException {
        loadDeviceList();
        Gui.select(fleet, AdvMultiDeviceConfigPanel.HWG_FILE_OPTION);
        chooseRowFile(0, file("fleet.hwg+", "ProxMode=1\n"));

        Gui.select(fleet, AdvMultiDeviceConfigPanel.HEX_FILE_OPTION);
        assertEquals("Select File", Gui.cell(table, 0, "Reader Configuration File"));
        assertEquals(1, (int) Gui.onEdt(table::getRowCount));
        assertFalse(List.of(Gui.columns(table)).contains("View Config file content"));

        Gui.select(fleet, AdvMultiDeviceConfigPanel.INI_FILE_OPTION);
        assertEquals("View Config file content", Gui.columns(table)[2]);
    }

    @Test
    void aTaskNeedsAFileAndGroupsAndTasksEndWithTheGroups() throws IOException {
        loadDeviceList();
        AbstractButton upload = Gui.button(fleet, "Upload");
        JLabel warning = Gui.await(fleet, JLabel.class, label -> label.getText().startsWith("Please define rows"));
        Gui.clickCell(table, 0, "Reader Configuration File");
        assertEquals("Please choose a file type to upload.", Gui.answer("OK"));

        Gui.select(fleet, AdvMultiDeviceConfigPanel.HWG_FILE_OPTION);
        chooseRowFile(0, file("tasks.hwg+", "ProxMode=1\n"));
        assertTrue(Gui.onEdt(warning::isVisible));
        chooseRowGroups(0, "A");
        assertTrue(Gui.onEdt(upload::isEnabled));
        assertFalse(Gui.onEdt(warning::isVisible));

        Gui.click(fleet, "Add Another Task");
        Gui.await(() -> table.getRowCount() == 2, "the second task");
        assertFalse(Gui.onEdt(upload::isEnabled));
        Window dialog = groupsDialog(1);
        assertFalse(Gui.onEdt(group(dialog, "A")::isEnabled));
        Gui.click(dialog, "Cancel");
        chooseRowGroups(1, "B", "C");
        Gui.click(fleet, "Add Another Task");
        assertEquals("There are no groups from selected CSV file.", Gui.answer("OK"));

        Gui.clickCell(table, 1, "");
        Gui.await(() -> table.getRowCount() == 1, "the task to be removed");
        assertTrue(Gui.onEdt(upload::isEnabled));
    }

    @Test
    void viewConfigFileContentShowsTheTasksFile() throws IOException {
        loadDeviceList();
        Gui.select(fleet, AdvMultiDeviceConfigPanel.INI_FILE_OPTION);
        chooseRowFile(0, file("view.ini", "[Reader]\nkey=value\n"));
        Gui.clickCell(table, 0, "View Config file content");
        Window dialog = Gui.window(w -> w instanceof Dialog d && d.getTitle().endsWith("view.ini"), "the config file dialog");
        Gui.awaitText(Gui.await(dialog, JTextArea.class), "[Reader]\nkey = value\n");
        Gui.onEdt(() -> {
            dialog.dispose();
            return null;
        });

        Gui.click(fleet, "Add Another Task");
        Gui.await(() -> table.getRowCount() == 2, "the second task");
        Gui.clickCell(table, 1, "View Config file content");
        assertEquals("Please select Config file.", Gui.answer("OK"));
    }

    @Test
    void uploadSendsEachTasksFileToItsDevicesAndGoesOnPastFailures() throws IOException {
        loadDeviceList();
        Gui.select(fleet, AdvMultiDeviceConfigPanel.HWG_FILE_OPTION);
        chooseRowFile(0, file("first.hwg+", "ProxMode=1\n"));
        chooseRowGroups(0, "A", "B");
        Gui.click(fleet, "Add Another Task");
        Gui.await(() -> table.getRowCount() == 2, "the second task");
        chooseRowFile(1, file("second.hwg+", "ProxMode=2\n"));
        chooseRowGroups(1, "C");
        upload();

        String text = Gui.text(log);
        assertTrue(text.contains("Configuration successfully uploaded to rf IDEAS reader@IP Address = 127.0.0.31."));
        assertTrue(text.contains("Configuration successfully uploaded to rf IDEAS reader@IP Address = 127.0.0.32."));
        assertTrue(text.contains("The device@IP Address = 127.0.0.34 refused the login (HTTP 401)"));
        assertTrue(text.contains("Reader not connected."));
        assertTrue(text.contains("Could not connect to the device@IP Address = 127.0.0.36."));
        assertTrue(Files.exists(folder.resolve("127.0.0.32").resolve("first.hwg+")));
        assertEquals(100, (int) Gui.onEdt(Gui.await(fleet, JProgressBar.class)::getValue));
        Gui.await(() -> Gui.button(fleet, "Reset").isVisible() && Gui.button(fleet, "Soft Reset").isVisible(), "the reset buttons");

        assertEquals("3/3", Gui.cell(table, 0, "Total # of Readers"));
        assertArrayEquals(new String[] { "127.0.0.32 Yes", "127.0.0.31 Yes", "127.0.0.34 Yes" }, readersOfRow(0));
    }

    @Test
    void hexTasksShowTheirReadersAfterTheUpload() throws IOException {
        uploadOneTask(AdvMultiDeviceConfigPanel.HEX_FILE_OPTION, file("fleet.hex", ":00000001FF\n"), "A");

        assertTrue(Gui.text(log).contains("Firmware update is still in progress..."));
        assertEquals("1/1", Gui.cell(table, 0, "Total # of Readers"));
        assertArrayEquals(new String[] { "127.0.0.32 Yes" }, readersOfRow(0));
    }

    @Test
    void aReaderPulledOutWhileItFlashesEndsItsUpload() throws Exception {
        DeviceStandIn dev5 = DeviceStandIn.start("127.0.0.36", "admin", "secret", false, folder.resolve("127.0.0.36"));
        try {
            loadDeviceList();
            Gui.select(fleet, AdvMultiDeviceConfigPanel.HEX_FILE_OPTION);
            chooseRowFile(0, file("pulled.hex", ":00000001FF\n"));
            chooseRowGroups(0, "C");
            Gui.click(fleet, "Upload");
            Gui.answer("Yes");
            Gui.awaitText(log, "Firmware update is still in progress...");
            dev5.unplug();
            assertTrue(Gui.awaitText(log, "Done...").contains("Please confirm reader is connected and retry firmware update."));
        } finally {
            dev5.stop();
        }
    }

    @Test
    void aPasswordTypedAfterTheDeviceListIsTheOneSent() throws IOException {
        loadDeviceList();
        Gui.type(Gui.fieldBeside(login, "Device Administrator Password"), "other");
        Gui.select(fleet, AdvMultiDeviceConfigPanel.HWG_FILE_OPTION);
        chooseRowFile(0, file("password.hwg+", "ProxMode=1\n"));
        chooseRowGroups(0, "B");
        upload();
        assertTrue(Gui.text(log).contains("Configuration successfully uploaded to rf IDEAS reader@IP Address = 127.0.0.34."));
    }

    @Test
    void softResetKeepsTheTasksAndResetClearsAll() throws IOException {
        uploadOneTask(AdvMultiDeviceConfigPanel.HWG_FILE_OPTION, file("reset.hwg+", "ProxMode=1\n"), "C");

        Gui.click(fleet, "Soft Reset");
        Gui.await(() -> log.getText().isEmpty(), "the log to be cleared");
        assertEquals("0/2", Gui.cell(table, 0, "Total # of Readers"));
        assertTrue(Gui.isEnabled(fleet, "Upload"));

        Gui.click(fleet, "Reset");
        Gui.await(() -> table.getRowCount() == 0, "the tasks to be cleared");
        assertEquals("", Gui.text(Gui.fieldBeside(login, "Device Administrator Username")));
        assertEquals("", Gui.text(Gui.fieldBeside(login, "Device List (.CSV File)")));
    }

    @Test
    void theInstallerSendsThePackageToEveryValidDevice() throws IOException {
        loadDeviceList();
        Container installer = Gui.tab(multi, "CIS Plugin Installer");
        Gui.click(installer, "Select File");
        Gui.choose(file("fleet-plugin.zip", "plugin package"));
        Gui.click(installer, "Install");
        JTextComponent installerLog = Gui.await(installer, JTextArea.class);
        String text = Gui.awaitText(installerLog, "Done...");

        assertTrue(text.contains("CIS plugin installed on device@IP Address = 127.0.0.31."));
        assertTrue(text.contains("CIS plugin installed on device@IP Address = 127.0.0.33."));
        assertTrue(text.contains("The device@IP Address = 127.0.0.34 refused the login (HTTP 401)."));
        assertTrue(text.contains("The device@IP Address = 127.0.0.36 was not reached."));
        assertTrue(Files.exists(folder.resolve("127.0.0.32").resolve("fleet-plugin.zip")));
    }
}
