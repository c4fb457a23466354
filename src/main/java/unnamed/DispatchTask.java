/*
 * Each run executes once on the thread that invokes it and casts the two untyped arguments to the
 * types its kind expects, so a mismatched argument throws ClassCastException. Kinds other than 5
 * to 8 make run do nothing. The socket and transfer branches close whatever connection they opened
 * in finally blocks. The transfer branch also counts down the session's active streams and calls
 * finish when the last one ends.
 */
package unnamed;

import android.content.ClipData;
import android.net.ConnectivityManager;
import android.net.Network;

import io.github.talnovo.clipsync.SyncService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.List;

/**
 * Runs one of several deferred actions, chosen by {@code kind}, on its two arguments.
 */
public final class DispatchTask implements Runnable {

   /**
    * Selects the action in run(): 5 reads root output, 6 serves an inbound socket, 7 handles a
    * pushed clip, 8 runs one transfer stream.
    */
   public final byte kind;

   /**
    * Its meaning depends on kind: the process, server, service or session the action works on.
    */
   public Object firstArg;
   /**
    * The output buffer, socket, clip data or compatibility list that goes with firstArg.
    */
   public Object secondArg;

   /**
    * Leaves both arguments null, and kinds 5 to 8 dereference them, so they must be assigned
    * before run.
    */
   public DispatchTask(byte kind) {
      this.kind = kind;
   }

   public DispatchTask(byte kind, Object firstArg, Object secondArg) {
      this.kind = kind;
      this.firstArg = firstArg;
      this.secondArg = secondArg;
   }

   @Override
   public final void run() {
      switch (kind) {
         case 5 -> {
            Process p = (Process)firstArg;
            StringBuffer output = (StringBuffer)secondArg;
            // Any Exception is dropped, leaving what was already appended.
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
               String line;
               // The loop stops at end of stream or at the sentinel line, so a process that keeps
               // its output open still ends the loop once it prints the sentinel.
               while ((line = r.readLine()) != null) {
                  if (line.equals("__done__")) {
                     break;
                  }

                  // Blank lines and lines starting with Added or Unknown are dropped, and each
                  // kept line is followed by "; ", e.g. lines a and b give "a; b; ".
                  if (line.length() > 0 && !line.startsWith("Added") && !line.startsWith("Unknown")) {
                     output.append(line);
                     output.append("; ");
                  }
               }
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
                  // When there is no ConnectivityManager, the link is opened with a null network.
                  Network network = cm != null ? cm.getActiveNetwork() : null;
                  link = Links.open(service, handler.config(), sock, network);
                  LinkInfo info = link.readInfo();
                  String role = info.role;
                  // An empty role runs a full session and data receives a file stream; any other
                  // role throws an IOException, which the outer catch logs.
                  switch (role) {
                     case "data" -> handler.receiveFileStream(link, info);
                     case "" -> handler.runSession(link, info);
                     default -> throw new IOException("role '" + role + "' is not served on this port");
                  }
               } catch (LinkException e) {
                  // the remote end turned out to be this device
                  if (link != null) {
                     // Announcing is best effort, and its failure is ignored so the
                     // self-connection is still logged.
                     try {
                        link.announce(service, 0L, "");
                     } catch (Exception ignored) {
                     }
                  }

                  Log2.log("I", "inbound " + remote + ": that is this device", null);
               } catch (Exception e) {
                  Log2.log("I", "inbound " + remote + ": " + e, null);
               }
            } finally {
               // The socket is closed directly only when no link was created; otherwise closing
               // the link is the only cleanup.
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
            ClipboardSyncHandler clip = srv.clip;
            // A null clip handler goes to Checks.throwUninitialized and then to throw null, so the
            // clip data is never handled.
            if (clip == null) {
               Checks.throwUninitialized("clip");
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
               Config config = se.config;
               String address = se.address;
               Identity.ensureLoaded();
               link = ConnectionHolder.open(config, address, se.hash);
               // The add is made under the list's monitor, so code that synchronizes on the same
               // list sees it in a consistent state.
               synchronized (se.links) {
                  se.links.add(link);
               }
               // If the session was stopped while the link was opening, the transfer is skipped,
               // but the link is still recorded and closed.
               if (!se.stopped.get()) {
                  if (se.upload) {
                     se.send(link, compat);
                  } else {
                     se.receive(link, compat);
                  }
               }
            } catch (Exception e) {
               // Failures after the session is stopped are neither stored in lastError nor logged.
               if (!se.stopped.get()) {
                  se.lastError = e.toString();
                  Log2.log("I", "transfer stream failed: " + e, null);
               }
            } finally {
               if (link != null) {
                  link.close();
               }

               // This runs on success and on failure alike; e.g. with three streams active, only
               // the last one to end sees 0 and calls finish.
               if (se.active.decrementAndGet() == 0) {
                  se.finish();
               }

            }
         }
      }

   }
}
