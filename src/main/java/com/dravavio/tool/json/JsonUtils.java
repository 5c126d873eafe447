/*
 * Static JSON helpers that forward every call to one shared JsonEngine. That engine is created
 * lazily as a Gson-backed engine unless setEngine installed another. The Gson engine wraps a plain
 * element type in a runtime ParameterizedType so Gson can read generic collections; for example,
 * Foo.class becomes List<Foo> or Map<String, Foo>.
 */
package com.dravavio.tool.json;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * Shared by all the static methods; it stays null until the first getEngine or setEngine call.
     */
    private static JsonEngine engine = null;

    public static <T> List<T> fromJsonList(String json, final Type type) throws RuntimeException {
        return getEngine().fromJsonList(json, type);
    }

    public static <T> T fromJson2(String json, final Type type) throws RuntimeException {
        return getEngine().fromJson3(json, type);
    }


    /**
     * Creates the Gson engine on first use; after setEngine(null), the next call creates a fresh
     * one.
     */
    public static JsonEngine getEngine() {
        if (engine == null) {
            engine = new GsonEngine();
        }
        return engine;
    }

    /**
     * Reads a JSON object into a Map with String keys and values of the given type.
     */
    public static Map<String, Object> fromJsonMap(String json, final Type type) {
        return getEngine().fromJsonMap(json, type);
    }

    /**
     * Every later static call goes through the engine set here.
     */
    public static void setEngine(JsonEngine engine) {
        JsonUtils.engine = engine;
    }

    public static String toJson2(Object value) {
        return getEngine().toJson3(value);
    }


    public static class GsonEngine extends JsonEngine {

        /**
         * Private, so only code inside JsonUtils, such as getEngine, can create instances.
         */
        private GsonEngine() {

        }

        @Override
        public <T> T fromJson3(String json, Type type) throws RuntimeException {
            // A new Gson is built on each call, so no Gson instance is shared between calls.
            return new Gson().fromJson(json, type);
        }

        @Override
        public <T> List<T> fromJsonList(String json, final Type type) throws RuntimeException {
            // Describes List<type> at runtime; for example, type String.class gives List<String>.
            // The owner is null because List is a top-level type.
            ParameterizedType listType = new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    return new Type[]{type};
                }

                @Override
                public Type getRawType() {
                    return List.class;
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }
            };
            return new Gson().fromJson(json, listType);
        }

        @Override
        public Map<String, Object> fromJsonMap(String json, final Type type) {
            ParameterizedType mapType = new ParameterizedType() {
                @Override
                public Type[] getActualTypeArguments() {
                    // The key type is fixed to String to match the Map<String, Object> return;
                    // values are read as the given type.
                    return new Type[]{String.class, type};
                }

                @Override
                public Type getRawType() {
                    return Map.class;
                }

                @Override
                public Type getOwnerType() {
                    return null;
                }
            };
            return new Gson().fromJson(json, mapType);
        }


        @Override
        public String toJson3(Object value) {
            return new Gson().toJson(value);
        }
    }

    public static abstract class JsonEngine {
        public abstract <T> T fromJson3(String json, Type type) throws RuntimeException;

        public abstract <T> List<T> fromJsonList(String json, Type type) throws RuntimeException;

        public abstract Map<String, Object> fromJsonMap(String json, Type type);

        public abstract String toJson3(Object value);

    }


}
