// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.utils.model;

public class Scene {
    private final String name;

    public Scene(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Scene{name=" + name + "}";
    }
}
