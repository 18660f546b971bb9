package app.punch;

import continuation.SuspendFrame;
import coroutine.Completion;

public final class FinishStepContinuation extends SuspendFrame {
  public EmployeeBindRepository helper;
  public Object result;
  public int flags;
  public final EmployeeBindRepository owner;

  public FinishStepContinuation(EmployeeBindRepository employeeBindRepository, Completion completion) {
    super(completion);
    this.owner = employeeBindRepository;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    this.flags |= Integer.MIN_VALUE;
    return this.owner.unbindEmployee(this);
  }
}
