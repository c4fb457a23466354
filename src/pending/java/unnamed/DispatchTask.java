package unnamed;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.util.LongSparseArray;

import io.github.talnovo.clipsync.SyncService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.invoke.VarHandle;
import java.net.Socket;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs one of several deferred actions, chosen by {@code kind}, on its two arguments.
 */
public final class DispatchTask implements Runnable {

   /**
    * Selects the action in run(); any value above 8 takes the subscription branch.
    */
   public final byte kind;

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
            // Orders the stores to the event's fields ahead of the post, so a thread taking it
            // from the queue sees both arguments set.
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
         case 5 -> {
            Process p = (Process)firstArg;
            StringBuffer output = (StringBuffer)secondArg;
            try {
               BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
               try {
                  String line;
                  while ((line = r.readLine()) != null) {
                     // The marker line ends reading without waiting for the process stream to
                     // close.
                     if (line.equals("__done__")) {
                        break;
                     }

                     // Blank lines and those starting with Added or Unknown are dropped; each kept
                     // line ends with a semicolon and space.
                     if (line.length() > 0 && !line.startsWith("Added") && !line.startsWith("Unknown")) {
                        output.append(line);
                        output.append("; ");
                     }
                  }
               } catch (Throwable failure) {
                  try {
                     throw failure;
                  } catch (Throwable rethrown) {
                     // Closes the reader with the first failure passed along, then rethrows; the
                     // outer catch drops any Exception, leaving what was already appended.
                     Closeables.closeSafely(r, failure);
                     throw rethrown;
                  }
               }

               r.close();
            } catch (Exception ignored) {
            }
         }
         case 6 -> {
            Server srv = (Server)firstArg;
            Socket sock = (Socket)secondArg;
            PeerMessageHandler handler = srv.handler;
            SyncService service = srv.service;
            String remote = String.valueOf(sock.getRemoteSocketAddress());
            LinkSocket link = null;

            try {
               try {
                  ConnectivityManager cm = service.getSystemService(ConnectivityManager.class);
                  Network network = cm != null ? cm.getActiveNetwork() : null;
                  ConcurrentHashMap.KeySetView openKeys = LinkSocket.activeKeys;
                  link = Links.open(service, handler.getConfig(), sock, network);
                  LinkInfo info = link.readInfo();
                  String role = info.role;
                  // Any role other than data or empty is refused, and the IOException is logged
                  // below.
                  switch (role) {
                     case "data" -> handler.handleFileSession(link, info);
                     case "" -> handler.handleConnection(link, info);
                     default -> throw new IOException("role '" + role + "' is not served on this port");
                  }
               } catch (LinkException e) {
                  // the remote end turned out to be this device
                  if (link != null) {
                     try {
                        // Best effort; a failure to announce must not stop the close in finally.
                        link.announce(service, 0L, "");
                     } catch (Exception ignored) {
                     }
                  }

                  DateTimeFormatter formatter = Log2.formatter;
                  Log2.write("I", "inbound " + remote + ": that is this device", null);
               } catch (Exception e) {
                  DateTimeFormatter formatter = Log2.formatter;
                  Log2.write("I", "inbound " + remote + ": " + e, null);
               }
            } finally {
               // The socket is closed directly only when no link was opened around it.
               if (link != null) {
                  link.close();
               } else {
                  try {
                     sock.close();
                  } catch (IOException ignored) {
                  }
               }

            }
         }
         case 7 -> {
            SyncService srv = (SyncService)firstArg;
            ClipData data = (ClipData)secondArg;
            ClipboardSyncHandler clip = srv.clipManager;
            if (clip == null) {
               Checks.fail("clip");
               throw null;
            } else {
               clip.handleClipData(data, "push");
            }
         }
         case 8 -> {
            Session se = (Session)firstArg;
            List compat = (List)secondArg;
            LinkSocket link = null;

            try {
               ConnectionHolder connector = se.holder;
               Config config = se.config;
               String address = se.address;
               Identity.load();
               String payload = Build.MODEL;
               link = connector.open(config, address);
               // Writes to links lock the list itself, so other access must lock the same object.
               synchronized (se.links) {
                  se.links.add(link);
               }
               // After a stop the link is still registered and closed, but no transfer runs.
               if (!se.stopped.get()) {
                  if (se.outbound) {
                     se.send(link, compat);
                  } else {
                     se.receive(link, compat);
                  }
               }
            } catch (Exception e) {
               // Failures after a stop are neither recorded nor logged.
               if (!se.stopped.get()) {
                  se.lastError = e.toString();
                  DateTimeFormatter formatter = Log2.formatter;
                  Log2.write("I", "transfer stream failed: " + e, null);
               }
            } finally {
               if (link != null) {
                  link.close();
               }

               // Each finished stream counts down, even on failure; only the one reaching zero
               // calls finish.
               if (se.active.decrementAndGet() == 0) {
                  se.finish();
               }

            }
         }
         default -> {
            Subscription sub = (Subscription)firstArg;
            EventQueue queue = (EventQueue)secondArg;
            // A cancelled subscription is never posted; the queue is stored before posting.
            if (!sub.cancelled) {
               sub.queue = queue;
               queue.post(sub);
            }
         }
      }

   }
}
