package torlano.cardutils.utils;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

import torlano.cardutils.models.MFPRecord;

/** Choosing files, reading the device list and telling which devices the plugin runs on. */
public class FileProcessor {

    /** Name, address, IP address, operation panel and groups: the fields the panel reads. */
    private static final int CSV_FIELDS = 5;
    /** The operation panel that the CIS plugin runs on. */
    private static final String SMART_OPERATION_PANEL = "Smart Operation Panel";

    /** Opens a file chooser with the given filter; the chosen file, or null when cancelled. */
    public static File chooseAFile(Component parent, FileFilter filter) {
        JFileChooser fileChooser = new JFileChooser();
        if (filter != null) {
            fileChooser.setFileFilter(filter);
        }
        if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile();
        }
        return null;
    }

    /**
     * A row per non-empty line, each with at least five fields and null for a missing one. The
     * groups field holds several groups when they are quoted: "A, B". Null when the file can't
     * be read.
     */
    public static String[][] readACSVFile(File file) {
        CSVFormat format = CSVFormat.DEFAULT.builder().setIgnoreSurroundingSpaces(true).get();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8);
                CSVParser parser = CSVParser.parse(reader, format)) {
            ArrayList<String[]> rows = new ArrayList<>();
            for (CSVRecord record : parser) {
                rows.add(Arrays.copyOf(record.values(), Math.max(CSV_FIELDS, record.size())));
            }
            return rows.toArray(new String[0][]);
        } catch (IOException | UncheckedIOException e) {
            LogUtils.error(e);
            return null;
        }
    }

    /** True when the record's operation panel is the Smart Operation Panel. */
    public static boolean IsCompatibleDevice(MFPRecord record) {
        return record.operationPanel != null && SMART_OPERATION_PANEL.equalsIgnoreCase(record.operationPanel.trim());
    }
}
