package com.trello.rxlifecycle.components.support;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.OutsideLifecycleException;
import com.trello.rxlifecycle.RxLifecycle;

import rx.subjects.BehaviorSubject;

/**
 * Stand-in for RxLifecycle's support-library activity, which is served only for the old support
 * library: the same over androidx AppCompatActivity, handing the binding on to the served core.
 * A stream bound in one lifecycle event ends at the event that matches it.
 */
public abstract class RxAppCompatActivity extends AppCompatActivity {

    private enum Event { CREATE, START, RESUME, PAUSE, STOP, DESTROY }

    private final BehaviorSubject<Event> lifecycle = BehaviorSubject.create();

    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bind(lifecycle, event -> {
            switch (event) {
                case CREATE: return Event.DESTROY;
                case START: return Event.STOP;
                case RESUME: return Event.PAUSE;
                case PAUSE: return Event.STOP;
                case STOP: return Event.DESTROY;
                default: throw new OutsideLifecycleException("Cannot bind to Activity lifecycle after destroy.");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.onNext(Event.CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.onNext(Event.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.onNext(Event.RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.onNext(Event.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.onNext(Event.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.onNext(Event.DESTROY);
        super.onDestroy();
    }
}
