package torlano.cardutils.utils;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/** Passes folders and the files whose name ends with one extension, in any case. */
abstract class ExtensionFileFilter extends FileFilter {
    private final String extension;
    private final String description;

    ExtensionFileFilter(String extension, String description) {
        this.extension = extension;
        this.description = description;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith(extension);
    }

    @Override
    public String getDescription() {
        return description;
    }
}
