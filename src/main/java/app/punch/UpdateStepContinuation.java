package app.punch;

import continuation.SuspendFrame;
import coroutine.Completion;

/**
 * Resume frame for EmployeeBindRepository.bindEmployee.
 */
public final class UpdateStepContinuation extends SuspendFrame {
  public EmployeeBindRepository helper;
  public Object result;
  public int flags;
  public final EmployeeBindRepository owner;

  public UpdateStepContinuation(EmployeeBindRepository employeeBindRepository, Completion completion) {
    super(completion);
    this.owner = employeeBindRepository;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    // Stores the resumed value and sets the top bit of flags. It then re-enters bindEmployee with
    // this same frame and a null first argument.
    this.result = obj;
    this.flags |= Integer.MIN_VALUE;
    return this.owner.bindEmployee(null, this);
  }
}
