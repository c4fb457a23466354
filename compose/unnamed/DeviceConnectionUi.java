/*
 * Draws a device-pairing flow and its status dialogs from the runtime type of a PairingState. Each
 * entry point follows the same pattern: it opens a restart group, builds a change mask from its
 * arguments, then either emits content or skips to the group end, and finally attaches a block
 * that holds the same arguments for a later recomposition. showContent turns the state into a
 * header, a description and six panels, each passed to showAnimatedPanel with its own visibility
 * flag; statusText supplies the time-aware status line. showDismissableDialog follows a host's
 * dialog model and delegates to showStatusDialog whenever a model is present.
 */
package unnamed;

import android.app.Activity;

import java.lang.invoke.VarHandle;

public abstract class DeviceConnectionUi {

    /**
     * Head of a three-link chain: a Logger tagged FIRST_TAG whose parent is a Logger tagged
     * SECOND_TAG, whose parent is a new RootLogger.
     */
    public static final Logger defaultConfig;

    static {
        final UiConstants first = UiConstants.FIRST_TAG;
        final UiConstants second = UiConstants.SECOND_TAG;

        RootLogger secondary = new RootLogger();
        // Each storeStoreFence keeps the preceding field writes from being reordered after the
        // store that links the object into the chain or publishes it in defaultConfig.
        VarHandle.storeStoreFence();

        Logger sub = new Logger();
        sub.tag = second;
        sub.parent = secondary;
        VarHandle.storeStoreFence();

        Logger config = new Logger();
        config.tag = first;
        config.parent = sub;
        VarHandle.storeStoreFence();

        defaultConfig = config;
    }

    /**
     * Shows the pairing code as a padded line in the code font: accent-coloured when code is
     * present, otherwise a fallback string resource in the muted colour.
     */
    public static final void showCodeHeader(CodeState code, UiComposer composer, int changed) {
        composer.startRestartGroup(47560801);
        // Bit 4 marks code as changed and bit 2 as unchanged. With changed 0 and an unchanged
        // code, the mask is 2, so (2 & 3) != 2 is false; a changed code gives 4 and makes the
        // second argument true.
        int dirtyCopy = changed | (composer.changed(code) ? 4 : 2);
        if (composer.shouldExecute(dirtyCopy & 1, (dirtyCopy & 3) != 2)) {
            String codeText;
            if (code != null) {
                codeText = code.pairingCode;
                // Nine-character codes are shown in groups of three
                if (codeText != null && codeText.length() == 9) {
                    // Capacity 11 is nine characters plus two separators, so "ABCDEFGHI" becomes
                    // "ABC DEF GHI". Codes of any other length, and a null pairingCode, pass
                    // through unchanged.
                    StringBuilder sb = new StringBuilder(11);
                    for (int i = 0; i < 9; i++) {
                        if (i > 0 && i % 3 == 0) sb.append(' ');
                        sb.append(codeText.charAt(i));
                    }
                    codeText = sb.toString();
                }
            } else {
                codeText = null;
            }
            // The two replace groups have different keys, so switching between the fallback and a
            // real code replaces the group; only the fallback branch reads a string resource
            // inside its group.
            if (codeText == null) {
                composer.startReplaceGroup(-1538707249);
                codeText = ComposeUtils.stringResource(2131296400, composer);
            } else {
                composer.startReplaceGroup(-1538708675);
            }
            composer.endGroup(false);

            LocalKey key = ThemeLocals.LOCAL_THEME;
            AppTheme theme = (AppTheme) composer.consume(key);
            FlowState textStyle = theme.typography.codeStyle;
            long transparent = TextUnits.of(0);
            // The text style is derived from the theme's codeStyle, swapping in FontSpec.CODE_FONT
            // and the TextUnits.of(0) value.
            FlowState flowState = FlowState.copy(textStyle, 0L, 0L, null, FontSpec.CODE_FONT, transparent, 0L, null, 16777055);

            long color;
            // The theme is consumed again inside each colour branch, so each read happens within
            // that branch's own replace group.
            if (code != null) {
                composer.startReplaceGroup(-1538698648);
                AppTheme themeForCode = (AppTheme) composer.consume(key);
                color = themeForCode.colors.accentColor;
            } else {
                composer.startReplaceGroup(-1538697400);
                AppTheme themeForFallback = (AppTheme) composer.consume(key);
                color = themeForFallback.colors.mutedColor;
            }
            composer.endGroup(false);

            float start = 24F;
            float top = 16F;
            float end = 24F;
            float bottom = 0F;
            int dirtyFlags = 8;
            UiModifier modifier = ListUtils.padding(Modifiers.ROOT, start, top, end, bottom, dirtyFlags);

            TextBlocks.text(codeText, modifier, color, 0L, null, 0L, TextAlignment.of(3), 0L, 0, false, 0, 0, flowState, composer, 0, 0, 130040);
        } else {
            composer.skipToGroupEnd();
        }
        // When endRestartGroup returns a record, the record gets a block holding code, so the
        // group can be recomposed later with the same argument.
        ScopeUpdateRecord record = composer.endRestartGroup();
        if (record != null) {
            GroupLambda block = new GroupLambda((byte) 22);
            block.value = code;
            VarHandle.storeStoreFence();
            record.block = block;
        }
    }

