// Stands in for the easyhttp library's client configuration (base URL and cache folder).
package com.km.easyhttp.config;

public class HttpConfig {

    private final String baseUrl;
    private final String cacheDir;

    private HttpConfig(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.cacheDir = builder.cacheDir;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public static class Builder {
        private String baseUrl;
        private String cacheDir;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder cacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
