/*
 * Checks how INIFileHelper and HWGFileHelper render a configuration file as text, and that an
 * unreadable file yields a message instead of an exception.
 */
package torlano.cardutils.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationFileHelpersTest {

    @TempDir
    Path folder;

    @Test
    void iniShowsEachSectionWithItsKeysAndLeavesCommentsOut() throws IOException {
        // Input mixes ';' and '#' comment lines, a blank line, indented keys, spaced '=' and a
        // value holding a second '='.
        Path ini = Files.writeString(folder.resolve("reader.ini"), "; made by hand\n[Reader]\n  Beep=off\n# none\n\n[Card]\nType = iCLASS = 2\n");

        assertEquals("\nConfiguration in reader.ini:\n\n[Reader]\nBeep = off\n\n[Card]\nType = iCLASS = 2\n",
                INIFileHelper.readINIConfigurations(ini.toFile()));
    }

    @Test
    void aFileThatCannotBeReadSaysSo() {
        Path missing = folder.resolve("missing.hwg+");
        // Both readers must return text that starts with a newline and the file's path.
        assertTrue(HWGFileHelper.ReadHWGConfigurations(missing.toFile()).startsWith("\nThe file " + missing + " could not be read"));
        assertTrue(INIFileHelper.readINIConfigurations(missing.toFile()).startsWith("\nThe file " + missing + " could not be read"));
    }
}
