package com.yh.sdk.common.permission;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * @param permissions the granted permissions
     * @param all         whether every requested permission was granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the denied permissions
     * @param never       whether the user chose not to be asked again
     */
    void onDenied(List<String> permissions, boolean never);
}
