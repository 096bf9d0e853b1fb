package com.talmeren.lib.core;

/**
 * A part of the game that the launcher creates from the manifest's plugin list.
 */
public interface IPlugin {
    void setId(String id);

    void initialize();
}
