/*
 * Hosts the welcome screen. The constructor builds one view-model delegate for ViewModelHolder
 * from three producer lambdas, each holding this activity. onCreate then runs the network setup,
 * starts the welcome setup coroutine in the lifecycle scope, and sets the Compose content.
 */
package io.github.talnovo.clipsync.ui.welcome;

import android.os.Bundle;

import java.lang.invoke.VarHandle;

import unnamed.ClassRef;
import unnamed.ClassRefs;
import unnamed.ComponentActivity;
import unnamed.ComposableLambda;
import unnamed.ComposeHost;
import unnamed.Coroutines;
import unnamed.LifecycleScopes;
import unnamed.NetworkUtil;
import unnamed.TransferRegistry;
import unnamed.ViewModelHolder;
import unnamed.WelcomeActivityLambda;
import unnamed.WelcomeScreenLambda;
import unnamed.WelcomeSetupContinuation;

public final class WelcomeActivity extends ComponentActivity {
    public static final int welcomeStableMarker;
    public final TransferRegistry welcomeViewModelDelegate;

    static {
        welcomeStableMarker = 0;
    }

    public WelcomeActivity() {
        WelcomeActivityLambda producer0 = new WelcomeActivityLambda((byte) 0);
        producer0.activity = this;
        VarHandle.storeStoreFence();
        ClassRef holderClass = ClassRefs.of(ViewModelHolder.class);
        WelcomeActivityLambda producer1 = new WelcomeActivityLambda((byte) 1);
        producer1.activity = this;
        VarHandle.storeStoreFence();
        WelcomeActivityLambda producer2 = new WelcomeActivityLambda((byte) 2);
        producer2.activity = this;
        VarHandle.storeStoreFence();
        // The producers are passed in the order 1, 0, 2, the same ordering MainActivity uses for
        // its delegates.
        welcomeViewModelDelegate = new TransferRegistry(holderClass, producer1, producer0, producer2);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NetworkUtil.setUp(this);
        // The coroutine is launched before setContent, so setup is already running when the screen
        // is composed.
        Coroutines.launch(LifecycleScopes.of(this), null, new WelcomeSetupContinuation(this, null, (byte) 1), 3);
        WelcomeScreenLambda content = new WelcomeScreenLambda((byte) 0);
        content.activity = this;
        VarHandle.storeStoreFence();
        ComposeHost.setContent(this, new ComposableLambda(-501463619, true, content));
    }
}
