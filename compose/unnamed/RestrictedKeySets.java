/*
 * Sets DEFAULT_KEYS once, at class initialization, to a set from SetFactory.setOf holding
 * KeyKind.FIRST.
 */
package unnamed;

import java.util.Set;

public abstract class RestrictedKeySets {
    public static final Set DEFAULT_KEYS;

    static {
        Set set = SetFactory.setOf(KeyKind.FIRST);
        DEFAULT_KEYS = set;
        SetFactory.setOf(KeyKind.SECOND);
    }
}
