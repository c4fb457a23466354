/*
 * Adds a setter to ValueHolder, so a holder can be written as well as read.
 */
package unnamed;

public interface MutableValueHolder extends ValueHolder {
    void setValue(Object value);
}
