package torlano.cardutils.utils;

/** Folders and .ini files, in any case. */
public class INIFileFilter extends ExtensionFileFilter {

    public INIFileFilter() {
        super(".ini", "Reader configuration (*.ini)");
    }
}
