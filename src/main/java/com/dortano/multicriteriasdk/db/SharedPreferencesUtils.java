/*
 * Static wrapper over one private SharedPreferences file, storing single values, whole maps and
 * lists encoded as JSON arrays. sharedPreferencesHelper caches the preferences object and one
 * shared Editor in static fields on first use. Every method that takes a Context calls it first.
 * putListData and getListData take no Context and use the cached fields directly, so a
 * Context-taking method must have run earlier or they throw NullPointerException. Scalar writes
 * use apply, which is asynchronous, while putListData uses commit and returns its result.
 */
package com.dortano.multicriteriasdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SharedPreferencesUtils {

    public static final String FILE_NAME = "shared_data_file";
    public static final String MC_ACCOUNT = "mc_account";
    public static final String MC_USERINFO = "mc_user_info";
    public static final String IP_ADDRESS = "ip_address";
    public static final String DEVICE_INFO = "device_info";

    /**
     * Set from the first Context passed in; contexts passed later are ignored.
     */
    private static SharedPreferences sharedPreferences = null;
    private static SharedPreferences.Editor editor = null;

    /**
     * Safe to call repeatedly. After the first call it only recreates the editor if it is null.
     */
    public static void sharedPreferencesHelper(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(FILE_NAME,
                    Context.MODE_PRIVATE);
            editor = sharedPreferences.edit();
        } else {
            if (editor == null) {
                editor = sharedPreferences.edit();
            }
        }
    }

    /**
     * Dispatches on the runtime type of the value, and any other type is stored through toString.
     * For example, a Double 3.5 is saved as the string "3.5" and reads back as a string. A null
     * value throws NullPointerException at toString.
     */
    public static void put(String key, Object object, Context context) {
        sharedPreferencesHelper(context);
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * Null values are skipped rather than removing their keys. All entries go out in the single
     * apply at the end.
     */
    public static void putMap(Map<String, Object> maps, Context context) {
        sharedPreferencesHelper(context);
        for (Map.Entry<String, Object> entry : maps.entrySet()) {
            String key = entry.getKey();
            Object object = entry.getValue();
            if (object == null){
                continue;
            }
            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else {
                editor.putString(key, object.toString());
            }
        }
        editor.apply();
    }

    /**
     * The default's type selects the getter, so it must match the stored type. Reading an int key
     * with a String default makes SharedPreferences throw ClassCastException. A null or
     * unsupported default falls back to getString with a null default.
     */
    public static Object get(String key, Object defaultObj, Context context) {
        sharedPreferencesHelper(context);
        if (defaultObj instanceof String) {
            return sharedPreferences.getString(key, (String) defaultObj);
        } else if (defaultObj instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultObj);
        } else if (defaultObj instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultObj);
        } else if (defaultObj instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultObj);
        } else if (defaultObj instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultObj);
        } else {
            return sharedPreferences.getString(key, null);
        }
    }

    public static void remove(String key, Context context) {
        sharedPreferencesHelper(context);
        editor.remove(key);
        editor.apply();
    }

    public static void clear(Context context) {
        sharedPreferencesHelper(context);
        // Removes every key in the shared file, not only the keys named in this class.
        editor.clear();
        editor.apply();
    }

    public static boolean contains(String key, Context context) {
        sharedPreferencesHelper(context);
        return sharedPreferences.contains(key);
    }

    public static Map<String, ?> getAll(Context context) {
        sharedPreferencesHelper(context);
        return sharedPreferences.getAll();
    }

    /**
     * A null or empty list removes the key and returns true at once.
     */
    public static <T> boolean putListData(String key, List<T> dataList) {
        if(dataList == null || dataList.size() == 0) {
            editor.remove(key);
            editor.apply();
            return true;
        }

        // Only the first element decides the branch. A null first element throws here, outside the
        // try. In a mixed list such as [1, "a"] the String cast throws, the exception is caught,
        // and the key is left unchanged.
        String className = dataList.get(0).getClass().getSimpleName();//先拿到每个list的第一个数据来判断他是属于哪个包装类，因为集合里都是同一类型的数据了
        JsonArray array = new JsonArray();

        try {
            switch (className) {
                case "Boolean":
                    for (int i = 0 ; i < dataList.size() ; i++) {
                        array.add((Boolean) dataList.get(i));
                    }
                    break;

                case "Long":
                    for (int i = 0 ; i < dataList.size() ; i++) {
                        array.add((Long) dataList.get(i));
                    }
                    break;

                case "Float":
                    for (int i = 0 ; i < dataList.size() ; i++) {
                        array.add((Float) dataList.get(i));
                    }
                    break;
                case "String":
                    for (int i = 0 ; i < dataList.size() ; i++) {
                        array.add((String) dataList.get(i));
                    }
                    break;
                case "Integer":
                    for (int i = 0 ; i < dataList.size() ; i++) {
                        array.add((Integer) dataList.get(i));
                    }
                    break;
                // Types not listed, such as Double or custom classes, are turned into trees by
                // Gson. The stored value is always a JSON array string, for example ["a","b"] or
                // [1,2].
                default:
                    Gson gson =new Gson();
                    for (int i = 0 ; i < dataList.size() ; i++) {
                        JsonElement jsonElement = gson.toJsonTree(dataList.get(i));
                        array.add(jsonElement);
                    }
                    break;
            }

            editor.putString(key, array.toString()); //最后将array.toString存入Sp中

        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit writes synchronously and returns whether the write succeeded. It still runs after
        // a caught exception.
        return editor.commit();
    }

    /**
     * cls must match how the elements were written. For example, [1,2] read with Integer.class
     * gives a list of 1 and 2. A missing key gives an empty list, and text that is not a JSON
     * array throws.
     */
    public static <T> List<T> getListData(String key, Class<T> cls) {
        List<T> datalist=new ArrayList<T>();
        String strJson = sharedPreferences.getString(key, "");
        if (!strJson.equals("") && strJson.length()>0) {
            JsonArray array = new JsonParser().parse(strJson).getAsJsonArray();//通过JsonParser类将json变成过一个JsonArray对象
            Gson gson = new Gson();
            for (JsonElement element : array) {   //通过遍历得到里面的每个内容

                datalist.add(gson.fromJson(element,cls));
            }
        }
        return datalist;
    }
}
