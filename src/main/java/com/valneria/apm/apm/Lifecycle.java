package com.valneria.apm.apm;

/** Lifecycle of a monitor: forwarding paused and resumed, then torn down. */
public interface Lifecycle {
    void pause();

    void resume();

    void onDestroy();
}
