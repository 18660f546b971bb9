/*
 * Resumable state for a suspending call on EmployeeBindRepository. When resumed, it stores the
 * result, marks flags and re-enters owner.bindEmployee, passing null as the first argument and
 * itself as the continuation.
 */
package app.punch;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class UpdateStepContinuation extends ContinuationImpl {
  public EmployeeBindRepository helper;
  public Object result;
  public int flags;
  public final EmployeeBindRepository owner;

  public UpdateStepContinuation(EmployeeBindRepository employeeBindRepository, Continuation completion) {
    super(completion);
    this.owner = employeeBindRepository;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // ORing in Integer.MIN_VALUE sets only the sign bit and keeps the lower bits of flags
    // unchanged.
    this.flags |= Integer.MIN_VALUE;
    return this.owner.bindEmployee(null, this);
  }
}
