/*
 * Process-wide list of the libraries in use, each reporting a name and a version.
 */
package libs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The libraries (name, version) that the app runs with. */
public class LibraryRegistry {
    private static final LibraryRegistry instance = new LibraryRegistry();

    private final List<Lib> libs = new CopyOnWriteArrayList<>();

    public static LibraryRegistry getInstance() {
        return instance;
    }

    /**
     * Returns the live list, so callers add to it directly. Because it is copy-on-write, reading
     * it while another thread adds never throws ConcurrentModificationException.
     */
    public List<Lib> getLibs() {
        return libs;
    }

    public interface Lib {
        String getName();

        String getVersion();
    }
}
