package torlano.cardutils.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Shows the configuration that a reader's .INI file holds. */
public class INIFileHelper {

    /**
     * Each [section] and its key = value lines, as text for the log. Blank lines and comments
     * (starting with ; or #) are left out.
     */
    public static String readINIConfigurations(File file) {
        StringBuilder text = new StringBuilder("\nConfiguration in " + file.getName() + ":\n");
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String entry = line.trim();
                int equals = entry.indexOf('=');
                if (entry.isEmpty() || entry.startsWith(";") || entry.startsWith("#")) {
                    continue;
                } else if (entry.startsWith("[") && entry.endsWith("]")) {
                    text.append('\n').append(entry).append('\n');
                } else if (equals > 0) {
                    text.append(entry.substring(0, equals).trim()).append(" = ").append(entry.substring(equals + 1).trim()).append('\n');
                } else {
                    text.append(entry).append('\n');
                }
            }
        } catch (IOException e) {
            return "\nThe file " + file.getPath() + " could not be read: " + e.getMessage() + "\n";
        }
        return text.toString();
    }
}
