// Stand-in for the IDE's URL file system: only what this project calls.
package oracle.ide.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class URLFileSystem {

    public static InputStream openInputStream(URL url) throws IOException {
        return url.openStream();
    }
}
