/*
 * Collects the locations of XMI metamodel files registered at startup, then on first demand parses
 * them all in one pass into MetaModel objects that can be found by URI. Callers register a file
 * with registerXMI and attach URIs to it through CMOFXMI.addURI. The first getModel, getModels or
 * handle getModel call runs loadModels, which closes registration and parses every file into one
 * document set. It then resolves cross-file references, runs property inheritance, reference
 * initialisation and verification, and finally attaches national-language text. The Verifier
 * collects parse errors and decides whether loading succeeds.
 */
package oracle.bm.meta;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import oracle.bm.util.LoggerUtils;
import oracle.ide.net.URLFileSystem;
import oracle.mof.xmi.DefaultXMIMetaModelProvider;
import oracle.mof.xmi.XMIBeanInterchanger;
import oracle.mof.xmi.XMIDocument;
import oracle.mof.xmi.XMIDocumentBuilder;
import oracle.mof.xmi.XMIDocumentSet;
import oracle.mof.xmi.XMIReader;

import org.xml.sax.InputSource;

public final class MetaModelManager {

    /**
     * Setting the system property named after this class plus ".verify" to any value selects
     * FullVerifier; leaving it unset gives the base Verifier, which turns validation off.
     */
    private static final MetaModelManager INSTANCE =
        new MetaModelManager(System.getProperty(
                MetaModelManager.class.getName() + ".verify") == null ? new Verifier() : new FullVerifier(),
            Internationaliser.getInstance());

    private final Verifier m_verifier;

    private final Internationaliser m_internationaliser;

    /**
     * Becomes false as soon as loading starts and never returns to true, so registrations made
     * after the first load fail.
     */
    private boolean m_canRegister = true;

    /**
     * Registered files in registration order; set to null once loading has run, which is what
     * loadModels checks to return early.
     */
    private ArrayList m_cmofxmis = new ArrayList();

    /**
     * After loading, holds the models in reverse registration order, because files are loaded from
     * last to first.
     */
    private ArrayList m_models = new ArrayList();

    /**
     * Shared by every CMOFXMI and keyed by URI, so a URI can be bound to only one file across the
     * whole manager.
     */
    private final HashMap m_handles = new HashMap();

    private int m_uniqueIdSequence;

    public MetaModelManager(Verifier verifier, Internationaliser internationaliser) {
        m_verifier = verifier;
        m_internationaliser = internationaliser;
    }

    public Internationaliser getInternationaliser() {
        return m_internationaliser;
    }

    /**
     * The version is ignored; lookup is by the name alone, used as a URI.
     */
    public MetaModel getModel(String name, String version) {
        return getModel(name);
    }

    /**
     * Loads every registered file on the first call; an unregistered URI yields null.
     */
    public MetaModel getModel(String uri) {
        loadModels();
        MetaModelHandle handle = getHandle(uri);
        return (handle == null) ? null : handle.getModel();
    }

    public synchronized boolean canRegister() {
        return m_canRegister;
    }

    ArrayList getModels() {
        loadModels();
        // Returns a copy so callers cannot change the manager's list.
        return (ArrayList) m_models.clone();
    }

    int createUniqueId() {
        // Post-increment, so the first id handed out is 0.
        return m_uniqueIdSequence++;
    }

    public synchronized CMOFXMI registerXMI(URL url) {
        if (url == null)
            throw new IllegalArgumentException("Missing URL");
        if (!m_canRegister)
            throw new IllegalStateException("Metamodels cannot be registered after loading has occurred");
        CMOFXMI handle = new CMOFXMI(url);
        m_cmofxmis.add(handle);
        return handle;
    }

    public CMOFXMI registerModel(URL url) {
        return registerXMI(url);
    }

