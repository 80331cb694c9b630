/*
 * Helpers for turning parsed JSON objects into domain objects through Convertable, plus a helper
 * that makes image paths absolute. The array form converts each element, drops nulls, and builds a
 * typed array from the first survivor's runtime class.
 */
package no.ixsalio.osl.map.logic.json;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

class ConvertUtils {
    public static <T, P extends Convertable<T>> T convert(P pojo) throws ParseException {
        return (pojo == null ? null : pojo.convert());
    }

    /**
     * Null elements and null conversions are dropped: [a, null] gives a one-element array. An
     * all-null or empty input returns null, not an empty array, because toArray has no element
     * class to use.
     */
    public static <T, P extends Convertable<T>> T[] convert(P[] pojos) throws ParseException {
        T[] result = null;
        if (pojos != null) {
            List<T> rlist = new ArrayList<T>(pojos.length);
            for (P p : pojos) {
                T r = convert(p);
                if (r != null) {
                    rlist.add(r);
                }
            }
            result = toArray(rlist);
        }
        return result;
    }

    public static String fixImgUrl(String url, String base) {
        return (
                url == null || url.startsWith("http://") || url.startsWith("https://")
            ) ? url : base + url;
    }

    private static <T> T[] toArray(List<T> list) {
        T[] result = null;
        Class<?> valueClass = null;
        if (list != null && !list.isEmpty()) {
            valueClass = list.get(0).getClass();
        }
        if (valueClass != null) {
            @SuppressWarnings("unchecked")
            T[] a = (T[]) Array.newInstance(valueClass, list.size());
            result = list.toArray(a);
        }
        return result;
    }
}
