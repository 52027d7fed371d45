// Stand-in for the XMI library: reads an XMI file with the JDK's SAX parser.
package oracle.mof.xmi;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XMIReader {

    private DefaultXMIMetaModelProvider m_provider;

    private EntityResolver m_entityResolver;

    private ErrorHandler m_errorHandler;

    private boolean m_logUnsupported;

    private boolean m_validation;

    public void setMetaModelProvider(DefaultXMIMetaModelProvider provider) {
        m_provider = provider;
    }

    public void setEntityResolver(EntityResolver resolver) {
        m_entityResolver = resolver;
    }

    public void setErrorHandler(ErrorHandler handler) {
        m_errorHandler = handler;
    }

    public void setLogUnsupported(boolean logUnsupported) {
        m_logUnsupported = logUnsupported;
    }

    public void setValidation(boolean validation) {
        m_validation = validation;
    }

    /**
     * Parses namespace-aware, validating against the DTD when validation is on.
     */
    public XMIDocument read(XMIDocumentBuilder builder, InputSource source) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(m_validation);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        builder.m_provider = m_provider;
        builder.m_errorHandler = m_errorHandler;
        builder.m_logUnsupported = m_logUnsupported;
        reader.setContentHandler(builder);
        reader.setEntityResolver(m_entityResolver);
        reader.setErrorHandler(m_errorHandler);
        reader.parse(source);
        builder.m_document.m_systemId = source.getSystemId();
        return builder.m_document;
    }
}
