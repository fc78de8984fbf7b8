package com.valneria.apm.cloudcontrol;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Cloud-control strategy: the names of the features the cloud has switched on. */
public class APMCCStrategy {
    private final Set<String> enabledFeatures;

    public APMCCStrategy(String... enabledFeatures) {
        this.enabledFeatures = new HashSet<>(Arrays.asList(enabledFeatures));
    }

    public boolean isFeatureEnabled(String feature) {
        return enabledFeatures.contains(feature);
    }
}
