/*
 * Holds an app's start settings as final values, copied from a Builder when build() runs; each
 * getter returns its copied field. Changing a Builder afterwards doesn't reach a config already
 * built, and one Builder can build several configs in turn.
 */
package com.dralatec.traceback;

/**
 * The app's settings for the SDK's start, made with a {@link Builder}.
 */
public final class DralatecConfig {
    private final String userId;
    /**
     * Records whether setUserId was called at all, so a null user id passed on purpose can be told
     * apart from no call.
     */
    private final boolean userIdSet;
    private final boolean testMode;
    private final boolean collectAdvertisingId;
    private final boolean validateVersions;
    private final boolean sendAttributionData;

    private DralatecConfig(Builder builder) {
        this.userId = builder.userId;
        this.userIdSet = builder.userIdSet;
        this.testMode = builder.testMode;
        this.collectAdvertisingId = builder.collectAdvertisingId;
        this.validateVersions = builder.validateVersions;
        this.sendAttributionData = builder.sendAttributionData;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isUserIdSet() {
        return userIdSet;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isCollectAdvertisingId() {
        return collectAdvertisingId;
    }

    public boolean shouldValidateVersions() {
        return validateVersions;
    }

    public boolean shouldSendAttributionData() {
        return sendAttributionData;
    }

    public static final class Builder {
        private String userId;
        private boolean userIdSet;
        private boolean testMode;
        /**
         * Advertising-id collection and attribution data start as true, while testMode and
         * validateVersions start as false until a setter changes them.
         */
        private boolean collectAdvertisingId = true;
        private boolean validateVersions;
        private boolean sendAttributionData = true;

        /**
         * Marks the id as set whatever the argument is, null included.
         */
        public Builder setUserId(String userId) {
            this.userId = userId;
            this.userIdSet = true;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setCollectAdvertisingId(boolean collectAdvertisingId) {
            this.collectAdvertisingId = collectAdvertisingId;
            return this;
        }

        public Builder setValidateVersions(boolean validateVersions) {
            this.validateVersions = validateVersions;
            return this;
        }

        public Builder setSendAttributionData(boolean sendAttributionData) {
            this.sendAttributionData = sendAttributionData;
            return this;
        }

        /**
         * Copies the builder's current values. An untouched Builder yields userId null, userIdSet
         * false, testMode false, collectAdvertisingId true, validateVersions false and
         * sendAttributionData true.
         */
        public DralatecConfig build() {
            return new DralatecConfig(this);
        }
    }
}
