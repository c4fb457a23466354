/*
 * Hosts the main screen. The constructor builds two view-model delegates and registers a result
 * launcher for the welcome screen, which must happen before the lifecycle reaches STARTED.
 * onCreate runs the setup helpers, starts a setup coroutine in the lifecycle scope and sets the
 * Compose content. On a fresh start it reads the stored "psk" property and opens the welcome
 * screen through that launcher. launchWelcome looks up the request code assigned at registration
 * and marks the key as launched around the registry call.
 */
package io.github.talnovo.clipsync.ui.main;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import io.github.talnovo.clipsync.ui.welcome.WelcomeActivity;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ByteConfig;
import unnamed.ClassRef;
import unnamed.ClassRefs;
import unnamed.ComponentActivity;
import unnamed.ComposableLambda;
import unnamed.ComposeHost;
import unnamed.ConfigStore;
import unnamed.ContentWriter;
import unnamed.Coroutines;
import unnamed.Fail;
import unnamed.Format;
import unnamed.LifecycleContainer;
import unnamed.LifecycleScopes;
import unnamed.LifecycleTracker;
import unnamed.Log2;
import unnamed.MainActivityLambda;
import unnamed.MainScreenLambda;
import unnamed.MainSetupContinuation;
import unnamed.MainViewModel;
import unnamed.NetworkUtil;
import unnamed.OnceSequence;
import unnamed.Pivot;
import unnamed.RegistryObserver;
import unnamed.ResultContract;
import unnamed.ResultRegistry;
import unnamed.SequenceSource;
import unnamed.SequenceStep;
import unnamed.SharingState;
import unnamed.TransferRegistry;
import unnamed.ViewModelHolder;

public final class MainActivity extends ComponentActivity {
    public static final int mainStableMarker;
    public final TransferRegistry mainViewModelDelegate;
    public final TransferRegistry secondaryViewModelDelegate;
    /**
     * Holds the registry, key and contract for the WelcomeActivity launcher, which launchWelcome
     * reads back.
     */
    public final Pivot welcomeLauncher;

    static {
        mainStableMarker = 0;
    }

    public MainActivity() {
        MainActivityLambda producer0 = new MainActivityLambda((byte) 0);
        producer0.activity = this;
        // The fence keeps the activity field write ordered before the lambda is published into the
        // delegate, so readers of the delegate see the field set.
        VarHandle.storeStoreFence();
        ClassRef mainViewModelClass = ClassRefs.of(MainViewModel.class);
        MainActivityLambda producer1 = new MainActivityLambda((byte) 1);
        producer1.activity = this;
        VarHandle.storeStoreFence();
        MainActivityLambda producer2 = new MainActivityLambda((byte) 2);
        producer2.activity = this;
        VarHandle.storeStoreFence();
        // The producers are passed in the order 1, 0, 2, not the order they were created; the
        // holder delegate below follows the same pattern with 4, 3, 5.
        mainViewModelDelegate = new TransferRegistry(mainViewModelClass, producer1, producer0, producer2);
        MainActivityLambda producer3 = new MainActivityLambda((byte) 3);
        producer3.activity = this;
        VarHandle.storeStoreFence();
        ClassRef holderClass = ClassRefs.of(ViewModelHolder.class);
        MainActivityLambda producer4 = new MainActivityLambda((byte) 4);
        producer4.activity = this;
        VarHandle.storeStoreFence();
        MainActivityLambda producer5 = new MainActivityLambda((byte) 5);
        producer5.activity = this;
        VarHandle.storeStoreFence();
        secondaryViewModelDelegate = new TransferRegistry(holderClass, producer4, producer3, producer5);

        // Registers the welcome-screen launcher with the activity's result registry,
        // picking a request code that is not in use yet.
        ResultContract contract = new ResultContract((byte) 16);
        ContentWriter callback = new ContentWriter((byte) 3);
        callback.owner = this;
        VarHandle.storeStoreFence();
        ResultRegistry registry = this.resultRegistry;
        Map keysByCode = registry.keysByCode;
        LinkedHashMap codesByKey = registry.codesByKey;
        // The key comes from the next value of requestCounter, and getAndIncrement advances it
        // atomically, so each registration gets its own key.
        String key = Format.concat(requestCounter.getAndIncrement(), "activity_rq#");
        LinkedHashMap containers = registry.containers;
        LifecycleTracker lifecycle = this.lifecycleTracker;
        // Registration at or after STARTED is rejected. The constructor runs before onCreate, so
        // the state here is normally still below STARTED.
        if (lifecycle.state.compareTo(SharingState.STARTED) >= 0) {
            Fail.failConcat("LifecycleOwner ", this, " is attempting to register while current state is ", lifecycle.state,
                    ". LifecycleOwners must call register before they are STARTED.");
            throw null;
        }
        // A request code is assigned only once per key; if the key already has one, the existing
        // mapping is kept.
        if ((Integer) codesByKey.get(key) == null) {
            ByteConfig seed = new ByteConfig((byte) 0);
            SequenceStep step = new SequenceStep((byte) 21);
            step.source = seed;
            VarHandle.storeStoreFence();
            SequenceSource source = new SequenceSource((byte) 1);
            source.seed = seed;
            source.next = step;
            OnceSequence codes = new OnceSequence();
            codes.ref = new AtomicReference<>(source);
            VarHandle.storeStoreFence();
            Iterator iterator = codes.iterator();
            Number number;
            // Takes candidates from the sequence until one is not already a key in keysByCode. If
            // the sequence runs out first, registration fails.
            do {
                if (!iterator.hasNext()) {
                    Fail.fail("Sequence contains no element matching the predicate.");
                    throw null;
                }
                number = (Number) iterator.next();
            } while (keysByCode.containsKey(number.intValue()));
            int code = number.intValue();
            // Both maps are written together, so the code maps to the key and the key maps back to
            // the code.
            keysByCode.put(code, key);
            codesByKey.put(key, code);
        }
        LifecycleContainer container = (LifecycleContainer) containers.get(key);
        // An existing container for this key is reused, so observers registered under the same key
        // share one list.
        if (container == null) {
            container = new LifecycleContainer();
            container.lifecycle = lifecycle;
            container.observers = new ArrayList<>();
            VarHandle.storeStoreFence();
        }
        RegistryObserver observer = new RegistryObserver();
        observer.registry = registry;
        observer.key = key;
        observer.callback = callback;
        observer.contract = contract;
        VarHandle.storeStoreFence();
        // The observer is attached to the lifecycle and also kept in the container's list, which
        // is then stored under the key.
        container.lifecycle.addObserver(observer);
        container.observers.add(observer);
        containers.put(key, container);
        Pivot launcher = new Pivot();
        launcher.registry = registry;
        launcher.key = key;
        launcher.contract = contract;
        VarHandle.storeStoreFence();
        welcomeLauncher = launcher;
    }

