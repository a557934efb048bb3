/*
 * Wraps an int kind, an int seq and an untyped payload behind four callback interfaces. Each of
 * accept, b, c and invoke casts the payload to the type it needs, so an instance must be built
 * with a payload that matches the method that will be called, or a ClassCastException follows.
 * accept waits on a future and forwards its result with seq. b switches on kind to update state on
 * its argument and then posts a follow-up task.
 */
package app.util;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import e5.c4_2;
import e5.o2_2;
import e5.q4_2;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import k7.v2_2;

public final class SessionTask implements d3.t_2, e5.s1_2, o2_2, d3.j_2 {
   /**
    * Chooses the branch in b: 1, 2 and 3 have their own cases, and every other value, 0 included,
    * takes the default list branch.
    */
   public final int kind;
   /**
    * Echoed back with results: passed to f in accept, into the posted task in b's list branches,
    * and as the second argument to onTimelineChanged.
    */
   public final int seq;
   public final Object payload;

   @Override
   public final void accept(Object o) {
      // get blocks until the future completes. A cancelled future yields an error result with code
      // 1, and a failed or interrupted one yields code -1, so the callback below always receives
      // some result.
      e5.h2_2 browserConnection = (e5.h2_2) this.payload;
      int sequence = seq;
      Future future = (p7.y_2) o;
      int i = c4_2.j;
      e5.c0_2 libraryResult;
      try {
         libraryResult = (e5.c0_2) future.get();
         m9.f0.Q(libraryResult, "LibraryResult must not be null");
      } catch (CancellationException e) {
         d3.x_2.h("MediaSessionStub", "Library operation cancelled", e);
         String ignored = e5.c0_2.g;
         q4_2 sessionError = new q4_2("no error message provided", 1, Bundle.EMPTY);
         libraryResult = new e5.c0_2(sessionError.a, SystemClock.elapsedRealtime(), null, sessionError, null, 4);
      } catch (ExecutionException | InterruptedException e) {
         d3.x_2.h("MediaSessionStub", "Library operation failed", e);
         String ignored = e5.c0_2.g;
         q4_2 sessionError = new q4_2("no error message provided", -1, Bundle.EMPTY);
         libraryResult = new e5.c0_2(sessionError.a, SystemClock.elapsedRealtime(), null, sessionError, null, 4);
      }
      // A RemoteException from the callback is logged and dropped, so accept does not throw when
      // delivery fails.
      try {
         e5.g2_2 iBrowserCallback = browserConnection.d;
         iBrowserCallback.f(sequence, libraryResult);
      } catch (RemoteException e2) {
         d3.x_2.h("MediaSessionStub", "Failed to send result to browser " + browserConnection, e2);
      }
   }

   @Override
   public final void b(e5.h1_2 host) {
      final e5.i0_2 looperRunner = host.a;

      switch (this.kind) {
         default: {
            final int sequenceNumber = this.seq;
            final k7.u0_2 list = (k7.u0_2) this.payload;
            int d = e5.t1_2.d;
            // The old u and v are kept before reassignment so the equals checks can report what
            // changed. u must be rebuilt before v because t1 takes the new u.
            if (host.O0()) {
               v2_2 oldMediaItemList = host.u;
               v2_2 oldPlaylist = host.v;
               host.t = k7.u0_2.s(list);

               v2_2 newMediaItemList = e5.h1_2.u1(host.I, host.z, host.w, list, host.s);
               host.u = newMediaItemList;
               v2_2 newPlaylist = e5.h1_2.t1(host.I, host.z, host.w, newMediaItemList, host.s);
               host.v = newPlaylist;

               boolean mediaItemsChanged = !host.u.equals(oldMediaItemList);
               boolean playlistChanged = !host.v.equals(oldPlaylist);
               looperRunner.X0(new e5.s0_2(host, playlistChanged, mediaItemsChanged, sequenceNumber, 0));
            }
            break;
         }
         // Same as the default branch, but replaces s, keeps t and tags the posted task with 1
         // instead of 0.
         case 1: {
            final int sequenceNumber = this.seq;
            final var list = (List) this.payload;
            int d = e5.t1_2.d;
            if (host.O0()) {
               v2_2 oldMediaItemList = host.u;
               v2_2 oldPlaylist = host.v;
               host.s = k7.u0_2.s(list);
               v2_2 newMediaItemList = e5.h1_2.u1(host.I, host.z, host.w, host.t, list);
               host.u = newMediaItemList;
               v2_2 newPlaylist = e5.h1_2.t1(host.I, host.z, host.w, newMediaItemList, list);
               host.v = newPlaylist;

               boolean mediaItemsChanged = !host.u.equals(oldMediaItemList);
               boolean playlistChanged = !host.v.equals(oldPlaylist);
               looperRunner.X0(new e5.s0_2(host, playlistChanged, mediaItemsChanged, sequenceNumber, 1));
            }
            break;
         }
         case 2: {
            final PendingIntent pendingIntent = (PendingIntent) this.payload;
            int d = e5.t1_2.d;
            // Objects.equals treats two nulls as equal, so passing the current intent again, null
            // included, posts nothing.
            if (host.O0() && !Objects.equals(host.r, pendingIntent)) {
               host.r = pendingIntent;
               looperRunner.X0(new j3.s_2(host, 23, pendingIntent));
            }
            break;
         }
         case 3: {
            final q4_2 sessionError = (q4_2) this.payload;
            int d = e5.t1_2.d;
            if (host.O0()) {
               looperRunner.X0(new j3.s_2(host, 20, sessionError));
            }
            break;
         }
      }
   }

   @Override
   public final void c(e5.g2_2 browserCallback, int i) {
      browserCallback.l((a3.t1_2) this.payload);
   }

   @Override
   public final void invoke(Object obj) {
      i3.t1_2 state = (i3.t1_2) this.payload;
      ((a3.h1_2) obj).onTimelineChanged(state.a, this.seq);
   }

   /**
    * The two constructors differ only in argument order; both take kind last.
    */
   public SessionTask(int i, Object obj, int kind) {
      this.kind = kind;
      this.seq = i;
      this.payload = obj;
   }

   public SessionTask(Object obj, int i, int kind) {
      this.kind = kind;
      this.payload = obj;
      this.seq = i;
   }
}
