/*
 * Holds one device's login for the CIS plugin installer: user name, password, IP address and
 * whether HTTPS is used. It is a plain mutable bean with an empty constructor and one that sets
 * every field, and nothing is checked, so whatever is set here reaches the reader of the getter
 * unchanged.
 */
package torlano.cisplugin;

/** One device's login, as the CIS plugin installer uses it. */
public class DeviceProperties {
    private String userName;
    private String password;
    private String ipAddress;
    /**
     * Left false when the empty constructor is used.
     */
    private boolean useHttps;

    public DeviceProperties() {
    }

    public DeviceProperties(String userName, String password, String ipAddress, boolean useHttps) {
        this.userName = userName;
        this.password = password;
        this.ipAddress = ipAddress;
        this.useHttps = useHttps;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIPAddress() {
        return ipAddress;
    }

    public void setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }
}
