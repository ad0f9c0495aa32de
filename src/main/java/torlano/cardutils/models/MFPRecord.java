package torlano.cardutils.models;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** One device of the CSV device list. */
public class MFPRecord {
    public String name;
    public String address;
    public String ipAddress;
    public String operationPanel;
    public ArrayList<String> groups;
    /** False for a bad IP address or a device the plugin doesn't run on; reason says which. */
    public boolean isValid = true;
    public String reason = "";
    /** The one group that the record is configured with. */
    public String finalGroup;

    public MFPRecord(String name, String address, String ipAddress, String operationPanel, ArrayList<String> groups) {
        this.name = name;
        this.address = address;
        this.ipAddress = ipAddress;
        this.operationPanel = operationPanel;
        this.groups = groups;
    }

    /** The valid records by their final group, the groups sorted by name. */
    public static Map<String, ArrayList<MFPRecord>> getGroupCounts(ArrayList<MFPRecord> records) {
        Map<String, ArrayList<MFPRecord>> groupCounts = new TreeMap<>();
        for (MFPRecord record : records) {
            if (record.isValid) {
                groupCounts.computeIfAbsent(record.finalGroup, group -> new ArrayList<>()).add(record);
            }
        }
        return groupCounts;
    }
}
