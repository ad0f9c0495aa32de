/*
 * End-to-end tests of the Single Device panel. Three DeviceStandIn servers are started once for
 * the class, each on its own loopback address with its own folder, and a fourth address has no
 * server, which gives the unreachable case. Each test reopens the main window and fills the
 * address, username and password fields beside their labels. It then works through the Status,
 * Configuration or CIS Plugin Installer tab, waits for log text and checks the files the device
 * received. The firmware test leaves FLASHED changed, so no other test uses it.
 */
package torlano.cardutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import device.DeviceStandIn;

class SingleDeviceConfigPanelTest {
    static final String ATTACHED = "127.0.0.21";
    /**
     * Started with true; the status test expects it to report a DETACHED reader.
     */
    static final String DETACHED = "127.0.0.22";
    /**
     * No server is started here, so requests to it cannot connect.
     */
    static final String NO_DEVICE = "127.0.0.23";
    /** Flashed by the firmware test alone, which leaves the reader FAILED, then pulls it out. */
    static final String FLASHED = "127.0.0.24";

    /**
     * Static, so the device folders made before all tests stay for the whole class.
     */
    @TempDir
    static Path folder;
    static DeviceStandIn attached;
    static DeviceStandIn detached;
    static DeviceStandIn flashed;

    SingleDeviceConfigPanel panel;

    @BeforeAll
    static void startDevices() throws Exception {
        attached = DeviceStandIn.start(ATTACHED, "admin", "secret", false, folder.resolve(ATTACHED));
        detached = DeviceStandIn.start(DETACHED, "admin", "secret", true, folder.resolve(DETACHED));
        flashed = DeviceStandIn.start(FLASHED, "admin", "secret", false, folder.resolve(FLASHED));
    }

    @AfterAll
    static void stopDevices() {
        attached.stop();
        detached.stop();
        flashed.stop();
    }

    @BeforeEach
    void open() {
        // The panel is the first SingleDeviceConfigPanel inside the newly started frame.
        panel = Gui.await(Gui.start(), SingleDeviceConfigPanel.class);
    }

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    /**
     * Only sets the three fields. The status test shows the panel re-checking its buttons after
     * each change with no further action.
     */
    void login(String ip, String user, String password) {
        Gui.type(Gui.fieldBeside(panel, "Device IP Address"), ip);
        Gui.type(Gui.fieldBeside(panel, "Device Administrator Username"), user);
        Gui.type(Gui.fieldBeside(panel, "Device Administrator Password"), password);
    }

    static File file(String name, String content) throws IOException {
        return Files.writeString(folder.resolve(name), content).toFile();
    }

    @Test
    void getStatusNeedsAValidIpAndAUsername() {
        Container status = Gui.tab(panel, "Status");
        login("256.1.1.1", "admin", "secret");
        assertFalse(Gui.isEnabled(status, "Get Status"));
        login(ATTACHED, "admin", "secret");
        assertTrue(Gui.isEnabled(status, "Get Status"));
        login(ATTACHED, "", "secret");
        assertFalse(Gui.isEnabled(status, "Get Status"));
    }

    @Test
    void getStatusLogsTheReaderState() {
        Container status = Gui.tab(panel, "Status");
        JTextArea log = Gui.await(status, JTextArea.class);

        login(ATTACHED, "admin", "secret");
        Gui.click(status, "Get Status");
        Gui.awaitText(log, "Reader state: ATTACHED\nReader status: ONLINE");

        login(DETACHED, "admin", "secret");
        Gui.click(status, "Get Status");
        Gui.awaitText(log, "Reader state: DETACHED\nReader status: FAILED");

        login(NO_DEVICE, "admin", "secret");
        Gui.click(status, "Get Status");
        Gui.awaitText(log, "Could not connect to device@IP Address=" + NO_DEVICE);
        Gui.awaitText(log, "could not be read from IP Address = " + NO_DEVICE);

        login(ATTACHED, "admin", "wrong");
        Gui.click(status, "Get Status");
        Gui.awaitText(log, "login refused (HTTP 401)");
    }

    @Test
    void selectFileShowsThePathAndTheContent() throws IOException {
        Container config = Gui.tab(panel, "Configuration");
        JTextArea log = Gui.await(config, JTextArea.class);
        JTextComponent path = Gui.await(config, JTextComponent.class, field -> !(field instanceof JTextArea));
        File hwg = file("reader.HWG+", "ProxMode=1\n\nBeep=off\n");
        File ini = file("reader.ini", "; comment\n[Reader]\nkey=value\n");
        File hex = file("en.hex", ":00000001FF\n");

        Gui.click(config, "Select File");
        Gui.awaitText(log, "Choose a option to proceed further.");

        Gui.select(config, SingleDeviceConfigPanel.HWG_FILE_OPTION);
        assertEquals("", Gui.text(log));
        Gui.click(config, "Select File");
        Gui.choose(hwg);
        Gui.awaitText(log, "ProxMode=1\nBeep=off\n");
        assertEquals(hwg.getPath(), Gui.text(path));
        assertTrue(Gui.isEnabled(config, "Upload"));

        Gui.select(config, SingleDeviceConfigPanel.INI_FILE_OPTION);
        assertEquals("", Gui.text(path));
        assertFalse(Gui.isEnabled(config, "Upload"));
        Gui.click(config, "Select File");
        Gui.choose(ini);
        Gui.awaitText(log, "[Reader]\nkey = value\n");

        Gui.select(config, SingleDeviceConfigPanel.HEX_FILE_OPTION);
        Gui.click(config, "Select File");
        Gui.choose(hex);
        Gui.awaitText(log, hex.getPath() + " selected.");
        assertFalse(Gui.text(log).contains(":00000001FF"));

        Gui.click(config, "Select File");
        Gui.choose(null);
        Gui.awaitText(log, "File selection cancelled by user.");
        assertFalse(Gui.isEnabled(config, "Upload"));
    }

