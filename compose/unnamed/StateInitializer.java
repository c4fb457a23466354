/*
 * A `Computable` whose `create()` builds one object for `activity`, chosen by `kind`. Kind 0
 * reports fully drawn, 1 makes a `FullyDrawnTracker`, 2 registers a `NavigationInput`, 3 reads the
 * exported flag, 4 builds a view model factory, and any other kind makes a back dispatcher.
 * `activity` must be set before `create()`, since every branch uses it.
 */
package unnamed;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;

public final class StateInitializer implements Computable {
    public final byte kind;
    public HostActivity activity;

    public StateInitializer(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object create() {
        boolean exported;
        byte kind = this.kind;
        HostActivity componentActivity = this.activity;
        switch (kind) {
            case 0:
                componentActivity.reportFullyDrawn();
                return Unit.INSTANCE;
            case 1: {
                // `getClass()` throws a `NullPointerException` when the executor is null, so a
                // tracker is only built once it exists.
                componentActivity.fullyDrawnExecutor.getClass();
                FullyDrawnTracker tracker = new FullyDrawnTracker();
                tracker.lock = new Object();
                tracker.callbacks = new ArrayList();
                VarHandle.storeStoreFence();
                return tracker;
            }
            case 2: {
                NavigationInput input = new NavigationInput();
                // The input is registered with the activity's dispatcher before it is returned.
                componentActivity.getNavigationEventDispatcher().addInput(input);
                return input;
            }
            case 3:
                try {
                    // If the lookup fails, the result is false. The flag constant is passed to the
                    // package manager unchanged.
                    ActivityInfo activityInfo = componentActivity.getPackageManager().getActivityInfo(componentActivity.getComponentName(), 786432);
                    activityInfo.getClass();
                    exported = activityInfo.exported;
                } catch (PackageManager.NameNotFoundException unused) {
                    exported = false;
                }
                return exported;
            case 4: {
                Application application = componentActivity.getApplication();
                Intent intent;
                Bundle bundle;
                // Intent extras become the default arguments only when `ignoreIntentExtras` is
                // false and an intent exists. Otherwise `bundle` is null.
                if (!(Boolean) componentActivity.ignoreIntentExtras.getValue() && (intent = componentActivity.getIntent()) != null) {
                    bundle = intent.getExtras();
                } else {
                    bundle = null;
                }
                StateViewModelFactory factory = new StateViewModelFactory();
                factory.registryOwner = componentActivity;
                factory.lifecycleOwner = componentActivity;
                factory.defaultArgs = bundle;
                factory.application = application;
                AppViewModelFactory fallback;
                // With an application, one `AppViewModelFactory` is kept in the static
                // `sharedInstance` and reused by later calls. Without one, a new uncached factory
                // is made each time.
                if (application != null) {
                    fallback = AppViewModelFactory.sharedInstance;
                    if (fallback == null) {
                        fallback = new AppViewModelFactory(application);
                        AppViewModelFactory.sharedInstance = fallback;
                    }
                } else {
                    fallback = new AppViewModelFactory(null);
                }
                factory.fallbackFactory = fallback;
                VarHandle.storeStoreFence();
                return factory;
            }
            default: {
                ActivityAction action = new ActivityAction((byte) 6);
                action.target = componentActivity;
                VarHandle.storeStoreFence();
                BackDispatcher dispatcher = new BackDispatcher(action);
                // Off the main thread, registration is posted to the main looper, so it runs later
                // than this method returns. On the main thread, an `ActivityObserver` is added to
                // `lifecycleRegistry` at once. In both cases the dispatcher is returned
                // immediately.
                if (!Checks.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler = new Handler(mainLooper);
                    DispatchTask dispatchTask = new DispatchTask((byte) 1);
                    dispatchTask.firstArg = componentActivity;
                    dispatchTask.secondArg = dispatcher;
                    VarHandle.storeStoreFence();
                    handler.post(dispatchTask);
                } else {
                    ObserverRegistry registry = componentActivity.lifecycleRegistry;
                    ActivityObserver observer = new ActivityObserver((byte) 0);
                    observer.firstArg = dispatcher;
                    observer.secondArg = componentActivity;
                    VarHandle.storeStoreFence();
                    registry.addObserver(observer);
                }
                return dispatcher;
            }
        }
    }
}
