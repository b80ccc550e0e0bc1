package utils;

/**
 * The premium screen configs this build can show.
 */
public class ConfigHelper {

    private static final String[] NAMES = {"premium_main"};
    /** The newest version of each config above that this build knows. */
    private static final int[] VERSIONS = {1};

    /** The config's index, or -1 for a name this build does not know or a newer version. */
    public static int resolveIndex(String name, int version) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name) && version <= VERSIONS[i]) {
                return i;
            }
        }
        return -1;
    }
}
