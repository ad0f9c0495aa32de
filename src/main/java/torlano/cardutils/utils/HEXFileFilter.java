package torlano.cardutils.utils;

/** Folders and .hex files, in any case. */
public class HEXFileFilter extends ExtensionFileFilter {

    public HEXFileFilter() {
        super(".hex", "Reader firmware (*.hex)");
    }
}
