package com.valneria.apm.apm;

/** Global on/off switch of the device monitors; on by default. */
public final class MonitorSwitch {
    private static final MonitorSwitch INSTANCE = new MonitorSwitch();

    private volatile boolean enabled = true;

    public static MonitorSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