    /**
     * Renders one pairing step. The description, the visible panels and the footer action all
     * follow from the runtime type of state; the callbacks are only stored in panels here and are
     * never called.
     */
    public static final void showContent(PairingState state, Computable callback, Computable pairCallback, ValueCallback endCallback, CoroutineMarker codeEntryRequest, UiComposer composer, int changed) {
        InputState cachedCompute;
        composer.startRestartGroup(1400425020);
        // Each argument owns a three-bit slot, with the higher bit for changed and the lower bit
        // for unchanged: 4/2, 32/16, 256/128, 2048/1024 and 16384/8192.
        int localChanged = changed | (composer.changed(state) ? 4 : 2)
                | (composer.changedInstance(callback) ? 32 : 16)
                | (composer.changedInstance(pairCallback) ? 256 : 128)
                | (composer.changedInstance(endCallback) ? 2048 : 1024)
                | (composer.changedInstance(codeEntryRequest) ? 16384 : 8192);

        // 9363 selects bit 0 plus every unchanged bit. If all five arguments are unchanged and
        // changed is 0, the mask is 9362 and the comparison is false. A changed state swaps bit 2
        // for bit 4, giving 9364 & 9363 = 9360, which makes the second argument true.
        if (composer.shouldExecute(localChanged & 1, (localChanged & 9363) != 9362)) {
            UiScope localCollector = CoroutineHelpers.rememberScope(composer);
            LocalKey key = ThemeLocals.LOCAL_THEME;
            AppTheme theme = (AppTheme) composer.consume(key);
            MotionSpecs spacing = theme.motion;

            long packed = Ranges.pack(0, 0);
            Object[] keys = new Object[0];
            Marker hiddenMarker = Marker.DEFAULT_SAVER;
            Object computeKey = "";
            boolean keysChanged = composer.changed(computeKey) | composer.changedLong(packed);
            Object cached = composer.rememberedValue();
            Marker empty = SlotMarkers.EMPTY;
            // Both keys are constants, so an InputInitializer is normally built only when the slot
            // still holds EMPTY; its selection is seeded with the packed zero range.
            if (keysChanged || cached == empty) {
                cached = new InputInitializer();
                InputInitializer initializer = (InputInitializer) cached;
                initializer.selection = packed;
                VarHandle.storeStoreFence();
                composer.updateRememberedValue(cached);
            }
            // rememberSaved gets no keys and the initializer as its factory. The resulting
            // InputState is shared by the active-device and footer panels below.
            cachedCompute = (InputState) NetworkUtil.rememberSaved(keys, hiddenMarker, (Computable) cached, composer, 48);

            UiModifier mainModifier = ListUtils.padding(Modifiers.ROOT, 0F, 0F, 0F, 16F, 7);

            UiModifier outerModifier = Widgets.animateSize(mainModifier, spacing.baseSpec());

            ColumnPolicy boxLayout = ColumnLayouts.measurePolicy(Checks.DEFAULT_ARRANGEMENT, UiConstants.COLUMN_ALIGNMENT, composer, 0);

            int hash = Long.hashCode(composer.compoundKeyHash);
            LocalMap composition = composer.currentLocals();

            UiModifier contentModifier = NetworkUtil.materializeModifier(composer, outerModifier);

            NodeFactory.INSTANCE.getClass();
            // A new node is constructed while inserting and reused otherwise. endGroup(true),
            // after the footer panel, closes this node, so every panel below is emitted inside it.
            composer.startNode();
            if (composer.inserting) {
                composer.createNode(LayoutNodes.CONSTRUCTOR);
            } else {
                composer.useNode();
            }

            ComposeUtils.setNodeProperty(UiConstants.SET_MEASURE_POLICY, composer, boxLayout);
            ComposeUtils.setNodeProperty(UiConstants.SET_LOCALS, composer, composition);
            ComposeUtils.setNodeProperty(UiConstants.SET_KEY_HASH, composer, hash);

            ComposeUtils.syncKeyHash(composer);
            ComposeUtils.setNodeProperty(UiConstants.SET_MODIFIER, composer, contentModifier);

            // isPending picks between two header strings.
            String headerText = ComposeUtils.stringResource(state.isPending() ? 2131296414 : 2131296408, composer);
            FlowState headerStyle = ((AppTheme) composer.consume(key)).typography.titleStyle;
            long headerColor = ((AppTheme) composer.consume(key)).colors.titleColor;
            ModifierCompanion baseModifier = ModifierCompanion.INSTANCE;
            UiModifier textModifier = ListUtils.paddingHorizontal(baseModifier, 24F, 0F, 2);

            TextBlocks.text(headerText, textModifier, headerColor, 0L, null, 0L, null, 0L, 0, false, 0, 0,
                    headerStyle, composer, 0, 0, 131064);

            boolean isWaiting = state instanceof WaitingState;
            String descriptionText;
            // Every description branch except the error branch reads a string resource inside its
            // own replace group. FoundState and ConnectingState use the same formatted resource,
            // with the device name as its only argument.
            if (isWaiting || state instanceof CodeState) {
                composer.startReplaceGroup(-873909405);
                descriptionText = ComposeUtils.stringResource(2131296411, composer);
                composer.endGroup(false);
            } else if (state instanceof ProgressState) {
                composer.startReplaceGroup(-873907262);
                descriptionText = ComposeUtils.stringResource(2131296406, composer);
                composer.endGroup(false);
            } else if (state instanceof NotFoundState) {
                composer.startReplaceGroup(-873905117);
                descriptionText = ComposeUtils.stringResource(2131296410, composer);
                composer.endGroup(false);
            } else if (state instanceof SelectionState) {
                composer.startReplaceGroup(-873903011);
                descriptionText = ComposeUtils.stringResource(2131296416, composer);
                composer.endGroup(false);
            } else if (state instanceof FoundState) {
                composer.startReplaceGroup(-873900909);
                FoundState es = (FoundState) state;
                String serviceDeviceName = es.device.name;
                descriptionText = ComposeUtils.stringResourceWithArgs(2131296404, new Object[]{serviceDeviceName}, composer);
                composer.endGroup(false);
            } else if (state instanceof ConnectingState) {
                composer.startReplaceGroup(-873898253);
                ConnectingState fs = (ConnectingState) state;
                String deviceNameS = fs.device.name;
                descriptionText = ComposeUtils.stringResourceWithArgs(2131296404, new Object[]{deviceNameS}, composer);
                composer.endGroup(false);
            } else if (state instanceof ErrorState) {
                // ErrorState takes its text directly from message, so its replace group is opened
                // and closed empty.
                composer.startReplaceGroup(-873895550);
                composer.endGroup(false);
                ErrorState gs = (ErrorState) state;
                descriptionText = gs.message;
            } else {
                // Any state type not listed is passed to Prefs.reportUnexpected, and the method
                // then exits by throwing. A new PairingState subtype therefore needs a branch here
                // and in the footer chain below.
                composer.startReplaceGroup(-873910769);
                composer.endGroup(false);
                Prefs.reportUnexpected(state);
                throw null;
            }

            FlowState bodyStyle = ((AppTheme) composer.consume(key)).typography.bodyStyle;
            long bodyColor = ((AppTheme) composer.consume(key)).colors.bodyColor;
            UiModifier textModifier2 = ListUtils.padding(baseModifier, 24F, 4F, 24F, 0F, 8);
            TextBlocks.text(descriptionText, textModifier2, bodyColor, 0L, null, 0L, null, 0L, 0, false, 0,
                    2, bodyStyle, composer, 0, 196608, 98296);

            // The connection panel is visible for WaitingState and CodeState, the same two states
            // that share the first description.
            boolean showConnection = isWaiting || (state instanceof CodeState);

            // Each panel object has its fields set before the fence and is then wrapped by
            // Lambdas.remember under its own key.
            StatePanel statusPanel = new StatePanel((byte) 0);
            statusPanel.state = state;
            VarHandle.storeStoreFence();

            LambdaBlock statusContent = Lambdas.remember(-714489741, statusPanel, composer);
            showAnimatedPanel(showConnection, statusContent, composer, 48);

            // statusText is called here only to decide visibility. For a CodeState it also
            // remembers a timer and launches a tick effect, so this call adds groups and slots to
            // the current composition on every executed pass.
            boolean showStatusText = statusText(state, composer) != null;
            StatePanel statusTextPanel = new StatePanel((byte) 1);
            statusTextPanel.state = state;
            VarHandle.storeStoreFence();

            LambdaBlock statusTextContent = Lambdas.remember(-964290134, statusTextPanel, composer);
            showAnimatedPanel(showStatusText, statusTextContent, composer, 48);

            boolean isCode = state instanceof CodeState;
            // The device list appears only for a CodeState whose devices collection is non-empty.
            boolean showDevices = isCode && !((CodeState) state).devices.isEmpty();

            StatePanel deviceListPanel = new StatePanel((byte) 2);
            deviceListPanel.state = state;
            VarHandle.storeStoreFence();

            LambdaBlock deviceListContent = Lambdas.remember(-164715605, deviceListPanel, composer);
            showAnimatedPanel(showDevices, deviceListContent, composer, 48);

            boolean showLoading = state instanceof SelectionState;

            // The loading panel, visible only for SelectionState, is the only panel given
            // endCallback.
            PanelLambda loadingPanel = new PanelLambda((byte) 7);
            loadingPanel.state = state;
            loadingPanel.scope = localCollector;
            loadingPanel.callback = endCallback;
            VarHandle.storeStoreFence();

            LambdaBlock loadingContent = Lambdas.remember(634858924, loadingPanel, composer);
            showAnimatedPanel(showLoading, loadingContent, composer, 48);

            boolean isFound = state instanceof FoundState;
            FoundState foundState = (isFound ? (FoundState) state : null);
            boolean isConnecting = state instanceof ConnectingState;
            ConnectingState connectingState = (isConnecting ? (ConnectingState) state : null);

            // activeDevice is the device of a FoundState or a ConnectingState, and null for every
            // other state.
            AdvertisedService activeDevice;
            if (foundState != null) {
                activeDevice = foundState.device;
            } else if (connectingState != null) {
                activeDevice = connectingState.device;
            } else {
                activeDevice = null;
            }

            // The EffectTask is rebuilt when activeDevice (compared by instance) or the saved
            // input changes. launchEffect is keyed on activeDevice, so a change of device gives it
            // both a new key and a new task.
            boolean lastKeyHandler = composer.changedInstance(activeDevice) | composer.changed(cachedCompute);
            Object cachedGestureHandler = composer.rememberedValue();
            if (lastKeyHandler || cachedGestureHandler == empty) {
                EffectTask anim = new EffectTask(activeDevice, cachedCompute, null, (byte) 3);
                cachedGestureHandler = anim;
                composer.updateRememberedValue(cachedGestureHandler);
            }
            ListUtils.launchEffect((CoroutineMarker) cachedGestureHandler, composer, activeDevice);

            boolean showActiveDevice = (foundState != null) || (connectingState != null);
            DevicePanel activeDevicePanel = new DevicePanel((byte) 0);
            activeDevicePanel.foundState = foundState;
            activeDevicePanel.connectingState = connectingState;
            activeDevicePanel.onCodeEntry = codeEntryRequest;
            activeDevicePanel.input = cachedCompute;
            VarHandle.storeStoreFence();

            LambdaBlock activeDeviceContent = Lambdas.remember(1434433453, activeDevicePanel, composer);
            showAnimatedPanel(showActiveDevice, activeDeviceContent, composer, 48);

            // WaitingState and a CodeState with no devices give CANCEL; a CodeState with devices
            // gives DONE. NotFoundState gives SEARCH_AGAIN, FoundState gives CONNECT and
            // ErrorState gives CLOSE. ProgressState, SelectionState and ConnectingState give null,
            // which hides the footer.
            FooterAction footerAction;
            if (isWaiting) {
                footerAction = FooterAction.CANCEL;
            } else if (isCode) {
                if (((CodeState) state).devices.isEmpty()) {
                    footerAction = FooterAction.CANCEL;
                } else {
                    footerAction = FooterAction.DONE;
                }
            } else if (state instanceof NotFoundState) {
                footerAction = FooterAction.SEARCH_AGAIN;
            } else if (isFound) {
                footerAction = FooterAction.CONNECT;
            } else if (state instanceof ErrorState) {
                footerAction = FooterAction.CLOSE;
            } else if (state instanceof ProgressState || showLoading || isConnecting) {
                footerAction = null;
            } else {
                Prefs.reportUnexpected(state);
                throw null;
            }

            boolean showFooter = footerAction != null;
            // The footer is the only panel that receives callback and pairCallback.
            FooterPanel footerPanel = new FooterPanel((byte) 0);
            footerPanel.action = footerAction;
            footerPanel.scope = localCollector;
            footerPanel.onPrimary = callback;
            footerPanel.onSecondary = pairCallback;
            footerPanel.foundState = foundState;
            footerPanel.onCodeEntry = codeEntryRequest;
            footerPanel.input = cachedCompute;
            VarHandle.storeStoreFence();

            LambdaBlock footerContent = Lambdas.remember(-2060959314, footerPanel, composer);
            showAnimatedPanel(showFooter, footerContent, composer, 48);

            // Closes the layout node opened above; the skip branch never opens that node.
            composer.endGroup(true);
        } else {
            composer.skipToGroupEnd();
        }
        // The restart block captures all five arguments, so a later recomposition of this group
        // uses the same state and callbacks.
        ScopeUpdateRecord recordUpdate = composer.endRestartGroup();
        if (recordUpdate != null) {
            RestartBlock block = new RestartBlock((byte) 1);
            block.state = state;
            block.onPrimary = callback;
            block.onSecondary = pairCallback;
            block.onEnd = endCallback;
            block.onCodeEntry = codeEntryRequest;
            VarHandle.storeStoreFence();
            recordUpdate.block = block;
        }
    }

