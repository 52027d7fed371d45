/*
 * Wraps one XMI document as a metamodel. The document's top-level beans are the elements, and its
 * system id serves as the model's location and printed form. Construction numbers every element,
 * so the document must already be fully read.
 */
package oracle.bm.meta;

import java.util.Iterator;
import java.util.List;

import oracle.mof.xmi.XMIDocument;

/**
 * The elements of one XMI file, in file order.
 */
public class MetaModel {

    private final XMIDocument m_document;

    MetaModel(MetaModelManager manager, XMIDocument document) {
        m_document = document;
        // Only top-level contents are numbered; nested beans such as properties get no id.
        Iterator elements = getElements().iterator();
        while (elements.hasNext())
            ((MetaElement) elements.next()).m_id = manager.createUniqueId();
    }

    public List getElements() {
        return m_document.getContents();
    }

    /**
     * The location of the XMI file.
     */
    public String toString() {
        return m_document.getSystemId();
    }
}
