package torlano.cardutils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * What the panels share: the head of each log entry, how long they poll a reader, and whether
 * the fleet upload has run.
 */
public class UiUtils {

    /** Set by the fleet upload, cleared by Reset and Soft Reset. */
    public static boolean isProgrammedMFPs = false;

    /** How many times, 10 s apart, the panels poll a reader after an upload: 5 minutes. */
    public static final int MAX_STATUS_POLLS = 30;

    private static final DateTimeFormatter LOG_TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The date and time that heads each log entry. */
    public static String GetTimestampForLog() {
        return LocalDateTime.now().format(LOG_TIMESTAMP);
    }
}
