/*
 * An exception handler that discards every exception passed to it; its constructor stores it under
 * the shared handler key.
 */
package unnamed;

public final class NoOpExceptionHandler extends ContextElementBase implements ExceptionHandler {

   private volatile Object _preHandler;

   public NoOpExceptionHandler() {
      super(0);
      key = HandlerKey.INSTANCE;
      _preHandler = this;
   }

   @Override
   public final void handleException(ExecContext context, Throwable exception) {
   }
}
