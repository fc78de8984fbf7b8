/*
 * Binder implementation that answers getRandomInt from the Random owned by the DaemonService it
 * was created with.
 */
package com.valneria.apm.service;

class MonitorServiceImpl extends IMonitorService.MonitorStub {
    final DaemonService daemonService;

    MonitorServiceImpl(DaemonService daemonService) {
        this.daemonService = daemonService;
    }

    @Override
    public int getRandomInt() {
        return daemonService.random.nextInt();
    }

    @Override
    public void reportMetrics(int type, long extId, boolean success, float value, double cost, String extInfo) {

    }

}
