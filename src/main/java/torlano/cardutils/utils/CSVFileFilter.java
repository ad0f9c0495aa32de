package torlano.cardutils.utils;

/** Folders and .csv files, in any case. */
public class CSVFileFilter extends ExtensionFileFilter {

    public CSVFileFilter() {
        super(".csv", "Device list (*.csv)");
    }
}
