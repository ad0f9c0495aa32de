package torlano.cardutils.models;

/** One device of a task and what its upload gave. */
public class UploadItem {
    public String ipAddress;
    public String group;
    public MFPRecord mfpRecord;
    public String configFile;
    public boolean isSuccess;
    public boolean isProcessed;
    public String message = "";
}
