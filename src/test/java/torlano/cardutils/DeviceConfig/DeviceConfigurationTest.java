/*
 * Calls UploadConfig with a path in an empty temporary folder. It expects FILE_NOT_READ, a single
 * message naming the path, passed through the callback, and a ParseUploadStatus sentence saying
 * nothing was sent to the address.
 */
package torlano.cardutils.DeviceConfig;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DeviceConfigurationTest {

    @TempDir
    Path folder;

    @Test
    void aFileThatCannotBeReadIsNotSent() {
        ArrayList<String> messages = new ArrayList<>();
        String missing = folder.resolve("missing.hwg+").toString();

        int code = DeviceConfiguration.UploadConfig("127.0.0.9", "admin", "secret", true, missing, messages::add);

        assertEquals(DeviceConfiguration.FILE_NOT_READ, code);
        assertEquals("[Could not read the file " + missing + ".\n]", messages.toString());
        assertEquals("The file could not be read, nothing was sent to IP Address = 127.0.0.9.", DeviceConfiguration.ParseUploadStatus(code, "127.0.0.9"));
    }
}
