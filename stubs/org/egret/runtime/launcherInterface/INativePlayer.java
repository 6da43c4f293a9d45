/*
 * Stand-in for the Egret native runtime's player interface: only the callback type of a native
 * interface that the game's script calls by name.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
