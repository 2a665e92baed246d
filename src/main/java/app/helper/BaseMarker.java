/*
 * Empty abstract class; subclasses inherit nothing from it.
 */
package app.helper;

public abstract class BaseMarker {
}
