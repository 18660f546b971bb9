/*
 * Resumable state for a suspending call on EmployeeBindRepository. When resumed, it stores the
 * delivered result, marks flags and calls owner.isBound again, passing itself as the continuation.
 */
package app.punch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class DownloadStepContinuation extends ContinuationImpl {
  public EmployeeBindRepository helper;
  public Object result;
  public int flags;
  public final EmployeeBindRepository owner;

  public DownloadStepContinuation(EmployeeBindRepository employeeBindRepository, Continuation completion) {
    super(completion);
    this.owner = employeeBindRepository;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // ORing in Integer.MIN_VALUE sets only the sign bit and keeps the lower bits of flags
    // unchanged.
    this.flags |= Integer.MIN_VALUE;
    return this.owner.isBound(this);
  }
}
