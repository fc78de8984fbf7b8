// Stand-in for the LINE SDK's LineAuthenticationParams (built with a Builder): the scopes asked for.
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

/**
 * Keeps only scopes; toString prints them, as [profile, openid], or null.
 */
public class LineAuthenticationParams {

    private final List<Scope> mScopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        mScopes = scopes;
    }

    @Override
    public String toString() {
        return String.valueOf(mScopes);
    }

    public static class Builder {
        private List<Scope> mScopes;

        public Builder scopes(List<Scope> scopes) {
            mScopes = scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(mScopes);
        }
    }
}
