// Stand-in for the XMI library: the SAX content handler that builds an XMIDocument.
package oracle.mof.xmi;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMIDocumentBuilder extends DefaultHandler {

    final XMIDocument m_document = new XMIDocument();

    DefaultXMIMetaModelProvider m_provider;

    ErrorHandler m_errorHandler;

    boolean m_logUnsupported;

    private Locator m_locator;

    /**
     * One entry an open element: its bean, its property name, or null.
     */
    private final ArrayList m_open = new ArrayList();

    public void setDocumentLocator(Locator locator) {
        m_locator = locator;
    }

    public void startElement(String uri, String local, String qName, Attributes attributes)
        throws SAXException {
        Object entry = null;
        String href = attributes.getValue("href");
        String idref = attributes.getValue("xmi.idref");
        if (uri.length() == 0 && local.startsWith("XMI")) {
            // structure: XMI, XMI.content
        } else if (local.indexOf('.') > 0)
            entry = local.substring(local.indexOf('.') + 1);
        else if (href != null)
            m_document.m_references.add(new Object[] { open(1), open(0), href.substring(0, href.indexOf('#')),
                                                        href.substring(href.indexOf('#') + 1) });
        else if (idref != null)
            m_document.m_references.add(new Object[] { open(1), open(0), null, idref });
        else {
            entry = m_provider.getInterchanger(uri).create(local);
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.getQName(i);
                if (name.equals("xmi.id"))
                    m_document.m_ids.put(attributes.getValue(i), entry);
                else if (!name.startsWith("xmi.") && !XMIBeanInterchanger.set(entry, name, attributes.getValue(i))
                         && m_logUnsupported)
                    m_errorHandler.warning(new SAXParseException("Unsupported attribute " + name, m_locator));
            }
            if (open(0) == null)
                m_document.m_contents.add(entry);
            else
                XMIBeanInterchanger.set(open(1), (String) open(0), entry);
        }
        m_open.add(entry);
    }

    public void endElement(String uri, String local, String qName) {
        m_open.remove(m_open.size() - 1);
    }

    /**
     * The entry of the element that is depth levels above the current one.
     */
    private Object open(int depth) {
        return m_open.get(m_open.size() - 1 - depth);
    }
}
