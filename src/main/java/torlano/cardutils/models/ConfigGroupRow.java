package torlano.cardutils.models;

import java.util.ArrayList;

/** One task of the fleet table: a file for the devices of some groups. */
public class ConfigGroupRow {
    public String configFile = "";
    public ArrayList<String> groups = new ArrayList<>();
    /** One item per device of the chosen groups. */
    public ArrayList<UploadItem> results = new ArrayList<>();

    public void setConfigFile(String configFile) {
        this.configFile = configFile;
    }
}
