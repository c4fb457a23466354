/*
 * One static `LocalProvider`, built around a `DefaultFactory` of kind 14.
 */
package unnamed;

public abstract class SharedStateHolderAlt {
    public static final LocalProvider instance = new LocalProvider(new DefaultFactory((byte) 14));
}
