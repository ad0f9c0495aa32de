package torlano.cardutils.utils;

/** Folders and .hwg+ files, in any case. */
public class HWGFileFilter extends ExtensionFileFilter {

    public HWGFileFilter() {
        super(".hwg+", "Reader configuration (*.hwg+)");
    }
}
