// Stand-in for the Egret native runtime SDK: the callback type for messages the game sends to native code.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