    private synchronized void loadModels() {
        // Models are loaded only once; the list is cleared afterwards
        if (m_cmofxmis == null)
            return;

        // Create an instance of a logger for the current class
        Logger logger = LoggerUtils.getLoggerForClass(MetaModelManager.class);

        // Log the start of loading metamodels, setting the start-time of the timer-stopwatch
        LoggerUtils.startTiming(logger, "Load models", "Loading models", false);

        // Closing registration first means a registerXMI call waiting on this lock will fail
        // rather than add a file that is never loaded.
        registrationFinished();
        int numModels = m_cmofxmis.size();
        m_models = new ArrayList(numModels);
        // Now the last index; with no registrations it is -1 and every loop below is skipped.
        numModels--;
        try {
            LoggerUtils.startTiming(logger, "XMI", "  Loading XMI", false);
            XMIReader reader = new XMIReader();
            DefaultXMIMetaModelProvider provider = new DefaultXMIMetaModelProvider();
            provider.addMetaModel(new XMIBeanInterchanger(getClass().getClassLoader(), "BM", "JDeveloper 9.0.5.1", "BM",
                                                          "http://xmlns.oracle.com/jdeveloper/9051/modelers/bm",
                                                          null, "oracle.bm.meta.Meta", null));
            reader.setMetaModelProvider(provider);
            reader.setEntityResolver(m_verifier);
            reader.setErrorHandler(m_verifier);
            reader.setLogUnsupported(true);
            reader.setValidation(m_verifier.shouldVerify());
            XMIDocumentSet set = new XMIDocumentSet();
            // Loads files from last to first, so for registrations A, B and C the model list
            // becomes [C, B, A].
            for (int i = numModels; i >= 0; i--) {
                LoggerUtils.startTiming(logger, "Load XMI", null, false);
                CMOFXMI cmofxmi = (CMOFXMI) m_cmofxmis.get(i);
                set.addDocument(cmofxmi.load(reader));
                m_models.add(cmofxmi.m_model);
                LoggerUtils.endTiming(logger, "Load XMI", "" + cmofxmi.m_location, "    ", false);
            }
            LoggerUtils.endTiming(logger, "XMI", "Loaded XMI", "  ", false);
            LoggerUtils.startTiming(logger, "Resolve references", null, false);
            // Runs only after every document is in the set, so a reference from one file to
            // another can resolve whatever the load order.
            set.resolveReferences();
            LoggerUtils.endTiming(logger, "Resolve references", "Resolve references", "  ", false);
            LoggerUtils.startTiming(logger, "Inherit properties", null, false);
            // Walks the list from the end, which visits models in registration order: for [C, B,
            // A] that is A, B, C.
            for (int i = numModels; i >= 0; i--) {
                MetaModel model = (MetaModel) m_models.get(i);
                Iterator elements = model.getElements().iterator();
                while (elements.hasNext())
                    try {
                        ((MetaElement) elements.next()).inheritProperties();
                    } catch (MetaElement.CycleFoundException cfe) {
                        // A cycle is reported instead of thrown, so the remaining elements are
                        // still processed; in the base Verifier the report makes verify fail
                        // later.
                        m_verifier.report(cfe);
                    }
            }
            LoggerUtils.endTiming(logger, "Inherit properties", "Inherit properties", "  ", false);
            LoggerUtils.startTiming(logger, "Apply constraints", null, false);
            for (int i = numModels; i >= 0; i--) {
                MetaModel model = (MetaModel) m_models.get(i);
                Iterator elements = model.getElements().iterator();
                while (elements.hasNext())
                    ((MetaElement) elements.next()).initialiseReferences();
            }
            LoggerUtils.endTiming(logger, "Apply constraints", "Apply constraints", "  ", false);
            LoggerUtils.startTiming(logger, "Verify models", null, false);
            // In the base Verifier this fails if any error or cycle was reported during parsing or
            // inheritance.
            if (!m_verifier.verify(m_models))
                throw new MalformedMetamodelError("Errors during verification");
            LoggerUtils.endTiming(logger, "Verify models", "Verify models", "  ", false);
        } catch (Exception e) {
            throw new MalformedMetamodelError(null, e);
        } finally {
            // Runs even on failure, so a failed load is never retried and later calls see whatever
            // models were added before the error.
            m_cmofxmis = null;
        }
        // Internationalisation runs only after a load that did not throw.
        if (m_internationaliser != null) {
            LoggerUtils.startTiming(logger, "Internationalise", "  Internationalising", false);
            for (int i = numModels; i >= 0; i--) {
                LoggerUtils.startTiming(logger, "NLS", null, false);
                MetaModel model = (MetaModel) m_models.get(i);
                m_internationaliser.setNls(model);
                LoggerUtils.endTiming(logger, "NLS", "" + model, "    ", false);
            }
            LoggerUtils.endTiming(logger, "Internationalise", "Internationalised", "  ", false);
        }
        LoggerUtils.endTiming(logger, "Load models", "Models loaded", "", false);
    }

