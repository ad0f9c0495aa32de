package torlano.cardutils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** What the panels share: the head of each log entry and whether the fleet upload has run. */
public class UiUtils {

    /** Set by the fleet upload, cleared by Reset and Soft Reset. */
    public static boolean isProgrammedMFPs = false;

    private static final DateTimeFormatter LOG_TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The date and time that heads each log entry. */
    public static String GetTimestampForLog() {
        return LocalDateTime.now().format(LOG_TIMESTAMP);
    }
}
