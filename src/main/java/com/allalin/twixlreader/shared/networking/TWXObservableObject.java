package com.allalin.twixlreader.shared.networking;

import java.util.Observable;

/**
 * Broadcasts download notifications to the screens observing them. updateValue is called from
 * worker threads, so observers move to the main thread themselves.
 */
public class TWXObservableObject extends Observable {

    private static final TWXObservableObject instance = new TWXObservableObject();

    public static TWXObservableObject getInstance() {
        return instance;
    }

    public synchronized void updateValue(Object value) {
        setChanged();
        notifyObservers(value);
    }

}
