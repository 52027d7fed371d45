/*
 * JUnit tests that write small XMI metamodels into a temporary folder, register them with a
 * MetaModelManager, and check registration rules, lazy loading, inheritance, opposite linking, NLS
 * names and failure reporting. The write helper wraps each body in a complete XMI document with
 * the BM namespace and a DOCTYPE naming bm.dtd, so tests supply only elements. CORE and UML are
 * two files that point at each other, which exercises references across documents.
 */
package oracle.bm.meta;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetaModelManagerTest {

    /**
     * Package extends Named through a local idref. Its classes property is typed by uml#Class,
     * which names the other file, and has owner as its opposite.
     */
    private static final String CORE =
        "<BM:Element xmi.id='Named' name='Named'><BM:Element.property><BM:Property name='name'/>" +
        "</BM:Element.property></BM:Element><BM:Element xmi.id='Package' name='Package'>" +
        "<BM:Element.super><BM:Element xmi.idref='Named'/></BM:Element.super><BM:Element.property>" +
        "<BM:Property name='classes' opposite='owner'><BM:Property.type><BM:Element href='uml#Class'/>" +
        "</BM:Property.type></BM:Property></BM:Element.property></BM:Element>";

    /**
     * Class extends core#Named across files, and its owner property, typed by core#Package, points
     * back with opposite classes.
     */
    private static final String UML =
        "<BM:Element xmi.id='Class' name='Class'><BM:Element.super><BM:Element href='core#Named'/>" +
        "</BM:Element.super><BM:Element.property><BM:Property name='owner' opposite='classes'>" +
        "<BM:Property.type><BM:Element href='core#Package'/></BM:Property.type></BM:Property>" +
        "</BM:Element.property></BM:Element>";

    /**
     * Each test gets a fresh folder. Within one test, writing a.xmi again replaces the file.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    /**
     * The returned URL's folder is where Internationaliser looks for bundles named after the file.
     */
    private URL write(String name, String content) throws IOException {
        File file = new File(m_folder.getRoot(), name);
        Files.write(file.toPath(), ("<?xml version='1.0'?><!DOCTYPE XMI SYSTEM 'bm.dtd'><XMI xmi.version='1.2' " +
                                    "xmlns:BM='http://xmlns.oracle.com/jdeveloper/9051/modelers/bm'><XMI.content>" +
                                    content + "</XMI.content></XMI>").getBytes("UTF-8"));
        return file.toURI().toURL();
    }

    /**
     * The URIs core and uml match the prefixes of the hrefs in CORE and UML. One file goes through
     * registerXMI and the other through registerModel, so both paths are exercised.
     */
    private MetaModelManager manager(Verifier verifier, String core, String uml) throws IOException {
        MetaModelManager manager = new MetaModelManager(verifier, Internationaliser.getInstance());
        manager.registerXMI(write("core.xmi", core)).addURI("core", "Core");
        manager.registerModel(write("uml.xmi", uml)).addURI("uml", "UML");
        return manager;
    }

    /**
     * A null internationaliser is passed, so these cases involve no bundles.
     */
    private MalformedMetamodelError assertMalformed(Verifier verifier, URL url) {
        MetaModelManager manager = new MetaModelManager(verifier, null);
        manager.registerXMI(url).addURI("a", "A");
        MalformedMetamodelError error = assertThrows(MalformedMetamodelError.class, () -> manager.getModel("a"));
        // This second call runs outside assertThrows, so the test fails unless a manager whose
        // loading already failed returns here without throwing.
        manager.getModel("a");
        return error;
    }

    @Test
    public void testRegistering() throws IOException {
        MetaModelManager manager = new MetaModelManager(new Verifier(), null);
        // A null URL is rejected at registration.
        assertThrows(IllegalArgumentException.class, () -> manager.registerXMI(null));
        URL url = write("a.xmi", "<BM:Element name='A'/>");
        MetaModelManager.CMOFXMI xmi = manager.registerXMI(url);
        assertThrows(IllegalArgumentException.class, () -> xmi.addURI(null, "A"));
        assertThrows(IllegalArgumentException.class, () -> xmi.addURI("a", null));
        xmi.addURI("a", "A");
        // Adding the URI a a second time is refused.
        assertThrows(IllegalStateException.class, () -> xmi.addURI("a", "B"));
        // Loading here closes registration, so even the same URL cannot be registered afterwards.
        manager.getModel("a");
        assertThrows(IllegalStateException.class, () -> manager.registerModel(url));
    }

    @Test
    public void testHandlesBeforeLoading() throws IOException {
        MetaModelManager manager = manager(new Verifier(), CORE, UML);
        // The version argument does not produce a new object; the handle for a URI is shared, even
        // before loading.
        assertSame(manager.getHandle("uml"), manager.createHandle("uml", "1.0"));
        assertTrue(manager.canRegister());
        // An unregistered URI yields null rather than an exception.
        assertNull(manager.getModel("nothing"));
    }

    @Test
    public void testLoading() throws IOException {
        // The file must be written before loading, beside uml.xmi, and named after its base name.
        // Only the base bundle exists, so it is used whatever the default locale.
        Files.write(new File(m_folder.getRoot(), "uml.properties").toPath(), "Class=Klasse".getBytes("UTF-8"));
        MetaModelManager manager = manager(new Verifier(), CORE, UML);
        // Asking the uml handle also makes core available, as the later getModel calls rely on.
        MetaModel uml = manager.getHandle("uml").getModel();
        assertFalse(manager.canRegister());
        MetaElement type = (MetaElement) uml.getElements().get(0);
        MetaElement named = (MetaElement) manager.getModel("core").getElements().get(0);
        MetaElement pkg = (MetaElement) manager.getModel("core").getElements().get(1);
        // The NLS name comes from the bundle; core has no bundle, so Package keeps its plain name.
        assertEquals("Klasse", type.getNls());
        assertEquals("Package", pkg.getNls());
        // The own owner property comes first, followed by name inherited from core's Named across
        // files.
        assertEquals(Arrays.asList(type.getProperty("owner"), named.getProperty("name")), type.getProperties());
        // The opposites are linked in both directions across the two files.
        assertSame(pkg.getProperty("classes"), type.getProperty("owner").getOpposite());
        assertSame(type.getProperty("owner"), pkg.getProperty("classes").getOpposite());
    }

    @Test
    public void testInheritanceHidesAndChains() throws IOException {
        MetaModelManager manager = new MetaModelManager(new Verifier(), null);
        // C appears first and refers to B by idref before B is defined, so local references must
        // resolve after the whole file is read.
        manager.registerXMI(write("a.xmi",
            "<BM:Element name='C'><BM:Element.super><BM:Element xmi.idref='B'/></BM:Element.super></BM:Element>" +
            "<BM:Element xmi.id='B' name='B'><BM:Element.super><BM:Element xmi.idref='A'/></BM:Element.super>" +
            "<BM:Element.property><BM:Property name='q'/></BM:Element.property></BM:Element>" +
            "<BM:Element xmi.id='A' name='A'><BM:Element.property><BM:Property name='p'/>" +
            "<BM:Property name='q'/></BM:Element.property></BM:Element>")).addURI("a", "A");
        List elements = manager.getModel("a").getElements();
        MetaElement b = (MetaElement) elements.get(1);
        MetaElement a = (MetaElement) elements.get(2);
        // B's own q hides A's q, so C receives B.q followed by A.p.
        assertEquals(Arrays.asList(b.getProperty("q"), a.getProperty("p")),
                     ((MetaElement) elements.get(0)).getProperties());
    }

    @Test
    public void testFailures() throws IOException {
        // A file that does not exist makes loading fail.
        assertMalformed(new Verifier(), new File(m_folder.getRoot(), "missing.xmi").toURI().toURL());
        // The href names the URI none, which no registration adds, so the reference cannot
        // resolve.
        assertMalformed(new Verifier(), write("a.xmi",
            "<BM:Element name='A'><BM:Element.super><BM:Element href='none#X'/></BM:Element.super></BM:Element>"));
        // The A and B inheritance loop must surface as this verification message.
        assertEquals("Errors during verification", assertMalformed(new Verifier(), write("a.xmi",
            "<BM:Element xmi.id='A' name='A'><BM:Element.super><BM:Element xmi.idref='B'/></BM:Element.super>" +
            "</BM:Element><BM:Element xmi.id='B' name='B'><BM:Element.super><BM:Element xmi.idref='A'/>" +
            "</BM:Element.super></BM:Element>")).getMessage());
        // A property with no name must be rejected by FullVerifier with the same message.
        assertEquals("Errors during verification", assertMalformed(new FullVerifier(), write("a.xmi",
            "<BM:Element name='A'><BM:Element.property><BM:Property/></BM:Element.property></BM:Element>"))
            .getMessage());
        MetaModelManager manager = new MetaModelManager(new Verifier(), null);
        // The unknown attribute colour must not stop loading under the plain Verifier; the element
        // is still read with the name A.
        manager.registerXMI(write("a.xmi", "<BM:Element name='A' colour='red'/>")).addURI("a", "A");
        assertEquals("A", manager.getModel("a").getElements().get(0).toString());
    }

    @Test
    public void testFullVerifier() throws IOException {
        manager(new FullVerifier(), CORE, UML).getModel("uml");
        // Class.owner now names parts, which Package lacks, while Package.classes still finds
        // owner.
        String uml = UML.replace("opposite='classes'", "opposite='parts'");
        // The plain Verifier does not check opposites, so loading succeeds.
        manager(new Verifier(), CORE, uml).getModel("uml");
        // FullVerifier reports the unlinked opposite, and loading fails.
        assertThrows(MalformedMetamodelError.class, () -> manager(new FullVerifier(), CORE, uml).getModel("uml"));
    }
}
