/*
 * Holds the latest battery readings in one process-wide instance, and each setter overwrites one
 * reading.
 */
package com.valneria.apm.apm;

/** Latest battery readings, written by the battery broadcast and BatteryHelper. */
public final class BatteryStats {
    private static final BatteryStats INSTANCE = new BatteryStats();

    /**
     * volatile so a write from one thread is seen by readers on other threads. The four values are
     * not updated together as a group.
     */
    private volatile int chargeState, voltage, temperature, currentNow;

    public static BatteryStats getInstance() {
        return INSTANCE;
    }

    public void setChargeState(int chargeState) {
        this.chargeState = chargeState;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setCurrentNow(int currentNow) {
        this.currentNow = currentNow;
    }
}
