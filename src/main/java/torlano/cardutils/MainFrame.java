package torlano.cardutils;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** The program's window: one tab for a single device, one for a fleet from a CSV device list. */
public class MainFrame extends JFrame {

    /** Static, so the panels can lock each other's tab while they upload. */
    private static JTabbedPane jTabbedPane;

    public MainFrame() {
        super("Card Reader Configuration");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jTabbedPane = new JTabbedPane();
        jTabbedPane.addTab("Single Device", new SingleDeviceConfigPanel(this));
        jTabbedPane.addTab("Multiple Devices", new AdvMultiDeviceConfigPanel(this));
        add(jTabbedPane);
        pack();
        setLocationRelativeTo(null);
    }

    public static JTabbedPane getJTabbedPane() {
        return jTabbedPane;
    }

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
    }
}
