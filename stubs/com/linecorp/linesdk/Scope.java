// Stand-in for the LINE SDK's Scope: a permission a LINE login asks for.
package com.linecorp.linesdk;

public class Scope {

    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");

    private final String mCode;

    private Scope(String code) {
        mCode = code;
    }

    @Override
    public String toString() {
        return mCode;
    }
}
