/*
 * Wraps one deferred action and its two untyped arguments in a Runnable, where kind decides how
 * run() casts firstArg and secondArg and what it does with them. A caller sets both arguments
 * before handing the task on. Each branch casts them to the types its kind expects, so an argument
 * of the wrong type fails with a ClassCastException only when the task runs.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.util.LongSparseArray;

import java.lang.invoke.VarHandle;

/**
 * Runs one of several deferred actions, chosen by {@code kind}, on its two arguments.
 */
public final class DispatchTask implements Runnable {

   /**
    * Selects the action in run(); any value above 4 takes the subscription branch.
    */
   public final byte kind;

   /**
    * Meaning and type depend on kind; the casts in run() fix what each kind needs here.
    */
   public Object firstArg;
   public Object secondArg;

   public DispatchTask(byte kind) {
      this.kind = kind;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 0 -> {
            SparseSource source = (SparseSource)firstArg;
            LongSparseArray dest = (LongSparseArray)secondArg;
            ListUtils.copyInto(source, dest);
         }
         case 1 -> {
            EventSource source = (EventSource)firstArg;
            LifecycleEvent event = (LifecycleEvent)secondArg;
            EventQueue queue = source.eventQueue;
            QueueEvent queued = new QueueEvent((byte) 0);
            queued.firstArg = event;
            queued.secondArg = source;
            // The store-store fence keeps the writes to queued's fields ahead of the post that
            // hands it to the queue, so the consumer never sees the event half filled.
            VarHandle.storeStoreFence();
            queue.post(queued);
         }
         case 2 -> {
            Receiver r = (Receiver)firstArg;
            Message m = (Message)secondArg;
            r.receive(m);
         }
         case 3 -> {
            Sink s = (Sink)firstArg;
            Item i = (Item)secondArg;
            s.accept(i, UnitValue.INSTANCE);
         }
         case 4 -> {
            ObserverHolder holder = (ObserverHolder)firstArg;
            ContentObserverImpl observer = (ContentObserverImpl)secondArg;
            Context ctx = holder.context;
            ContentResolver resolver = ctx.getContentResolver();
            resolver.unregisterContentObserver(observer);
         }
         default -> {
            Subscription sub = (Subscription)firstArg;
            EventQueue queue = (EventQueue)secondArg;
            // A cancelled subscription is dropped without posting; otherwise it first records the
            // queue it goes to, then is posted to that same queue.
            if (!sub.cancelled) {
               sub.queue = queue;
               queue.post(sub);
            }
         }
      }

   }
}
