/*
 * Function2 reference to j_2.createSegment; invoke unboxes the id to a long and returns a new
 * SemaphoreSegment built from it and the previous segment, with 0 as its third argument.
 */
package app.sync;

import A4.j_2;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;

import kotlinx.coroutines.sync.SemaphoreSegment;

public final class CreateSegmentFunction extends FunctionReferenceImpl implements Function2 {
    public static final CreateSegmentFunction CREATE_SEGMENT = new CreateSegmentFunction(2, j_2.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public CreateSegmentFunction(int i, Class cls, String str, String str2, int i2) {
        super(i, cls, str, str2, i2);
    }

    @Override
    public final Object invoke(Object id, Object previous) {
        // id must be a Number and previous a SemaphoreSegment or null; any other types throw
        // ClassCastException.
        long j = ((Number) id).longValue();
        SemaphoreSegment semaphoreSegment = (SemaphoreSegment) previous;
        // reading the static field initializes the owner class
        int i = j_2.a;
        return new SemaphoreSegment(j, semaphoreSegment, 0);
    }
}
