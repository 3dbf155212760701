/*
 * Contract for anti-cheat adapters: register subscribes to events, getName labels the source.
 */
package com.elmeza.acmanager.adapters;

public interface ACHook {
    void register();
    String getName();
}
