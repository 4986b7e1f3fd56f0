// Stand-in for the androidx lifecycle observer that the compiled plugin code names f_2 (no
// androidx AAR is served): a, e and b are called when its owner resumes, pauses and is destroyed.
package androidx.lifecycle;

public interface f_2 extends DefaultLifecycleObserver {
    void a(LifecycleOwner owner);

    void e(LifecycleOwner owner);

    void b(LifecycleOwner owner);

    @Override
    default void onResume(LifecycleOwner owner) {
        a(owner);
    }

    @Override
    default void onPause(LifecycleOwner owner) {
        e(owner);
    }

    @Override
    default void onDestroy(LifecycleOwner owner) {
        b(owner);
    }
}
