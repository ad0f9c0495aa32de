/*
 * Checks FileProcessor's CSV reader and panel check, plus HWGFileFilter, on edge cases: quoting,
 * padding, missing files, case and whitespace.
 */
package torlano.cardutils.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torlano.cardutils.models.MFPRecord;

class FileProcessorTest {

    @TempDir
    Path folder;

    @Test
    void aDeviceListGivesARowOfAtLeastFiveFieldsPerNonEmptyLine() throws IOException {
        // Spaces around fields, a quoted field holding a comma, a blank line and a three-field
        // row.
        Path csv = Files.writeString(folder.resolve("devices.csv"), "Dev1, Floor 1 ,10.0.0.1,Smart Operation Panel, \"A, B\"\n\nDev2,Floor 2,10.0.0.2\n");

        String[][] rows = FileProcessor.readACSVFile(csv.toFile());

        // Fields come back trimmed and unquoted, the blank line gives no row, and the short row is
        // padded with nulls to five fields.
        assertArrayEquals(new String[][] {
            { "Dev1", "Floor 1", "10.0.0.1", "Smart Operation Panel", "A, B" },
            { "Dev2", "Floor 2", "10.0.0.2", null, null } }, rows);
        // A missing file yields null, not an exception.
        assertNull(FileProcessor.readACSVFile(folder.resolve("missing.csv").toFile()));
    }

    @Test
    void onlyTheSmartOperationPanelIsCompatible() {
        // The match ignores case and surrounding spaces, and a null panel type counts as
        // incompatible.
        assertTrue(FileProcessor.IsCompatibleDevice(new MFPRecord("Dev", "", "10.0.0.1", "  smart OPERATION panel ", new ArrayList<>())));
        assertFalse(FileProcessor.IsCompatibleDevice(new MFPRecord("Dev", "", "10.0.0.1", "Standard Operation Panel", new ArrayList<>())));
        assertFalse(FileProcessor.IsCompatibleDevice(new MFPRecord("Dev", "", "10.0.0.1", null, new ArrayList<>())));
    }

    @Test
    void fileFiltersPassFoldersAndTheirExtensionInAnyCase() {
        HWGFileFilter filter = new HWGFileFilter();
        // Folders pass, the extension match ignores case, and .hwg without the plus fails.
        assertTrue(filter.accept(folder.toFile()));
        assertTrue(filter.accept(folder.resolve("Reader.HWG+").toFile()));
        assertFalse(filter.accept(folder.resolve("reader.hwg").toFile()));
    }
}
