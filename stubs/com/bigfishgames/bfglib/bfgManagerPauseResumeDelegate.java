/* Stand-in for the publisher's SDK: only what StartActivity calls. */
package com.bigfishgames.bfglib;

public interface bfgManagerPauseResumeDelegate {
    void bfgManagerShouldPauseGame();

    void bfgManagerShouldResumeGame();
}
