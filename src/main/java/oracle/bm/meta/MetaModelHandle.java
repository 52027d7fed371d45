/*
 * Lets callers hold a reference to a metamodel before any model is loaded.
 */
package oracle.bm.meta;

/**
 * Gives the metamodel registered under a URI, loading all models on first use.
 */
public interface MetaModelHandle {

    MetaModel getModel();
}
