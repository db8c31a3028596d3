package com.prirovik.http.util;

import com.google.a.j;
import com.google.a.k;
import com.google.a.l;
import com.google.a.q;
import com.google.a.r;
import com.google.a.s;

import d.d.a.f;

import java.lang.reflect.Type;

/**
 * Gson serializer and deserializer for d.d.a.b_2, written out as its toString text.
 */
public class ValueJsonAdapter implements k, s<d.d.a.b_2> {

    @Override
    public Object b(l json, Type typeOfT, j context) {
        return parse(json, typeOfT, context);
    }

    public l a(d.d.a.b_2 src, Type typeOfSrc, r context) {
        return new q(src.toString());
    }

    /**
     * Reads the element as a string and passes it through d.d.a.b_2.a and f.a.
     */
    public d.d.a.b_2 parse(l json, Type typeOfT, j context) {
        return d.d.a.b_2.a(json.b()).a(f.a());
    }
}
