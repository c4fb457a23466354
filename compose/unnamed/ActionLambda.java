/*
 * Acts as one invoke(arg0, arg1) function whose behaviour is chosen by the kind byte set at
 * construction, with no other state. Kinds 0 to 4 are plain value functions: a Unit constant, a
 * spring value, a phase test and two comma-joining folds. Kind 5 and above read arg0 as a Composer
 * and arg1 as an Integer of flags and ask composer.shouldExecute whether to emit. When it says yes
 * they draw one icon or text label, or nothing; when it says no they call skipToGroupEnd. Every
 * such kind returns Unit.
 */
package unnamed;

/** Two-argument lambdas without captured state, selected by kind. */
public final class ActionLambda implements CoroutineMarker {

    /**
     * Fixed by the constructor; any value outside 0 to 27 falls to the default branch, which draws
     * a text label.
     */
    public final byte kind;

    public ActionLambda(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object arg0, Object arg1) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        // flag is never reassigned, so each "? true : flag" below reduces to its own condition,
        // and kind 2 returns false whenever its test fails.
        boolean flag = false;
        switch (kind) {
            case 0: {return unit;}
            case 1: {return Checks.spring(0.0f, 400.0f, IntPair.box(4294967297L), 1);}
            // Returns true only when both phases are the same and that phase is PostExit; for
            // example (PostExit, PostExit) gives true, while any pair of two different phases
            // gives false.
            case 2: {TransitionPhase previous = (TransitionPhase) arg0; TransitionPhase current = (TransitionPhase) arg1; return previous == current && current == TransitionPhase.PostExit ? true : flag;}
            // Folds elements into one string: "" with element e gives e.toString(), and "a" with
            // element b gives "a, b", so no separator ever leads.
            case 3: {String accumulated = (String) arg0; ContextElement element = (ContextElement) arg1; return accumulated.length() == 0 ? element.toString() : new StringBuilder(accumulated).append(", ").append(element).toString();}
            // The separator is added only once the builder holds more than one character; a
            // builder holding just "[" gets "[a", and "[a" then gets "[a, b".
            case 4: {StringBuilder builder = (StringBuilder) arg0; Item item = (Item) arg1; if (builder.length() > 1) builder.append(", "); return builder.append(item);}
            // shouldExecute receives bit 0 of i and whether the low two bits differ from 2: i = 2
            // gives (0, false), i = 3 gives (1, true) and i = 0 gives (0, true); on false the
            // group is skipped instead of drawn.
            case 5: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) IconImage.draw(ComposeUtil.painter(2130968594, composer), StringResources.get(2131296429, composer), null, 0L, composer, 8, 12); else composer.skipToGroupEnd(); return unit;}
            // Kinds 6 to 12 and 16 emit nothing: they only skip the group when shouldExecute
            // returns false, and return Unit either way.
            case 6: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (!composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) composer.skipToGroupEnd(); return unit;}
            case 7: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (!composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) composer.skipToGroupEnd(); return unit;}
            case 8: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (!composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) composer.skipToGroupEnd(); return unit;}
            case 9: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (!composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) composer.skipToGroupEnd(); return unit;}
            case 10: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (!composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) composer.skipToGroupEnd(); return unit;}
            case 11: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (!composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) composer.skipToGroupEnd(); return unit;}
            case 12: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (!composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) composer.skipToGroupEnd(); return unit;}
            // Draws the icon with no content description and 16 of padding on every side of the
            // empty modifier.
            case 13: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) IconImage.draw(ComposeUtil.painter(2130968584, composer), null, Padding.all(Modifiers.EMPTY, 16.0f), 0L, composer, 56, 8); else composer.skipToGroupEnd(); return unit;}
            case 14: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) TextLabel.draw(StringResources.get(2131296263, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 1, 0, null, composer, 0, 24576, 245758); else composer.skipToGroupEnd(); return unit;}
            case 15: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) Widgets.DEFAULT.draw(null, 0.0f, 0.0f, null, 0L, composer, 196608); else composer.skipToGroupEnd(); return unit;}
            case 16: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (!composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) composer.skipToGroupEnd(); return unit;}
            case 17: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) TextLabel.draw(StringResources.get(2131296389, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142); else composer.skipToGroupEnd(); return unit;}
            case 18: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) IconImage.draw(ComposeUtil.painter(2130968592, composer), null, null, 0L, composer, 56, 12); else composer.skipToGroupEnd(); return unit;}
            // Kinds 18 and 19 run identical code with the same painter resource.
            case 19: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) IconImage.draw(ComposeUtil.painter(2130968592, composer), null, null, 0L, composer, 56, 12); else composer.skipToGroupEnd(); return unit;}
            case 20: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) TextLabel.draw(StringResources.get(2131296433, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142); else composer.skipToGroupEnd(); return unit;}
            // Consumes the theme local twice, once for the body text style and once for the muted
            // text colour, then draws the string with padding of 16, 8, 16 and 0 built on the
            // empty modifier.
            case 21: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) {String s = StringResources.get(2131296421, composer); LocalKey key = ThemeLocals.THEME; FlowState flowState = ((Theme) composer.consume(key)).typography.bodyStyle; long longValue = ((Theme) composer.consume(key)).colors.mutedText; TextLabel.draw(s, Spacing.padding(Modifiers.EMPTY, 16.0f, 8.0f, 16.0f, 0.0f, 8), longValue, 0L, null, 0L, null, 0L, 0, false, 0, 0, flowState, composer, 0, 0, 131064);} else composer.skipToGroupEnd(); return unit;}
            case 22: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) TextLabel.draw(StringResources.get(2131296438, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142); else composer.skipToGroupEnd(); return unit;}
            case 23: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) TextLabel.draw(StringResources.get(2131296437, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142); else composer.skipToGroupEnd(); return unit;}
            case 24: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) IconImage.draw(ComposeUtil.painter(2130968595, composer), null, null, 0L, composer, 56, 12); else composer.skipToGroupEnd(); return unit;}
            case 25: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) IconImage.draw(ComposeUtil.painter(2130968587, composer), null, null, 0L, composer, 56, 12); else composer.skipToGroupEnd(); return unit;}
            case 26: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) TextLabel.draw(StringResources.get(2131296435, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142); else composer.skipToGroupEnd(); return unit;}
            case 27: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) TextLabel.draw(StringResources.get(2131296447, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142); else composer.skipToGroupEnd(); return unit;}
            default: {Composer composer = (Composer) arg0; int i = (Integer) arg1; if (composer.shouldExecute(i & 1, ((i & 3) != 2 ? true : flag))) TextLabel.draw(StringResources.get(2131296384, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142); else composer.skipToGroupEnd(); return unit;}
        }
    }
}
