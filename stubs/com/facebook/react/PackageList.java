// Stand-in for React Native's autolinking-generated PackageList: lists the packages of the
// linked libraries, here the SDK's own YHReactPackage.
package com.facebook.react;

import com.yh.sdk.rn.core.YHReactPackage;
import java.util.ArrayList;
import java.util.Arrays;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        return new ArrayList<>(Arrays.<ReactPackage>asList(new YHReactPackage()));
    }
}
