// Stand-in for the XMI library: makes beans of a namespace's elements and sets their properties.
package oracle.mof.xmi;

import java.lang.reflect.Method;

import org.xml.sax.SAXException;

public class XMIBeanInterchanger {

    private final ClassLoader m_loader;

    final String m_namespace;

    private final String m_classPrefix;

    /**
     * Only the class loader, the namespace URI and the class prefix are used.
     */
    public XMIBeanInterchanger(ClassLoader loader, String name, String version, String prefix,
                               String namespace, Object unused1, String classPrefix, Object unused2) {
        m_loader = loader;
        m_namespace = namespace;
        m_classPrefix = classPrefix;
    }

    /**
     * The element Type becomes a bean of class prefix + Type.
     */
    Object create(String type) throws SAXException {
        try {
            return Class.forName(m_classPrefix + type, true, m_loader).newInstance();
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    /**
     * Calls the bean's public setP or addP that takes the value; false when there is none.
     */
    static boolean set(Object bean, String property, Object value) throws SAXException {
        String name = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Method[] methods = bean.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Class[] types = methods[i].getParameterTypes();
            if ((methods[i].getName().equals("set" + name) || methods[i].getName().equals("add" + name))
                && types.length == 1 && types[0].isInstance(value))
                try {
                    methods[i].invoke(bean, new Object[] { value });
                    return true;
                } catch (Exception e) {
                    throw new SAXException(e);
                }
        }
        return false;
    }
}
