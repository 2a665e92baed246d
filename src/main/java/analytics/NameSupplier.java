/*
 * Supplies a single name string through getName.
 */
package analytics;

public interface NameSupplier {

    String getName();
}
