/*
 * Classifies a lifecycle observer class as type 1 or 2 and memoizes the answer in `infoCache`. For
 * type 2, `callbacksCache` also gets a list of adapter constructors. Resolution tries a generated
 * adapter class first, then methods annotated with `OnLifecycleEvent` (scanned through
 * `MethodScanCache`), then recursively the observer superclass and interfaces. `verifyConstructor`
 * invokes one adapter constructor with a single argument and wraps reflective failures.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class ObserverInfoCache {
    /**
     * Maps Class to Integer type. `callbacksCache` maps Class to a List of constructors and gets
     * an entry on each path that yields type 2.
     */
    public static final HashMap infoCache = new HashMap();
    public static final HashMap callbacksCache = new HashMap();

    public static int getObserverType(Class klass) {
        HashMap hashMap = infoCache;
        Integer cachedType = (Integer) hashMap.get(klass);
        if (cachedType != null) {
            return cachedType.intValue();
        }
        // A class with no canonical name, such as an anonymous or local class, skips every lookup
        // and is stored as type 1.
        int resolvedType = 1;
        if (klass.getCanonicalName() != null) {
            Constructor constructor = null;
            try {
                String packageName = klass.getPackage() != null ? klass.getPackage().getName() : "";
                String canonicalName = klass.getCanonicalName();
                if (!packageName.isEmpty()) {
                    // Strips the package prefix and its dot. For example, com.ex.Outer.Inner
                    // becomes Outer.Inner, then Outer_Inner, then the adapter
                    // com.ex.Outer_Inner_LifecycleAdapter.
                    canonicalName = canonicalName.substring(packageName.length() + 1);
                }
                String flatName = canonicalName.replace(".", "_");
                String adapterName = packageName.isEmpty() ? flatName.concat("_LifecycleAdapter") : packageName + "." + flatName + "_LifecycleAdapter";
                // The adapter must declare a constructor taking exactly the observer class. A
                // missing adapter class leaves `constructor` null and continues, but an adapter
                // without that constructor throws `RuntimeException`.
                constructor = Class.forName(adapterName).getDeclaredConstructor(new Class[]{klass});
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }
            } catch (ClassNotFoundException unused) {
            } catch (NoSuchMethodException e) {
                throw new RuntimeException(e);
            }
            HashMap hashMap2 = callbacksCache;
            if (constructor != null) {
                hashMap2.put(klass, ListUtils.listOf(constructor));
                resolvedType = 2;
            } else {
                MethodScanCache instance = MethodScanCache.instance;
                HashMap methodsCache = instance.methodsCache;
                // A null result means this class has not been scanned yet.
                Boolean hasLifecycleMethods = (Boolean) methodsCache.get(klass);
                if (hasLifecycleMethods == null) {
                    Method[] methods;
                    try {
                        methods = klass.getDeclaredMethods();
                    } catch (NoClassDefFoundError e2) {
                        throw new IllegalArgumentException("The observer class has some methods that use newer APIs which are not available in the current OS version. Lifecycles cannot access even other methods so you should make sure that your observer classes only access framework classes that are available in your min API level OR use lifecycle:compiler annotation processor.", e2);
                    }
                    int length = methods.length;
                    int i = 0;
                    while (true) {
                        if (i < length) {
                            // The first annotated method hands the whole method array to
                            // `cacheMethods` and ends the scan. Only the no-annotation outcome is
                            // written to `methodsCache` here.
                            if (((OnLifecycleEvent) methods[i].getAnnotation(OnLifecycleEvent.class)) != null) {
                                instance.cacheMethods(klass, methods);
                                hasLifecycleMethods = true;
                                break;
                            }
                            i++;
                        } else {
                            methodsCache.put(klass, false);
                            hasLifecycleMethods = false;
                            break;
                        }
                    }
                }
                // A class with annotated methods skips this block and ends as type 1.
                if (!hasLifecycleMethods.booleanValue()) {
                    Class superclass = klass.getSuperclass();
                    List constructors = null;
                    // The recursive call classifies and caches the superclass first. An observer
                    // superclass of type 1 makes this class type 1 at once.
                    if (!(superclass == null || !LifecycleObserver.class.isAssignableFrom(superclass) || getObserverType(superclass) != 1)) {
                        hashMap.put(klass, 1);
                        return 1;
                    } else {
                        if (!(superclass == null || !LifecycleObserver.class.isAssignableFrom(superclass))) {
                            // Here the superclass is an observer of type 2, so it already has a
                            // `callbacksCache` entry. That entry is copied rather than shared, so
                            // appending interface constructors leaves the superclass list
                            // unchanged.
                            constructors = new ArrayList((Collection) hashMap2.get(superclass));
                        }
                        // Any observer interface of type 1 makes the class type 1. Otherwise its
                        // constructors are appended after those from the superclass.
                        for (Class cls : klass.getInterfaces()) {
                            if (cls == null || !LifecycleObserver.class.isAssignableFrom(cls)) {
                                continue;
                            } else if (getObserverType(cls) == 1) {
                                hashMap.put(klass, 1);
                                return 1;
                            } else {
                                if (constructors == null) {
                                    constructors = new ArrayList();
                                }
                                constructors.addAll((Collection) hashMap2.get(cls));
                            }
                        }
                        // Still null when neither the superclass nor any interface is an observer;
                        // the class then stays type 1.
                        if (constructors != null) {
                            hashMap2.put(klass, constructors);
                            resolvedType = 2;
                        }
                    }
                }
            }
        }
        // Every path that reaches here stores its result, so later calls for the same class return
        // from the first lookup.
        hashMap.put(klass, resolvedType);
        return resolvedType;
    }

    public static void verifyConstructor(Constructor constructor, Object obj) {
        try {
            // The new instance is discarded. Each reflective checked exception is rethrown as
            // `RuntimeException`.
            constructor.newInstance(new Object[]{obj}).getClass();
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e2) {
            throw new RuntimeException(e2);
        } catch (InvocationTargetException e3) {
            throw new RuntimeException(e3);
        }
    }
}
