/*
 * Holds a kind byte, but run does nothing for any kind because its switch has only an empty
 * default.
 */
package unnamed;

public final class Runner implements Task {

    private void onStop() {
    }
    private void onStart() {
    }
    public final byte kind;

    public Runner(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        switch (kind) {
            default:
        }
    }
}
