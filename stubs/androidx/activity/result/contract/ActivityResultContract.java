// Stand-in for androidx.activity (Maven puts no AAR on a class path): the contract of an
// activity request, here only its result that is known at once.
package androidx.activity.result.contract;

public abstract class ActivityResultContract<I, O> {
    /** A result known at once, without starting an activity. */
    public static final class SynchronousResult<T> {
        private final T value;

        public SynchronousResult(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }
}
