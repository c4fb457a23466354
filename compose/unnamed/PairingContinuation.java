/*
 * Acts as a restartable suspend lambda: invoke casts its arguments, asks create for a fresh copy
 * bound to the completion continuation, and resumes that copy with Unit. create copies scope and
 * payload into the new instance and, except in mode 1, records the receiver scope in host, so
 * resume must only run on an instance made by create. resume dispatches on the same mode, rethrows
 * a failed result, then either launches background jobs on the host scope or performs pairing and
 * saves its config. The three object fields change type with mode, and every branch casts them
 * back.
 */
package unnamed;

import android.content.Context;

import io.github.talnovo.clipsync.R;

import java.lang.invoke.VarHandle;
import java.util.Properties;

/**
 * One suspend lambda serving four modes. Mode 0 starts client tasks from settings, 1 pairs with an
 * advertised service, 2 starts a session model's tasks, and any other value starts a session's
 * tasks. host holds the coroutine scope, except in mode 1, where it holds the controller.
 */
public final class PairingContinuation extends CollectorBase implements CoroutineMarker {
    /**
     * Chooses the branch in invoke, create and resume; 0, 1 and 2 have their own cases and any
     * other value takes the default.
     */
    public final byte mode;
    /**
     * Holds the SyncClient in every mode except 1, where it holds the AdvertisedService.
     */
    public final Object scope;
    /**
     * SyncSettings in mode 0, the pairing code in mode 1, the SessionModel in mode 2, the
     * SyncSession otherwise.
     */
    public final Object payload;
    /**
     * Left mutable because create stores the receiver scope here after construction; in mode 1 the
     * constructor sets the controller and create never overwrites it.
     */
    public Object host;

    /**
     * Used for modes 2 and 3. payload holds the session model or the session.
     */
    public PairingContinuation(Object payload, SyncClient syncClient, Continuation continuation, byte mode) {
        super(2, continuation);
        // The mode comes from the caller; resume casts payload to SessionModel only for 2 and to
        // SyncSession for the default.
        this.mode = mode;
        this.payload = payload;
        this.scope = syncClient;
    }

    /**
     * Mode 0 constructor; host stays null until create assigns the launch scope.
     */
    public PairingContinuation(SyncClient syncClient, SyncSettings syncSettings, Continuation continuation) {
        super(2, continuation);
        this.mode = (byte) 0;
        this.scope = syncClient;
        this.payload = syncSettings;
    }

    /**
     * Mode 1 constructor; create for this mode stores no receiver, so the controller placed in
     * host is what resume reads.
     */
    public PairingContinuation(PairingController controller, AdvertisedService service, String code, Continuation continuation) {
        super(2, continuation);
        this.mode = (byte) 1;
        this.host = controller;
        this.scope = service;
        this.payload = code;
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        Unit unit = Unit.INSTANCE;
        CoroutineScope coroutineScope = (CoroutineScope) receiver;
        Continuation continuation = (Continuation) completion;
        switch (this.mode) {
            case 0:
                // Mode 0 returns resume's result, the second launched job, while modes 1 and 2
                // discard it and return Unit.
                return ((PairingContinuation) create(continuation, coroutineScope)).resume(unit);
            case 1: {
                ((PairingContinuation) create(continuation, coroutineScope)).resume(unit);
                return unit;
            }
            case 2: {
                ((PairingContinuation) create(continuation, coroutineScope)).resume(unit);
                return unit;
            }
            default:
                // Returns the job of the last launch made by the default resume branch.
                return ((PairingContinuation) create(continuation, coroutineScope)).resume(unit);
        }
    }

    @Override
    public final Continuation create(Continuation continuation, Object receiver) {
        // Each call returns a new instance tied to the given continuation, so this instance's
        // fields are only read.
        switch (this.mode) {
            case 0: {
                PairingContinuation launchContinuation = new PairingContinuation((SyncClient) this.scope, (SyncSettings) this.payload, continuation);
                launchContinuation.host = receiver;
                return launchContinuation;
            }
            case 1:
                // The receiver scope is dropped here; the copy keeps the controller from
                // this.host.
                return new PairingContinuation((PairingController) this.host, (AdvertisedService) this.scope, (String) this.payload, continuation);
            case 2: {
                PairingContinuation sessionContinuation = new PairingContinuation((SessionModel) this.payload, (SyncClient) this.scope, continuation, (byte) 2);
                sessionContinuation.host = receiver;
                return sessionContinuation;
            }
            default: {
                // Any mode outside 0 to 2 reaches this branch, and the copy is fixed to mode 3.
                PairingContinuation taskContinuation = new PairingContinuation((SyncSession) this.payload, (SyncClient) this.scope, continuation, (byte) 3);
                taskContinuation.host = receiver;
                return taskContinuation;
            }
        }
    }

