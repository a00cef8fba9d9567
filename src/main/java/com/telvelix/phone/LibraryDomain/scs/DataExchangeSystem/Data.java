/*
 * Wraps a JSONObject plus a side table of plain objects that never enters the JSON. Static helpers
 * turn JSON arrays into typed lists, and collections or key/value lists into JSON. The instance
 * methods run those helpers on the wrapped object, so each put changes that JSONObject in place.
 * Most failures are printed and skipped rather than thrown.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {
    private JSONObject myJson;
    /**
     * Entries here are not written to the JSON and do not affect equals or hashCode. Hashtable
     * rejects null keys and values, so setObject with either throws NullPointerException.
     */
    private Hashtable<String, Object> myObjects = new Hashtable<String, Object>();

    public Data() {
        myJson = new JSONObject();
    }

    /**
     * Stores the caller's object without copying, so later puts show up in the caller's
     * JSONObject.
     */
    public Data(JSONObject json) {
        myJson = json;
    }

    /**
     * A missing key or a non-array value gives an empty list, but an element that cannot be read
     * as the requested type throws JSONException. For example, {"ids":[3,5]} with Integer.class
     * and "ids" gives [3, 5].
     */
    public static <T> List<T> getTypedArray(Class<T> tClass, JSONObject json, String arrName) throws JSONException {
        JSONArray arr;
        try {
            arr = json.getJSONArray(arrName);
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<T>();
        }

        int size = arr.length();
        ArrayList<T> list = new ArrayList<T>(size);

        if (String.class.equals(tClass)) {
            for (int i = 0; i < size; i++) {
                list.add((T) arr.getString(i));
            }
        } else if (Integer.class.equals(tClass)) {
            for (int i = 0; i < size; i++) {
                list.add((T) (Integer) arr.getInt(i));
            }
        } else if (Double.class.equals(tClass)) {
            for (int i = 0; i < size; i++) {
                list.add((T) (Double) arr.getDouble(i));
            }
        } else if (JSONObject.class.equals(tClass)) {
            for (int i = 0; i < size; i++) {
                list.add((T) (Object) arr.getJSONObject(i));
            }
        } else if (Boolean.class.equals(tClass)) {
            for (int i = 0; i < size; i++) {
                list.add((T) (Boolean) arr.getBoolean(i));
            }
        } else if (Long.class.equals(tClass)) {
            for (int i = 0; i < size; i++) {
                list.add((T) (Long) arr.getLong(i));
            }
        } else {
            // Other classes get the raw element through an unchecked cast, so a wrong type
            // surfaces as ClassCastException only where the caller uses the element.
            for (int i = 0; i < size; i++) {
                list.add((T) arr.get(i));
            }
        }

        return list;
    }

    /**
     * Branches on the exact runtime class, so a null element throws NullPointerException here.
     */
    public static <_ElEMENT_> void jsonArrayPut(JSONArray arr, _ElEMENT_ next) {
        if (next.getClass().equals(String.class)) {
            arr.put((String) next);
        } else if (next.getClass().equals(Integer.class)) {
            arr.put((Integer) next);
        } else if (next.getClass().equals(Long.class)) {
            arr.put((Long) next);
        } else if (next.getClass().equals(Float.class)) {
            arr.put((Float) next);
        } else if (next.getClass().equals(Double.class)) {
            arr.put((Double) next);
        } else {
            arr.put(next);
        }
    }

    // values alternate between key and value
    public static JSONObject jsonPuts(JSONObject json, Object... values) {
        // Each key is turned into a string with toString. A null value or an unpaired last key
        // throws inside the loop; the catch prints it and stops, and the pairs already written
        // stay. For example, jsonPuts(json, "a", 1, "b", "x") sets a to 1 and b to "x".
        try {

            for (int i = 0; i < values.length; i += 2) {
                String key = values[i].toString();
                Object value = values[i + 1];

                // Only String, Integer, Long, Float, Double, BigDecimal, Boolean, JSONObject and
                // JSONArray are written. Other types are skipped silently.
                if (value.getClass().equals(String.class)) {
                    json.put(key, (String) value);
                } else if (value.getClass().equals(Integer.class)) {
                    json.put(key, (Integer) value);
                } else if (value.getClass().equals(Long.class)) {
                    json.put(key, (Long) value);
                } else if (value.getClass().equals(Float.class)) {
                    json.put(key, (Float) value);
                } else if (value.getClass().equals(Double.class)) {
                    json.put(key, (Double) value);
                } else if (value.getClass().equals(BigDecimal.class)) {
                    BigDecimal bDec = ((BigDecimal) value);
                    // Digits beyond double precision are rounded away.
                    double num = bDec.doubleValue();
                    json.put(key, num);
                } else if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
                    json.put(key, value);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }


    public static <_ELEMENTS_> JSONArray processCollection(Collection<_ELEMENTS_> c) {
        return processCollection(c, new InOut<_ELEMENTS_, _ELEMENTS_>() {
            @Override
            public _ELEMENTS_ call(_ELEMENTS_ elementsNIn) {
                return elementsNIn;
            }
        });
    }

    /**
     * Walks the collection in iterator order, maps each element through the callback and appends
     * the result. For example, [1, 2] with a callback returning x * 10 gives [10, 20]. Exceptions,
     * including a null callback result, propagate to the caller.
     */
    public static <_ELEMENTS_, _OUT_> JSONArray processCollection(Collection<_ELEMENTS_> c, InOut<_ELEMENTS_, _OUT_> callback) {
        Iterator<_ELEMENTS_> iterator = c.iterator();

        JSONArray arr = new JSONArray();

        while (iterator.hasNext()) {
            _ELEMENTS_ next = iterator.next();

            _OUT_ value = callback.call(next);
            jsonArrayPut(arr, value);
        }

        return arr;
    }

    /**
     * Stores the array under key, replacing any earlier value, and returns it. Any exception is
     * printed and gives null, and obj is unchanged if building the array failed.
     */
    public static <_ELEMENTS_, _OUT_> JSONArray processCollection(JSONObject obj, String key, Collection<_ELEMENTS_> c, InOut<_ELEMENTS_, _OUT_> callback) {
        try {
            JSONArray arr = processCollection(c, callback);
            obj.put(key, arr);

            return arr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Arguments come in pairs of target key then source key, so ("name", "user_name") copies
     * json's user_name string into result's name. An odd count returns an empty object, and a
     * missing source key throws JSONException.
     */
    public static JSONObject transferAsStrings(JSONObject json, String... values) throws JSONException {
        JSONObject result = new JSONObject();

        if (values.length % 2 == 0) {
            for (int i = 0; i < values.length; i += 2) {
                String value = json.getString(values[i + 1]);
                result.put(values[i], value);
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Data)) {
            return false;
        }

        // Compares JSONObject references, since JSONObject does not override equals. Two
        // equal-looking Data objects are usually unequal; hashCode follows the JSONObject to match.
        return ((Data) obj).getJson().equals(getJson());
    }

    @Override
    public int hashCode() {
        return getJson() == null ? 0 : getJson().hashCode();
    }

    /**
     * Reads array arr, whose elements must all be JSONObjects, and takes field key from each,
     * using defaultVal where the field is missing. For example, {"items":[{"id":4},{}]} with
     * Integer.class, "items", "id" and 0 gives [4, 0]. A null default for Integer, Long, Double or
     * Boolean throws on unboxing at the first element. JSONObject ignores the default, and any
     * other class leaves the list empty.
     */
    public <T> List<T> genArrayFromJsons(Class<T> tClass, String arr, String key, T defaultVal) throws Exception {
        List<T> result = null;

        try {
            JSONArray array = getJson().getJSONArray(arr);

            result = new ArrayList<T>(array.length());

            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                if (tClass.equals(String.class)) {
                    result.add((T) obj.optString(key, (String) defaultVal));
                } else if (tClass.equals(Integer.class)) {
                    result.add((T) (Integer) obj.optInt(key, (Integer) defaultVal));
                } else if (tClass.equals(Long.class)) {
                    result.add((T) (Long) obj.optLong(key, (Long) defaultVal));
                } else if (tClass.equals(Double.class)) {
                    result.add((T) (Double) obj.optDouble(key, (Double) defaultVal));
                } else if (tClass.equals(Boolean.class)) {
                    result.add((T) (Boolean) obj.optBoolean(key, (Boolean) defaultVal));
                } else if (tClass.equals(JSONObject.class)) {
                    result.add((T) obj.optJSONObject(key));
                }
            }
        } catch (Exception e) {
            throw e;
        }

        return result;
    }

    /**
     * Returns null after printing when the key is missing, is not an array, or holds a non-object
     * element. Callers that iterate the result, such as visit, then throw NullPointerException.
     */
    public List<JSONObject> getArray(String arr) {
        try {
            JSONArray _arr = getJson().getJSONArray(arr);
            List<JSONObject> list = new ArrayList<JSONObject>(_arr.length());

            for (int i = 0; i < _arr.length(); i++) {
                list.add(_arr.getJSONObject(i));
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public JSONObject getJson() {
        return myJson;
    }

    public Object getObject(String key) {
        return myObjects.get(key);
    }

    public <T> List<T> getTypedArray(Class<T> tClass, String arrName) throws JSONException {
        return getTypedArray(tClass, getJson(), arrName);
    }

    /**
     * An exception from the put is printed and ignored, and this is returned for chaining.
     */
    public <T> Data put(String s, T value) {
        try {
            myJson.put(s, value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public <_ELEMENTS_> Data putCollection(String key, Collection<_ELEMENTS_> collection) {
        processCollection(getJson(), key, collection, new InOut<_ELEMENTS_, _ELEMENTS_>() {
            @Override
            public _ELEMENTS_ call(_ELEMENTS_ elementsNIn) {
                return elementsNIn;
            }
        });

        return this;
    }

    public <_ELEMENTS_, _OUT_> Data putCollection(String key, Collection<_ELEMENTS_> collection, InOut<_ELEMENTS_, _OUT_> callback) {
        processCollection(getJson(), key, collection, callback);

        return this;
    }

    /**
     * Wraps the varargs array as a list and stores its elements unchanged under key.
     */
    public <_ELEMENTS_, _OUT_> Data putCollection(String key, _ELEMENTS_... collection) {
        return putCollection(key, Arrays.asList(collection));
    }


    public Data puts(Object... values) {
        jsonPuts(getJson(), values);

        return this;
    }

    /**
     * Removes from the side table only, so a JSON field with the same name stays.
     */
    public void remove(String key) {
        myObjects.remove(key);
    }

    public void setObject(String key, Object value) {
        myObjects.put(key, value);
    }

    /**
     * Passes each object with its zero-based position; nothing is called for an empty array.
     */
    public void visit(String arrName, Each<JSONObject> each) {
        Iterator<JSONObject> iterator = getArray(arrName).iterator();

        int i = 0;
        while (iterator.hasNext()) {
            JSONObject object = iterator.next();
            each.each(object, i++);
        }
    }
}
