// Stand-in for the XMI library: the beans read from one file.
package oracle.mof.xmi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class XMIDocument {

    final ArrayList m_uris = new ArrayList();

    final ArrayList m_contents = new ArrayList();

    final HashMap m_ids = new HashMap();

    /**
     * Each is { bean, property, URI or null for this file, id }.
     */
    final ArrayList m_references = new ArrayList();

    String m_systemId;

    /**
     * A URI that hrefs of other files name this document by.
     */
    public void addURI(String uri) {
        m_uris.add(uri);
    }

    public List getContents() {
        return m_contents;
    }

    public String getSystemId() {
        return m_systemId;
    }
}
