// Stand-in for the XMI library: finds the interchanger of a namespace.
package oracle.mof.xmi;

import java.util.HashMap;

public class DefaultXMIMetaModelProvider {

    private final HashMap m_interchangers = new HashMap();

    public void addMetaModel(XMIBeanInterchanger interchanger) {
        m_interchangers.put(interchanger.m_namespace, interchanger);
    }

    XMIBeanInterchanger getInterchanger(String namespace) {
        return (XMIBeanInterchanger) m_interchangers.get(namespace);
    }
}
