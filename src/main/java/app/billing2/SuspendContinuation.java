/*
 * Continuation state for the suspending BillingManager.queryWithRetrySuspend. On resume it stores
 * the result, sets the sign bit of resultFlags, and re-enters that function with null arguments
 * and this object as the continuation.
 */
package app.billing2;

import app.billing.BillingManager;

public final class SuspendContinuation extends c4.c_2 {

  public final BillingManager owner;
  public BillingManager pendingOwner;
  public Object result;
  public int resultFlags;

  public SuspendContinuation(BillingManager owner, c4.c_2 continuation) {
    super(continuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // marks the continuation as resumed
    this.resultFlags |= Integer.MIN_VALUE;
    return BillingManager.queryWithRetrySuspend(this.owner, null, null, this);
  }
}
