// Stand-in for Firebase's FirebaseOptions (not served on the registries here): the six values that
// name a Firebase project.
package com.google.firebase;

public final class FirebaseOptions {

    final String apiKey;
    final String applicationId;
    final String databaseUrl;
    final String gcmSenderId;
    final String projectId;
    final String storageBucket;

    private FirebaseOptions(Builder b) {
        this.apiKey = b.apiKey;
        this.applicationId = b.applicationId;
        this.databaseUrl = b.databaseUrl;
        this.gcmSenderId = b.gcmSenderId;
        this.projectId = b.projectId;
        this.storageBucket = b.storageBucket;
    }

    public static final class Builder {
        private String apiKey;
        private String applicationId;
        private String databaseUrl;
        private String gcmSenderId;
        private String projectId;
        private String storageBucket;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        /**
         * Unlike Firebase's builder, which refuses to build without an application ID, this
         * build() accepts any value, including missing or empty ones.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
