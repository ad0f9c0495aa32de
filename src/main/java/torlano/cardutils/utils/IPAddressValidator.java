package torlano.cardutils.utils;

import java.util.regex.Pattern;

/** Checks a dotted IPv4 address: four numbers from 0 to 255. */
public class IPAddressValidator {

    private static final String OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IPV4 = Pattern.compile(OCTET + "(\\." + OCTET + "){3}");

    public static boolean isVaidIPAdd(String ipAddress) {
        return ipAddress != null && IPV4.matcher(ipAddress).matches();
    }
}
