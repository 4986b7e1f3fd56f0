// Stand-in for androidx's LifecycleRegistry (Maven puts no AAR on a class path): keeps an owner's
// state and hands each lifecycle event to the DefaultLifecycleObserver and LifecycleEventObserver
// observers; one added later first gets the events up to the current state.
package androidx.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        observers.add(observer);
        for (Event event : new Event[] {Event.ON_CREATE, Event.ON_START, Event.ON_RESUME}) {
            if (!state.isAtLeast(event.getTargetState())) break;
            dispatch(observer, event);
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    /**
     * Hands each observer only this event, even when the state stays the same; androidx skips an
     * unchanged state and walks observers through every step between, so ON_DESTROY after
     * ON_RESUME also brings ON_PAUSE and ON_STOP there.
     */
    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        for (LifecycleObserver observer : observers) dispatch(observer, event);
    }

    private void dispatch(LifecycleObserver observer, Event event) {
        if (observer instanceof DefaultLifecycleObserver) {
            DefaultLifecycleObserver callbacks = (DefaultLifecycleObserver) observer;
            switch (event) {
                case ON_CREATE -> callbacks.onCreate(owner);
                case ON_START -> callbacks.onStart(owner);
                case ON_RESUME -> callbacks.onResume(owner);
                case ON_PAUSE -> callbacks.onPause(owner);
                case ON_STOP -> callbacks.onStop(owner);
                case ON_DESTROY -> callbacks.onDestroy(owner);
                default -> { }
            }
        }
        if (observer instanceof LifecycleEventObserver) {
            ((LifecycleEventObserver) observer).onStateChanged(owner, event);
        }
    }
}
