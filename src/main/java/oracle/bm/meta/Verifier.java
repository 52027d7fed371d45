/*
 * Serves as the SAX error handler and entity resolver for metamodel parsing and keeps one flag
 * recording whether any error was reported, which verify later returns. Every message goes through
 * reportMessage to standard error, so subclasses can redirect output, turn validation on via
 * shouldVerify or supply DTD content via resolveBMDTD.
 */
package oracle.bm.meta;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.List;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public class Verifier implements ErrorHandler, EntityResolver {

    protected static final String DTD = "bm.dtd";

    /**
     * Once false, it never becomes true again.
     */
    private boolean m_noErrors = true;

    public boolean shouldVerify() {
        return false;
    }

    public boolean verify(List models) {
        return m_noErrors;
    }

    public void report(Throwable t) {
        m_noErrors = false;
        report("{0}", t);
    }

    public void report(SAXParseException e, String type) {
        // Warnings leave the flag as it is, while errors and fatal errors clear it for good.
        m_noErrors &= "Warning".equals(type);
        String message = e.getMessage();
        if (!message.matches("XMI-\\d:")) {
            reportMessage("{0}<Line {1}, Column {2}>: ({3}) {4}\n", new String[] {
                    e.getSystemId(),
                    Integer.toString(e.getLineNumber()),
                    Integer.toString(e.getColumnNumber()), type, message
                });
        } else
            report("{0}", message);
    }

    public final void report(String message, Object o) {
        reportMessage(message, new Object[] { o });
    }

    public final void report(String message, Object o1, Object o2) {
        reportMessage(message, new Object[] { o1, o2 });
    }

    public void reportMessage(String message,
                              Object[] args) {
        System.err.println(MessageFormat.format(message, args));
    }

    public void error(SAXParseException exception) {
        report(exception, "Error");
    }

    public void fatalError(SAXParseException exception) {
        report(exception, "Fatal Error");
    }

    public void warning(SAXParseException exception) {
        report(exception, "Warning");
    }

    public InputSource resolveEntity(String publicId, String systemId) {
        // Any system id ending in the DTD name gets this resolver's content; a null return lets
        // the parser resolve other entities in its default way.
        if (systemId != null && systemId.endsWith(DTD)) {
            InputSource is = resolveBMDTD();
            is.setSystemId(DTD);
            return is;
        }
        return null;
    }

    protected InputSource resolveBMDTD() {
        // An empty stream, so a DOCTYPE naming the DTD parses without fetching anything.
        return new InputSource(new ByteArrayInputStream(new byte[0]));
    }
}
