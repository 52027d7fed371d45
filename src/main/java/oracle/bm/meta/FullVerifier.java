/*
 * Adds a check to the base verification: every property of every element in every model that names
 * an opposite must have had that opposite linked to an object. Every such failure is reported, not
 * just the first, and any one of them turns an otherwise passing result into false. The DTD is
 * read as a resource through this class.
 */
package oracle.bm.meta;

import java.util.Iterator;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * Validates each file against bm.dtd and reports opposites that name no property.
 */
public class FullVerifier extends Verifier {

    public boolean shouldVerify() {
        return true;
    }

    public boolean verify(List models) {
        boolean result = super.verify(models);
        Iterator modelIterator = models.iterator();
        while (modelIterator.hasNext()) {
            Iterator elements = ((MetaModel) modelIterator.next()).getElements().iterator();
            while (elements.hasNext()) {
                MetaElement element = (MetaElement) elements.next();
                Iterator properties = element.getProperties().iterator();
                while (properties.hasNext()) {
                    MetaProperty property = (MetaProperty) properties.next();
                    // The opposite stays null when the property has no type, or when its type has
                    // no property of that name, so both cases are reported here. For example,
                    // Class.owner naming parts gives the arguments Class.owner and parts.
                    if (property.m_oppositeName != null && property.getOpposite() == null) {
                        report("{0}: opposite {1} not found", element + "." + property.getName(),
                               property.m_oppositeName);
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    protected InputSource resolveBMDTD() {
        return new InputSource(FullVerifier.class.getResourceAsStream(DTD));
    }
}
