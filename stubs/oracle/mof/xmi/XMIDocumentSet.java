// Stand-in for the XMI library: resolves references between documents.
package oracle.mof.xmi;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.SAXException;

public class XMIDocumentSet {

    private final ArrayList m_documents = new ArrayList();

    public void addDocument(XMIDocument document) {
        m_documents.add(document);
    }

    /**
     * Sets each kept reference on its bean; throws when no document holds its target.
     */
    public void resolveReferences() throws SAXException {
        Iterator documents = m_documents.iterator();
        while (documents.hasNext()) {
            XMIDocument document = (XMIDocument) documents.next();
            Iterator references = document.m_references.iterator();
            while (references.hasNext()) {
                Object[] reference = (Object[]) references.next();
                XMIDocument target = reference[2] == null ? document : null;
                for (int i = 0; target == null && i < m_documents.size(); i++)
                    if (((XMIDocument) m_documents.get(i)).m_uris.contains(reference[2]))
                        target = (XMIDocument) m_documents.get(i);
                Object bean = target == null ? null : target.m_ids.get(reference[3]);
                if (bean == null)
                    throw new SAXException("Unresolved reference " + reference[2] + "#" + reference[3]);
                XMIBeanInterchanger.set(reference[0], (String) reference[1], bean);
            }
        }
    }
}
