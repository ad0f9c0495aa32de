package torlano.cardutils.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs the exceptions that the panels catch and do not show. */
public class LogUtils {

    private static final Logger LOGGER = Logger.getLogger("torlano.cardutils");

    public static void error(Exception e) {
        LOGGER.log(Level.SEVERE, e.getMessage(), e);
    }
}
