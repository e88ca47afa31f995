/*
 * Keeps one lazily created instance behind a synchronized getInstance. isInitialized reports
 * whether that instance exists yet, without creating it.
 */
package com.lanlenix.mvpnms.controller;

public class LazySingleton {
    private static LazySingleton instance;

    private LazySingleton() {
    }

    public static synchronized LazySingleton getInstance() {
        if (instance == null) {
            instance = new LazySingleton();
        }
        return instance;
    }

    public synchronized void start() {
    }

    public synchronized void stop() {
    }

    public static boolean isInitialized() {
	return instance != null; 
    }
}
