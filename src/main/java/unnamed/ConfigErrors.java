/*
 * Holds the messages validate produced for each field, and reports the first one in a fixed order:
 * scalar fields, then peer entries, then own-address entries, then the no-transport flag.
 */
package unnamed;

import java.util.ArrayList;

/** What validate found wrong with a NodeConfig; null fields and entries are fine. */
public final class ConfigErrors {
    public String portError;
    public String pskError;
    public String maxBytesError;
    public String maxFileBytesError;
    public String maxFileBytesLocalError;
    public String filesDirError;
    public String keepHoursError;
    public String keepMaxMbError;
    /**
     * Both lists must be non-null when firstError runs, since it loops over them directly. Null
     * entries mean that entry is fine.
     */
    public ArrayList<Object> peerErrors;
    public ArrayList<Object> addressErrors;
    public boolean noTransport;

    /** The first problem as "key: problem", or null when there is none. */
    public String firstError() {
        // The order of this array decides which error wins. For example, with both port and psk
        // wrong, the result is "port: " followed by the port message.
        String[][] fields = {{"port", portError}, {"psk", pskError}, {"max_bytes", maxBytesError},
                {"max_file_bytes", maxFileBytesError}, {"max_file_bytes_local", maxFileBytesLocalError},
                {"files_dir", filesDirError}, {"keep_hours", keepHoursError}, {"keep_max_mb", keepMaxMbError}};
        for (String[] field : fields) {
            if (field[1] != null) {
                return field[0] + ": " + field[1];
            }
        }
        for (Object error : peerErrors) {
            if (error != null) {
                return "peers: " + error;
            }
        }
        for (Object error : addressErrors) {
            if (error != null) {
                return "own_addresses: " + error;
            }
        }
        // The no-transport message comes out only when no field or entry has an error.
        return noTransport ? "discovery and direct peers are both off" : null;
    }
}
