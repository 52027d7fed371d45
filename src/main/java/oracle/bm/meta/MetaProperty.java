/*
 * Bean for one property: its name, the element that types it, and an opposite that is first known
 * only by name and later as an object. MetaElement reads and writes the two opposite fields
 * directly.
 */
package oracle.bm.meta;

/**
 * A property of a metamodel element, the bean of BM:Property.
 */
public class MetaProperty {

    private String m_name;

    private MetaElement m_type;

    String m_oppositeName;

    /**
     * Set by initialiseReferences from the type's property named by m_oppositeName. It stays null
     * when there is no type or no property of that name, which FullVerifier reports.
     */
    MetaProperty m_opposite;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public MetaElement getType() {
        return m_type;
    }

    public void setType(MetaElement type) {
        m_type = type;
    }

    /**
     * Names the property of the type at the other end.
     */
    public void setOpposite(String name) {
        m_oppositeName = name;
    }

    /**
     * The property at the other end once loaded, or null.
     */
    public MetaProperty getOpposite() {
        return m_opposite;
    }
}
