package util;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import async.Resumable;
import async.ResumableImpl;

import kotlin.Unit;

/**
 * Resumes the continuation with Unit on every start event this observer receives.
 */
public final class ResumeOnStart implements DefaultLifecycleObserver {

  public final Resumable continuation;

  public ResumeOnStart(ResumableImpl continuation) {
    this.continuation = continuation;
  }

  @Override
  public final void onStart(LifecycleOwner owner) {
    continuation.resumeWith(Unit.INSTANCE);
  }
}
