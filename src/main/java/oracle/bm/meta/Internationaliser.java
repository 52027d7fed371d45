/*
 * Looks up a per-model resource bundle from the folder that holds the model's XMI file and copies
 * each matching entry into the element's NLS name. The singleton holds no state, so one instance
 * serves every model. Any failure to locate or load the bundle quietly leaves all names unchanged.
 */
package oracle.bm.meta;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Sets NLS names from the resource bundle beside each model's XMI file.
 */
public class Internationaliser {

    private static final Internationaliser INSTANCE = new Internationaliser();

    public static Internationaliser getInstance() {
        return INSTANCE;
    }

    /**
     * For uml.xmi the bundle is uml.properties, uml_de.properties and so on, keyed by element
     * name. No bundle, or no key, leaves the name.
     */
    public void setNls(MetaModel model) {
        String location = model.toString();
        // The slash is kept in the folder part, so a location ending /tmp/uml.xmi gives the folder
        // /tmp/ and the base name uml.
        int slash = location.lastIndexOf('/') + 1;
        ResourceBundle bundle;
        try {
            URL folder = new URL(location.substring(0, slash));
            bundle = ResourceBundle.getBundle(location.substring(slash, location.lastIndexOf('.')),
                                              Locale.getDefault(),
                                              new URLClassLoader(new URL[] { folder }, null));
        } catch (Exception e) {
            // This path covers a malformed URL, a missing bundle, a null location, and a name with
            // no dot after the last slash, where the substring call throws.
            return;
        }
        Iterator elements = model.getElements().iterator();
        while (elements.hasNext()) {
            MetaElement element = (MetaElement) elements.next();
            if (bundle.containsKey(element.getName()))
                element.m_nls = bundle.getString(element.getName());
        }
    }
}
