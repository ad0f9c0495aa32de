/*
 * Starts the program and checks its tab layout: Single Device then Multiple Devices at the top
 * level, and CIS Plugin Installer first in each panel's own tabbed pane. The static top-level pane
 * must belong to the frame that Gui.start found.
 */
package torlano.cardutils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MainFrameTest {

    @AfterEach
    void close() {
        Gui.closeAll();
    }

    @Test
    void theProgramStartsWithBothPanelsAndTheirInstallerTabsFirst() {
        MainFrame frame = Gui.start();
        JTabbedPane tabs = MainFrame.getJTabbedPane();

        assertEquals("Single Device", Gui.onEdt(() -> tabs.getTitleAt(0)));
        assertEquals("Multiple Devices", Gui.onEdt(() -> tabs.getTitleAt(1)));
        assertEquals("CIS Plugin Installer", Gui.onEdt(() -> SingleDeviceConfigPanel.getSingleDeviceTabbedPane().getTitleAt(0)));
        assertEquals("CIS Plugin Installer", Gui.onEdt(() -> AdvMultiDeviceConfigPanel.getAdvMultiDeviceTabbedPane().getTitleAt(0)));
        assertEquals(frame, Gui.onEdt(() -> javax.swing.SwingUtilities.getWindowAncestor(tabs)));
    }
}