    synchronized void registrationFinished() {
        m_canRegister = false;
    }

    /**
     * Looks up an existing handle and creates nothing; the version is ignored.
     */
    public MetaModelHandle createHandle(String name, String version) {
        return getHandle(name);
    }

    public MetaModelHandle getHandle(String uri) {
        // Does not trigger loading, so handles registered through addURI can be looked up before
        // the models exist.
        return (MetaModelHandle) m_handles.get(uri);
    }

    public static final MetaModelManager getInstance() {
        return INSTANCE;
    }

    /**
     * One registered XMI file: the URIs bound to it and, after loading, the single model built
     * from it.
     */
    public final class CMOFXMI {

        private final URL m_location;

        private MetaModel m_model = null;

        private final ArrayList m_uris;

        CMOFXMI(URL location) {
            m_uris = new ArrayList();
            m_location = location;
        }

        /**
         * Whatever name is passed, returns the one model built from this file, or null if loading
         * did not reach it.
         */
        MetaModel getModel(String model) {
            loadModels();
            return m_model;
        }

        /**
         * Must be called before loading, since URIs are copied onto the document only when the
         * file is read.
         */
        public MetaModelHandle addURI(String uri, String model) {
            if (uri == null)
                throw new IllegalArgumentException("URI missing");
            if (model == null)
                throw new IllegalArgumentException("Metamodel missing");
            // Rejects a URI already bound to this or any other registered file.
            if (m_handles.containsKey(uri))
                throw new IllegalStateException(uri + " already registered");
            m_uris.add(uri);
            MetaModelHandle handle = new CMOFMetaModelHandle(uri, model, this);
            m_handles.put(uri, handle);
            return handle;
        }

        /**
         * Runtime exceptions propagate. Checked ones are reported and thrown as
         * MalformedMetamodelError. The stream is always closed.
         */
        XMIDocument load(XMIReader reader) {
            BufferedInputStream is = null;
            try {
                is = new BufferedInputStream(URLFileSystem.openInputStream(m_location));
                InputSource source = new InputSource(is);
                // Gives the parser a base location for resolving relative references and for error
                // messages.
                source.setSystemId(m_location.toString());
                XMIDocument document =
                    (XMIDocument) reader.read(new XMIDocumentBuilder(), source);
                // Adds URIs in reverse order of their addURI calls.
                for (int i = m_uris.size() - 1; i >= 0; i--)
                    document.addURI((String) m_uris.get(i));
                m_model = new MetaModel(MetaModelManager.this, document);
                return document;
            } catch (RuntimeException rte) {
                throw rte;
            } catch (Exception e) {
                m_verifier.report(e);
                throw new MalformedMetamodelError(null, e);
            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        // A failure to close is reported but not thrown; in the base Verifier that
                        // report still makes verification fail.
                        m_verifier.report(ioe);
                    }
            }
        }
    }

    /**
     * Handle returned by addURI; it resolves its model lazily through the owning CMOFXMI.
     */
    private class CMOFMetaModelHandle implements MetaModelHandle {

        private final String m_uri;

        private final String m_model;

        private final CMOFXMI m_cmofxmi;

        CMOFMetaModelHandle(String uri,
                            String model,
                            CMOFXMI cmofxmi) {
            m_uri = uri;
            m_model = model;
            m_cmofxmi = cmofxmi;
        }

        public MetaModel getModel() {
            return m_cmofxmi.getModel(m_model);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o instanceof CMOFMetaModelHandle) {
                CMOFMetaModelHandle h = (CMOFMetaModelHandle) o;
                // The URI is not compared, so two URIs bound to the same file with the same model
                // name give equal handles; hashCode uses only the model name to stay consistent
                // with this.
                return m_model.equals(h.m_model) && m_cmofxmi == h.m_cmofxmi;
            }
            return false;
        }

        public int hashCode() {
            return m_model.hashCode();
        }
    }
}
