// Stands in for the easyhttp library's typed callback: the body is parsed by Gson into the subclass's type argument.
package com.km.easyhttp.callback;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class JsonResponseCallback<T> extends ResponseCallback<T> {

    private static final Gson GSON = new Gson();

    @Override
    public Object convert(String body) throws Exception {
        return GSON.fromJson(body, responseType());
    }

    /** The T of the nearest subclass that names it, e.g. Foo for new JsonResponseCallback<Foo>() {}. */
    private Type responseType() {
        Class<?> c = getClass();
        while (c != null && c != JsonResponseCallback.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType
                    && ((ParameterizedType) sup).getRawType() == JsonResponseCallback.class) {
                return ((ParameterizedType) sup).getActualTypeArguments()[0];
            }
            c = c.getSuperclass();
        }
        throw new IllegalStateException(getClass().getName() + " does not name the type to parse");
    }
}