    /**
     * Casts the delegate's value to MainViewModel; onCreate uses it to reach the Application.
     */
    public final MainViewModel getMainViewModel() {
        return (MainViewModel) mainViewModelDelegate.getValue();
    }

    public final void launchWelcome() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        Pivot launcher = welcomeLauncher;
        ResultRegistry registry = (ResultRegistry) launcher.registry;
        LinkedHashMap codesByKey = registry.codesByKey;
        ArrayList launchedKeys = registry.launchedKeys;
        String key = (String) launcher.key;
        // code is null when the key has no mapping in codesByKey, and in that case the method
        // falls through to the failure at the end.
        Object code = codesByKey.get(key);
        ResultContract contract = (ResultContract) launcher.contract;
        if (code != null) {
            int requestCode = ((Number) code).intValue();
            // The key is recorded as launched before the call and removed again if launch throws,
            // so a failed launch leaves no stale entry.
            launchedKeys.add(key);
            try {
                registry.launch(requestCode, contract, intent);
                return;
            } catch (Exception e) {
                launchedKeys.remove(key);
                throw e;
            }
        }
        Fail.failConcat("Attempting to launch an unregistered ActivityResultLauncher with contract ", contract, " and input ", intent,
                ". You must ensure the ActivityResultLauncher is registered before calling launch().");
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NetworkUtil.setUp(this);
        Log2.attach(this);
        // The setup continuation runs in this activity's lifecycle scope and is started before the
        // content is set.
        Coroutines.launch(LifecycleScopes.of(this), null, new MainSetupContinuation(this, null, (byte) 1), 3);
        MainScreenLambda content = new MainScreenLambda((byte) 0);
        content.activity = this;
        VarHandle.storeStoreFence();
        ComposeHost.setContent(this, new ComposableLambda(-1213685450, true, content));
        // bundle is null only on a first start, not when the activity is recreated from saved
        // state, so the welcome screen is not opened again after a recreation.
        if (bundle == null) {
            Application app = getMainViewModel().application;
            // The welcome screen opens only when parseKey returns non-null for the stored value. A
            // missing property is read as the empty string.
            String psk = ConfigStore.load(app).getProperty("psk", "");
            if (ConfigStore.parseKey(psk) != null) {
                launchWelcome();
            }
        }
    }
}
