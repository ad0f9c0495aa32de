package torlano.cardutils.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Shows the configuration that a reader's .HWG+ file holds. */
public class HWGFileHelper {

    /** The file's configuration lines, blank lines left out, as text for the log. */
    public static String ReadHWGConfigurations(File file) {
        StringBuilder text = new StringBuilder("\nConfiguration in " + file.getName() + ":\n");
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isBlank()) {
                    text.append(line.trim()).append('\n');
                }
            }
        } catch (IOException e) {
            return "\nThe file " + file.getPath() + " could not be read: " + e.getMessage() + "\n";
        }
        return text.toString();
    }
}
