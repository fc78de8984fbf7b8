package com.yh.sdk.intl.interfaze;

/**
 * 可执行初始化的组件实现该接口；
 */
public interface Initializable {

    /**
     * 执行初始化；
     */
    void init();

}
