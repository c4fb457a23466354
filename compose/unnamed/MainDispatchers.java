/*
 * Chooses once, at class load, the shared delay dispatcher: the loaded main dispatcher when the
 * system property reads true, otherwise BackgroundExecutor.instance.
 */
package unnamed;

public abstract class MainDispatchers {
    public static final DelayDispatcher mainDispatcher = getMainDispatcherFromSystemProperty();

    private static DelayDispatcher getMainDispatcherFromSystemProperty() {
        String read;
        int property = SystemProps.initMarker;
        try {
            read = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException e) {
            read = null;
        }
        // the main dispatcher is used only when the property is set to true
        if (read == null ? true : !Boolean.parseBoolean(read)) {
            return BackgroundExecutor.instance;
        }
        Dispatcher defaultDispatcher = DispatcherHolder.defaultDispatcher;
        MainDispatcher main = MainLoader.dispatcher;
        DelayDispatcher dispatcher = main;
        MainDispatcher immediate = main != null ? main.immediate : null;
        // Falls back to the background executor when no main dispatcher was loaded.
        if (dispatcher == null) {
            dispatcher = BackgroundExecutor.instance;
        }
        return dispatcher;
    }
}
