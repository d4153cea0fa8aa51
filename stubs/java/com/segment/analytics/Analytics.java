// Stand-in for Segment Analytics (an outside analytics service no run may reach): sends nothing.
package com.segment.analytics;

import android.content.Context;

public class Analytics {
    private static Analytics singleton;

    public static synchronized void setSingletonInstance(Analytics analytics) {
        singleton = analytics;
    }

    public static class Builder {
        public Builder(Context context, String writeKey) {
        }

        public Builder trackApplicationLifecycleEvents() {
            return this;
        }

        public Builder recordScreenViews() {
            return this;
        }

        public Analytics build() {
            return new Analytics();
        }
    }
}
