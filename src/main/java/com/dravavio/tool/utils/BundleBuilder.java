package com.dravavio.tool.utils;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Chained building of a Bundle: BundleBuilder.create().putString(k, v).build().
 */
public final class BundleBuilder {

    private BundleBuilder() {
    }

    public static Builder create() {
        return new Builder();
    }

    public static Builder newBuilder() {
        return create();
    }

    public static final class Builder {
        private final Bundle bundle = new Bundle();

        public Builder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            bundle.putBoolean(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public Builder putStringArray(String key, String[] value) {
            bundle.putStringArray(key, value);
            return this;
        }

        public Builder putStringArrayList(String key, ArrayList<String> value) {
            bundle.putStringArrayList(key, value);
            return this;
        }

        public Builder putSerializable(String key, Serializable value) {
            bundle.putSerializable(key, value);
            return this;
        }

        public Builder putAll(Bundle other) {
            bundle.putAll(other);
            return this;
        }

        public Bundle build() {
            return bundle;
        }
    }
}
