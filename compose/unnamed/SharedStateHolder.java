/*
 * One static `LocalProvider`, built around a `DefaultFactory` of kind 28.
 */
package unnamed;

public abstract class SharedStateHolder {
    public static final LocalProvider instance = new LocalProvider(new DefaultFactory((byte) 28));
}
