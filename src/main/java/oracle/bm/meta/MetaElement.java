/*
 * Bean for one metamodel element: its name, an optional NLS name, a numeric id, its supertypes and
 * its properties. After loading, inheritProperties is run and then initialiseReferences.
 * Inheritance must have completed on a property's type before references are linked, because
 * getProperty only sees inherited properties once they have been copied into the list.
 */
package oracle.bm.meta;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An element of a metamodel, the bean of BM:Element.
 */
public class MetaElement {

    private String m_name;

    /**
     * Written directly by Internationaliser. When it is null, getNls falls back to the name.
     */
    String m_nls;

    /**
     * Assigned by the MetaModel constructor from the manager's unique-id counter.
     */
    int m_id;

    private final ArrayList m_supers = new ArrayList();

    /**
     * Own properties first, then inherited ones.
     */
    private final ArrayList m_properties = new ArrayList();

    /**
     * Set while this element's inheritance is in progress. Meeting it again on the way down means
     * the supertypes loop back to this element.
     */
    private boolean m_inheriting;

    /**
     * Once this is set, later calls return at once, so a super shared by many elements is
     * processed only once.
     */
    private boolean m_inherited;

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public void addSuper(MetaElement element) {
        m_supers.add(element);
    }

    public List getSupers() {
        return m_supers;
    }

    public void addProperty(MetaProperty property) {
        m_properties.add(property);
    }

    public List getProperties() {
        return m_properties;
    }

    /**
     * Searches the list in order, so an own property is found before an inherited one with the
     * same name. A null name throws NullPointerException, and properties whose own name is null
     * never match.
     */
    public MetaProperty getProperty(String name) {
        Iterator properties = m_properties.iterator();
        while (properties.hasNext()) {
            MetaProperty property = (MetaProperty) properties.next();
            if (name.equals(property.getName()))
                return property;
        }
        return null;
    }

    public int getId() {
        return m_id;
    }

    /**
     * The NLS name, or the name when there is none.
     */
    public String getNls() {
        return m_nls == null ? m_name : m_nls;
    }

    public String toString() {
        return m_name;
    }

    /**
     * Once the supers have inherited, adds each of their properties whose name this element
     * does not have yet.
     */
    void inheritProperties() throws CycleFoundException {
        // Checked before the cycle flag, so a finished element is never mistaken for a cycle.
        // After a CycleFoundException both flags stay as they were, and a later call throws again.
        if (m_inherited)
            return;
        if (m_inheriting)
            throw new CycleFoundException(this);
        m_inheriting = true;
        Iterator supers = m_supers.iterator();
        while (supers.hasNext()) {
            MetaElement element = (MetaElement) supers.next();
            // Completing the super first is what carries properties down a chain. In the C, B, A
            // case, C receives A's p through B's list.
            element.inheritProperties();
            Iterator properties = element.m_properties.iterator();
            while (properties.hasNext()) {
                MetaProperty property = (MetaProperty) properties.next();
                // The first name wins. If B owns q and its super A has p and q, B ends with its
                // own q followed by A's p, and A's q never appears. Among several supers, earlier
                // ones win. The same MetaProperty objects are shared, not copied.
                if (getProperty(property.getName()) == null)
                    m_properties.add(property);
            }
        }
        m_inherited = true;
    }

    /**
     * Links each property that names an opposite to the type's property of that name.
     */
    void initialiseReferences() {
        // The list includes inherited properties, so an inherited property is linked again from
        // each subtype. Because the lookup gives the same answer each time, the link is unchanged.
        Iterator properties = m_properties.iterator();
        while (properties.hasNext()) {
            MetaProperty property = (MetaProperty) properties.next();
            if (property.getType() != null && property.m_oppositeName != null)
                property.m_opposite = property.getType().getProperty(property.m_oppositeName);
        }
    }

    /**
     * The message names the element reached twice. For A super B and B super A, starting from A,
     * the message reads "Inheritance cycle at A".
     */
    public static class CycleFoundException extends Exception {

        CycleFoundException(MetaElement element) {
            super("Inheritance cycle at " + element);
        }
    }
}