    @Override
    public final Object resume(Object result) {
        switch (this.mode) {
            case 0: {
                RuntimeUtil.throwOnFailure(result);
                CoroutineScope coroutineScope = (CoroutineScope) this.host;
                SyncClient syncClient = (SyncClient) this.scope;
                SyncSettings syncSettings = (SyncSettings) this.payload;
                // Service tasks of kinds 0 and 1 are launched in that order. Only the second job
                // is returned.
                Coroutines.launch(coroutineScope, null, new ServiceTask(syncClient, syncSettings, null, (byte) 0), 1);
                return Coroutines.launch(coroutineScope, null, new ServiceTask(syncClient, syncSettings, null, (byte) 1), 1);
            }
            case 1: {
                AdvertisedService advertisedService = (AdvertisedService) this.scope;
                PairingController controller = (PairingController) this.host;
                // This check sits outside the try block, so anything it throws escapes the catch
                // below instead of becoming a PairingFailure.
                RuntimeUtil.throwOnFailure(result);
                try {
                    Context context = controller.context;
                    context.getClass();
                    ProgressCallback callback = new ProgressCallback((byte) 25);
                    callback.firstArg = controller;
                    callback.secondArg = advertisedService;
                    VarHandle.storeStoreFence();
                    // Runs the pairing with the code in payload; the callback gets the controller
                    // and service, and the returned triple supplies the config text, port and
                    // label used below.
                    ResultTriple pairing = FileUtil.performPairing(context, advertisedService, (String) this.payload, callback);
                    Context context2 = controller.context;
                    context2.getClass();
                    Properties properties = new Properties();
                    // The pairing's config text is loaded first, so the keys set below override
                    // its values.
                    ConfigStore.loadInto(properties, (String) pairing.config);
                    // discovery is always written. port is written only when positive, so 0 or a
                    // negative value keeps whatever the loaded config held.
                    properties.setProperty("discovery", "true");
                    int port = pairing.port;
                    if (port > 0) {
                        properties.setProperty("port", String.valueOf(port));
                    }
                    // The properties are saved before the state is flagged dirty and KEY_CHANGED
                    // is emitted.
                    ConfigStore.save(context2, properties);
                    ServiceState serviceState = controller.stateHolder;
                    ((ConnectionState) serviceState.listener).dirty = true;
                    ((ConnectionState) serviceState.listener).events.emit(SyncEvent.KEY_CHANGED);
                    Context context3 = controller.context;
                    context3.getClass();
                    Prefs.notifyChanged(context3);
                    // The label from the pairing result is formatted into the connected message
                    // shown on success.
                    String statusText = controller.context.getString(R.string.pairing_connected, (String) pairing.label);
                    statusText.getClass();
                    controller.showStatus(false, statusText);
                } catch (Exception e) {
                    // Any Exception from pairing, config saving or the status steps is logged and
                    // reported as a PairingFailure; the branch then returns Unit like the success
                    // path.
                    AppLog.write("I", "pairing: " + e, null);
                    String message = e.getMessage();
                    // A null message falls back to the exception's simple class name, for example
                    // "IOException".
                    if (message == null) {
                        message = e.getClass().getSimpleName();
                    }
                    PairingFailure failure = new PairingFailure();
                    failure.service = advertisedService;
                    failure.message = message;
                    VarHandle.storeStoreFence();
                    controller.reportFailure(failure);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                RuntimeUtil.throwOnFailure(result);
                CoroutineScope coroutineScope2 = (CoroutineScope) this.host;
                SessionModel sessionModel = (SessionModel) this.payload;
                SyncSession session = sessionModel.session;
                SyncClient syncClient2 = (SyncClient) this.scope;
                // The watcher and sync tasks share this one callback.
                SessionCallback sessionCallback = new SessionCallback((byte) 7);
                sessionCallback.firstArg = session;
                sessionCallback.secondArg = sessionModel;
                VarHandle.storeStoreFence();
                // Three jobs are launched on the host scope in order: the session task of kind 0,
                // the watcher, then the sync; none of their jobs is returned.
                Coroutines.launch(coroutineScope2, null, new SessionTask(session, syncClient2, null, (byte) 0), 1);
                Coroutines.launch(coroutineScope2, null, new SessionWatcher(sessionModel, session, syncClient2, sessionCallback, null, (byte) 10), 1);
                Coroutines.launch(coroutineScope2, null, new SessionSync(session, syncClient2, sessionCallback, null, (byte) 23), 1);
                return Unit.INSTANCE;
            }
            default: {
                RuntimeUtil.throwOnFailure(result);
                CoroutineScope coroutineScope3 = (CoroutineScope) this.host;
                SyncSession session2 = (SyncSession) this.payload;
                SyncClient syncClient3 = (SyncClient) this.scope;
                // The default branch starts session tasks of kinds 1 and 2 before the third task.
                Coroutines.launch(coroutineScope3, null, new SessionTask(session2, syncClient3, null, (byte) 1), 1);
                Coroutines.launch(coroutineScope3, null, new SessionTask(session2, syncClient3, null, (byte) 2), 1);
                // The third task uses a different constructor that takes the client before the
                // session. Only its job is returned.
                return Coroutines.launch(coroutineScope3, null, new SessionTask(syncClient3, session2, null), 1);
            }
        }
    }
}
