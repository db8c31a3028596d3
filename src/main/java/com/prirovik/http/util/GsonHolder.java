package com.prirovik.http.util;

import com.google.a.f;
import com.google.a.g;

public class GsonHolder {

    /**
     * Single shared Gson instance with ValueJsonAdapter registered for d.d.a.b_2.
     */
    private static f gson = new g().a(d.d.a.b_2.class, new ValueJsonAdapter()).a();

    public static f getGson() {
        return gson;
    }
}
