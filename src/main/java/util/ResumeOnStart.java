/*
 * Lifecycle observer that resumes a suspended coroutine with Unit when its owner reaches the
 * started state. This lets the caller suspend until the lifecycle starts.
 */
package util;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

import kotlin.Unit;

public final class ResumeOnStart implements DefaultLifecycleObserver {

  public final CancellableContinuation continuation;

  public ResumeOnStart(CancellableContinuationImpl continuation) {
    this.continuation = continuation;
  }

  @Override
  public final void onStart(LifecycleOwner owner) {
    continuation.resumeWith(Unit.INSTANCE);
  }
}