    /**
     * Shows a modal sheet for state and, whenever its activeDialog flow holds a DialogInfo, an
     * alert dialog as well. callback is passed both as the sheet's first argument and as
     * SheetPanel.onDismiss.
     */
    public static final void showStatusDialog(StatusDialogModel state, Computable callback, UiComposer composer, int changed) {
        composer.startRestartGroup(450223585);
        int localChanged = changed | (composer.changedInstance(state) ? 4 : 2) | (composer.changedInstance(callback) ? 32 : 16);
        // Mask 19 covers bit 0 and the unchanged bits of state (2) and callback (16). With both
        // arguments unchanged and changed 0, the mask is 18 and the comparison is false.
        if (composer.shouldExecute(localChanged & 1, (localChanged & 19) != 18)) {
            MutableValueHolder status = Delay.collectAsState(state.status, composer);

            ObservedValue activeDialog = Delay.collectAsState(state.activeDialog, composer);

            SheetPanel outerPanelCallback = new SheetPanel((byte) 0);
            outerPanelCallback.onDismiss = callback;
            outerPanelCallback.model = state;
            outerPanelCallback.status = status;
            VarHandle.storeStoreFence();

            LambdaBlock actionContent = Lambdas.remember(1410210495, outerPanelCallback, composer);
            // localChanged >> 3 & 14 moves callback's bits into the first slot: a changed callback
            // contributes 32, and 32 >> 3 = 4.
            Delay.modalSheet(callback, null, null, 0F, false, null, 0L, 0L, 0L, null, null, null, actionContent, composer, localChanged >> 3 & 14);

            DialogInfo activeDialogState = (DialogInfo) activeDialog.getValue();

            if (activeDialogState == null) {
                composer.startReplaceGroup(-571609773);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(-571609772);
                // (localChanged & 14) == 4 accepts the caller's report that state changed;
                // changedInstance is called only when that test fails, because || short-circuits.
                boolean isDifferentKey = (localChanged & 14) == 4 || composer.changedInstance(state);

                boolean keysChanged = composer.changed(activeDialogState) | isDifferentKey;
                Object cached = composer.rememberedValue();
                Marker empty = SlotMarkers.EMPTY;
                if (keysChanged || cached == empty) {
                    // The close handler is rebuilt whenever the dialog or the model changes, so it
                    // always targets the DialogInfo currently shown.
                    ActionRunnable lambda = new ActionRunnable((byte) 1);
                    lambda.owner = state;
                    lambda.target = activeDialogState;
                    VarHandle.storeStoreFence();

                    cached = lambda;
                    composer.updateRememberedValue(cached);
                }
                Computable closeHandler = (Computable) cached;

                DialogPanel middleCallback = new DialogPanel((byte) 0);
                middleCallback.model = state;
                middleCallback.dialog = activeDialogState;
                VarHandle.storeStoreFence();
                LambdaBlock actionLayout = Lambdas.remember(-764133197, middleCallback, composer);

                DialogPanel bodyCallback = new DialogPanel((byte) 1);
                bodyCallback.model = state;
                bodyCallback.dialog = activeDialogState;
                VarHandle.storeStoreFence();
                LambdaBlock durationContent = Lambdas.remember(-2132593807, bodyCallback, composer);

                // The confirm and dismiss blocks are each built on first use and kept in static
                // fields of Coroutines, so every dialog reuses the same two instances.
                LambdaBlock confirmHandler = Coroutines.cachedLambdaU;
                if (confirmHandler == null) {
                    ActionLambda wrap = new ActionLambda((byte) 18);
                    confirmHandler = new LambdaBlock(1478143184, false, wrap);
                    Coroutines.cachedLambdaU = confirmHandler;
                }
                LambdaBlock dismissHandler = Coroutines.cachedLambdaV;
                if (dismissHandler == null) {
                    ActionLambda wrap = new ActionLambda((byte) 17);
                    dismissHandler = new LambdaBlock(793912879, false, wrap);
                    Coroutines.cachedLambdaV = dismissHandler;
                }

                GroupLambda closeBlock = new GroupLambda((byte) 25);
                closeBlock.value = activeDialogState;
                VarHandle.storeStoreFence();

                LambdaBlock closeContent = Lambdas.remember(109682574, closeBlock, composer);

                ListUtils.showAlertDialog(closeHandler, actionLayout, null, durationContent, confirmHandler, dismissHandler, closeContent, null, 0L, 0L, 0L, 0L, null, composer, 1797168, 16260);
                composer.endGroup(false);
            }
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateRecord recordUpdate2 = composer.endRestartGroup();
        if (recordUpdate2 != null) {
            PairBlock block2 = new PairBlock((byte) 20);
            block2.model = state;
            block2.onDismiss = callback;
            VarHandle.storeStoreFence();
            recordUpdate2.block = block2;
        }
    }

    /**
     * Binds a StatusDialogHost to the screen. It registers a remembered StopHandler for ON_STOP
     * through FileUtil.onLifecycleEvent. When the dialogModel flow holds a model, it draws that
     * model with showStatusDialog, using a close callback bound to the host's dismiss method.
     */
    public static final void showDismissableDialog(StatusDialogHost state, UiComposer composer, int changed) {
        state.getClass(); // null check

        composer.startRestartGroup(-297482765);
        int localChanged = changed | (composer.changedInstance(state) ? 4 : 2);
        if (composer.shouldExecute(localChanged & 1, (localChanged & 3) != 2)) {
            ObservedValue sharedState = Delay.collectAsState(state.dialogModel, composer);

            Activity localActivity = (Activity) composer.consume(AndroidLocals.LOCAL_ACTIVITY);
            LifecycleEvent stopEvent = LifecycleEvent.ON_STOP;

            boolean activityChanged = composer.changedInstance(localActivity);
            // The StopHandler is rebuilt when either the activity instance or the host changes, so
            // it always refers to the current pair.
            boolean keysChanged = activityChanged | ((localChanged & 14) == 4 || composer.changedInstance(state));

            Object cached = composer.rememberedValue();
            Marker empty = SlotMarkers.EMPTY;
            if (keysChanged || cached == empty) {
                StopHandler dismissCallback = new StopHandler((byte) 26);
                dismissCallback.activity = localActivity;
                dismissCallback.host = state;
                VarHandle.storeStoreFence();
                cached = dismissCallback;
                composer.updateRememberedValue(cached);
            }

            FileUtil.onLifecycleEvent(stopEvent, null, (Computable) cached, composer, 6);

            StatusDialogModel streamedDialog = (StatusDialogModel) sharedState.getValue();
            // The early return skips the endRestartGroup call at the end of the method, so this
            // path closes the restart group and installs its own restart block.
            if (streamedDialog == null) {
                ScopeUpdateRecord block = composer.endRestartGroup();
                if (block != null) {
                    DialogRestart lineage = new DialogRestart((byte) 0);
                    lineage.host = state;
                    VarHandle.storeStoreFence();
                    block.block = lineage;
                }
                return;
            }

            // The movable group is keyed by the model object, so each distinct StatusDialogModel
            // gets its own remembered close callback.
            composer.startMovableGroup(1881892963, streamedDialog);
            boolean keysChanged2 = (localChanged & 14) == 4 || composer.changedInstance(state);
            cached = composer.rememberedValue();
            if (keysChanged2 || cached == empty) {
                Callback closeLambda = new Callback(0, state, StatusDialogHost.class, "dismiss", "dismiss()V", 0, (byte) 10);
                cached = closeLambda;
                composer.updateRememberedValue(cached);
            }
            Computable closeCallback = (Computable) cached;

            // With changed 8, localChanged inside showStatusDialog is 12 or 10, never 4 after &
            // 14. The model check there therefore always falls back to changedInstance.
            showStatusDialog(streamedDialog, closeCallback, composer, 8);
            composer.endGroup(false);
        } else {
            composer.skipToGroupEnd();
        }

        ScopeUpdateRecord recordUpdate2 = composer.endRestartGroup();
        if (recordUpdate2 != null) {
            DialogRestart layoutLambda = new DialogRestart((byte) 1);
            layoutLambda.host = state;
            VarHandle.storeStoreFence();
            recordUpdate2.block = layoutLambda;
        }
    }

    /**
     * Shows or hides composition with enter and exit transitions built from the theme's motion
     * specs. Only visible is compared here; composition is wrapped in a remembered ContentWrapper.
     */
    public static final void showAnimatedPanel(boolean visible, LambdaBlock composition, UiComposer composer, int changed) {
        composer.startRestartGroup(849719444);
        int localChanged = (composer.changedBoolean(visible) ? 4 : 2) | changed;
        // composition's bits come only from the caller, and every call in showContent passes 48.
        // With visible unchanged, 2 | 48 = 50 and 50 & 19 = 18, so the comparison is false; a
        // changed visible gives 52 & 19 = 16.
        if (composer.shouldExecute(localChanged & 1, (localChanged & 19) != 18)) {
            LocalKey key = ThemeLocals.LOCAL_THEME;
            AppTheme theme = (AppTheme) composer.consume(key);
            MotionSpecs spacing = theme.motion;

            // Enter and exit each combine a primary transition on the enter or exit spec with a
            // secondary transition on the shared base spec.
            EnterSpec enter = Transitions.primaryEnter(spacing.enterSpec(), 0F, 2).combine(Transitions.secondaryEnter(spacing.baseSpec(), 14));

            ExitSpec exit = Transitions.primaryExit(spacing.exitSpec(), 0F, 2).combine(Transitions.secondaryExit(spacing.baseSpec(), 14));

            ContentWrapper threadHandler = new ContentWrapper((byte) 1);
            threadHandler.content = composition;
            VarHandle.storeStoreFence();

            LambdaBlock template = Lambdas.remember(741094764, threadHandler, composer);

            // (localChanged & 14) forwards only visible's change bits to
            // AnimatedVisibilities.show.
            AnimatedVisibilities.show(visible, null, enter, exit, null, template, composer, (localChanged & 14) | 196608);
        } else {
            composer.skipToGroupEnd();
        }
        ScopeUpdateRecord recordUpdate = composer.endRestartGroup();
        if (recordUpdate != null) {
            PanelRestart animatedLambda = new PanelRestart((byte) 0);
            animatedLambda.visible = visible;
            animatedLambda.content = composition;
            VarHandle.storeStoreFence();
            recordUpdate.block = animatedLambda;
        }
    }

    /**
     * Returns the status line for a pairing state, or null for FoundState, NotFoundState,
     * SelectionState, ErrorState and any other unlisted type. Each branch opens its own replace
     * group.
     */
    public static final String statusText(PairingState state, UiComposer composer) {
        String result;
        if (state instanceof WaitingState) {
            composer.startReplaceGroup(-1706717352);
            result = ComposeUtils.stringResource(2131296415, composer);
            composer.endGroup(false);
        } else if (state instanceof CodeState) {
            composer.startReplaceGroup(-1706715274);
            long creationMillis = ((CodeState) state).expiresAtMillis;
            Object cached = composer.rememberedValue();
            Marker empty = SlotMarkers.EMPTY;
            // The Timer is created once, from the clock at first composition, and is not re-keyed
            // when expiresAtMillis changes; only the TickTask below is.
            if (cached == empty) {
                long now = System.currentTimeMillis();
                cached = new Timer(now);
                composer.updateRememberedValue(cached);
            }
            Timer timer = (Timer) cached;

            Long keyToken = creationMillis;

            boolean keysChanged = composer.changedLong(creationMillis);
            Object cachedJob = composer.rememberedValue();
            // A new TickTask is built whenever expiresAtMillis changes, and the same value, boxed
            // as keyToken, keys launchEffect.
            if (keysChanged || cachedJob == empty) {
                cachedJob = new TickTask(creationMillis, timer, null);
                composer.updateRememberedValue(cachedJob);
            }

            ListUtils.launchEffect((CoroutineMarker) cachedJob, composer, keyToken);

            long totalElapsed = creationMillis - timer.currentTime();
            // With expiresAtMillis 10000 and currentTime 8501, 1499 ms remain and (1499 + 999) /
            // 1000 = 2 seconds are shown. From 10000 onward the value clamps to 0 and 0 is shown.
            long clamped = totalElapsed < 0 ? 0 : totalElapsed;

            // Remaining time rounded up to whole seconds
            long timeLeftSeconds = (clamped + 999) / 1000;
            result = ComposeUtils.stringResourceWithArgs(2131296420, new Object[]{timeLeftSeconds}, composer);
            composer.endGroup(false);
        } else if (state instanceof ProgressState) {
            composer.startReplaceGroup(-1706712294);
            result = ComposeUtils.stringResource(2131296418, composer);
            composer.endGroup(false);
        } else if (state instanceof ConnectingState) {
            composer.startReplaceGroup(-1706710134);
            ConnectingState stateInfo = (ConnectingState) state;
            boolean failedAttempt = stateInfo.failed;
            // A failed attempt picks the first resource, otherwise the second.
            int textId = failedAttempt ? 2131296402 : 2131296396;
            result = ComposeUtils.stringResource(textId, composer);
            composer.endGroup(false);
        } else {
            composer.startReplaceGroup(-1368309974);
            composer.endGroup(false);
            result = null;
        }
        return result;
    }

}