    /** Chooses the file for that type and answers the upload's question. */
    Container upload(String fileType, File file, String answer) {
        Container config = Gui.tab(panel, "Configuration");
        AbstractButton browse = Gui.button(config, "Select File");
        // Waits until Select File is enabled again, which this helper takes as the end of the
        // previous upload before starting the next.
        Gui.await(browse::isEnabled, "the last upload to end");
        Gui.select(config, fileType);
        Gui.click(config, "Select File");
        Gui.choose(file);
        Gui.click(config, "Upload");
        Gui.answer(answer);
        return config;
    }

    @Test
    void uploadSendsTheFileAndReportsTheReaderStatus() throws IOException {
        login(ATTACHED, "admin", "secret");
        JTextArea log = Gui.await(upload(SingleDeviceConfigPanel.HWG_FILE_OPTION, file("upload.hwg+", "ProxMode=2\n"), "Yes"), JTextArea.class);

        Gui.awaitText(log, "File successfully uploaded to rf IDEAS reader@IP Address = " + ATTACHED + ".");
        assertTrue(Gui.text(log).contains("Reader status: ONLINE"));
        assertEquals("ProxMode=2\n", Files.readString(folder.resolve(ATTACHED).resolve("upload.hwg+")));
    }

    @Test
    void firmwareUploadPollsTheReaderUntilItIsOnlineOrFailed() throws IOException {
        login(FLASHED, "admin", "secret");
        Container config = upload(SingleDeviceConfigPanel.HEX_FILE_OPTION, file("good.hex", ":10000000\n:00000001FF\n"), "Yes");
        JTextArea log = Gui.await(config, JTextArea.class);
        String text = Gui.awaitText(log, "File successfully uploaded to rf IDEAS reader@IP Address = " + FLASHED + ".");
        assertTrue(text.contains("Firmware update started.\nFirmware update is still in progress..."));

        upload(SingleDeviceConfigPanel.HEX_FILE_OPTION, file("bad.hex", ":10000000\nnot a record\n"), "Yes");
        Gui.awaitText(log, "Firmware flashing interrupted.Please retry firmware update.");

        upload(SingleDeviceConfigPanel.HEX_FILE_OPTION, file("pulled.hex", ":00000001FF\n"), "Yes");
        Gui.awaitText(log, "Firmware update is still in progress...");
        flashed.unplug();
        Gui.awaitText(log, "Firmware flashing interrupted. Please confirm reader is connected and retry firmware update.");
    }

    @Test
    void refusedUploadsSayWhy() throws IOException {
        File hwg = file("refused.hwg+", "ProxMode=3\n");
        login(DETACHED, "admin", "secret");
        JTextArea log = Gui.await(upload(SingleDeviceConfigPanel.HWG_FILE_OPTION, hwg, "Yes"), JTextArea.class);
        Gui.awaitText(log, "Reader not connected.");

        login(ATTACHED, "admin", "wrong");
        upload(SingleDeviceConfigPanel.INI_FILE_OPTION, file("refused.ini", "[Reader]\n"), "Yes");
        Gui.awaitText(log, "refused the login (HTTP 401)");

        upload(SingleDeviceConfigPanel.HWG_FILE_OPTION, hwg, "No");
        Gui.awaitText(log, "The user selected NO.");
        assertFalse(Files.exists(folder.resolve(ATTACHED).resolve("refused.ini")));
    }

    @Test
    void theInstallerGetsTheLoggedInDeviceAndSendsItThePackage() throws IOException {
        Container installer = Gui.tab(panel, "CIS Plugin Installer");
        JList<?> devices = Gui.await(installer, JList.class);
        login(ATTACHED, "admin", "secret");
        assertEquals(ATTACHED, Gui.onEdt(() -> devices.getModel().getElementAt(0)));

        Gui.click(installer, "Select File");
        Gui.choose(file("cis-plugin.zip", "plugin package"));
        Gui.click(installer, "Install");
        Gui.awaitText(Gui.await(installer, JTextArea.class), "CIS plugin installed on device@IP Address = " + ATTACHED + ".");
        assertEquals("plugin package", Files.readString(folder.resolve(ATTACHED).resolve("cis-plugin.zip")));

        Gui.type(Gui.fieldBeside(panel, "Device IP Address"), "10.0.0");
        assertEquals(0, (int) Gui.onEdt(() -> devices.getModel().getSize()));
        assertFalse(Gui.isEnabled(installer, "Install"));
    }
}
