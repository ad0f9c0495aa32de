/*
 * Picks a helper by the end of the lowercased file name and puts the text it returns into a
 * read-only area. A file with neither ending leaves the area empty.
 */
package torlano.cardutils;

import java.io.File;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import torlano.cardutils.utils.HWGFileHelper;
import torlano.cardutils.utils.INIFileHelper;

/** Shows what a task's configuration file holds: .HWG+ and .INI, as the single panel logs them. */
public class VisualizeConfigurationFileDialog extends JDialog {

    public VisualizeConfigurationFileDialog(MainFrame owner, boolean modal, String path) {
        super(owner, path, modal);
        File file = new File(path);
        // Lowercasing with Locale.ROOT lets "Reader.INI" match the "ini" test.
        String name = file.getName().toLowerCase(Locale.ROOT);

        JTextArea txtAreaConfigFile = new JTextArea();
        txtAreaConfigFile.setEditable(false);
        // The test has no dot, so only the final characters of the name count.
        if (name.endsWith("hwg+")) {
            txtAreaConfigFile.setText(HWGFileHelper.ReadHWGConfigurations(file));
        } else if (name.endsWith("ini")) {
            txtAreaConfigFile.setText(INIFileHelper.readINIConfigurations(file));
        }

        add(new JScrollPane(txtAreaConfigFile));
        setSize(600, 400);
        setLocationRelativeTo(owner);
    }
}
