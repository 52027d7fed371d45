/*
 * An unchecked Error carrying a message and optionally the underlying cause, so callers need not
 * declare it.
 */
package oracle.bm.meta;

/**
 * Thrown when the registered metamodels cannot be loaded or fail verification.
 */
public class MalformedMetamodelError extends Error {

    public MalformedMetamodelError(String message) {
        super(message);
    }

    public MalformedMetamodelError(String message, Throwable cause) {
        super(message, cause);
    }
}
