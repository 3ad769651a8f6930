/*
 * Static helpers shared across the app: configuration strings read lazily from string resources
 * and cached, converters that move rows between SQLite cursors, org.json and fastjson objects,
 * maps, ContentValues and bean objects, and Android UI and device utilities such as dialogs,
 * network checks, bitmap scaling, unit conversion and device identifiers. The bean converters
 * build getter or setter names from each declared field name, and the setter-based ones pass
 * string values through changeClassType so they match the setter's parameter type. Cached fields
 * such as module and secretekey are filled on the first call that passes a Context and are then
 * kept for the life of the process.
 */
package com.drarerel.ecsh.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.drarerel.ecsh.R;
import com.drarerel.ecsh.adapter.AsyncImageLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Common {
    
    /**
     * Log tag for many of the logging calls here; some calls use a literal tag instead.
     */
    public static final String TAG = "ecshdata";
    
    public static final String DB_NAME = "business.db3";
    
    /**
     * Raw pixel count with no density conversion, subtracted from the screen height by
     * setListViewHeight.
     */
    public static final int TOP_MENU_BAR_HEIGHT = 60;
    
    /**
     * Also a raw pixel count subtracted by setListViewHeight, together with TOP_MENU_BAR_HEIGHT
     * and the status bar height.
     */
    public static final int BOTTOM_MENU_BAR_HEIGHT = 90;
    
    // 首页滚动广告
    public static final int INDEX_BANNER_HEIGHT = 275;
    
    /**
     * Status bar heights that getStatusBarHeight(int) returns by density bucket: low, medium, and
     * the high value for every other density.
     */
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    
    public static String PUBLISH = "ok";
    
    // 模块
    public static String module = null;
    
    /**
     * Null until getAppName first fills it from resources.
     */
    public static String appname = null;
    
    /**
     * Null until getSecretekey fills it; after that the value sits in a public static field for
     * the rest of the process.
     */
    public static String secretekey = null;
    
    public static String appkey = null;
    
    public static String ukey = null;
    
    /**
     * Base API address returned by both getHostName and getAccessUrl.
     */
    private static String hostname = "http://server.example/Api/";
    
    /**
     * Returned by getHostNameIP; it holds the same address as hostname.
     */
    private static String hostname_ip = "http://server.example/Api/";
    
    /**
     * Prefix that getImagePath places in front of the module name.
     */
    private static String image_folder = "";
    
    private static String public_folder = "http://server.example/Public/ecsh/Uploads/";
    
    /**
     * Reads R.string.mymodule only when the cached value is null or whitespace-only, and keeps it
     * in the static field. Setting module to null or blank makes the next call read the resource
     * again.
     */
    public static String getModule(Context context) {
        if (module == null || module.trim().length() == 0) {
            module = context.getResources().getString(R.string.mymodule);
        }
        return module;
    }
    
    /**
     * Same lazy caching as getModule, reading R.string.app_name instead.
     */
    public static String getAppName(Context context) {
        if (appname == null || appname.trim().length() == 0) {
            appname = context.getResources().getString(R.string.app_name);
        }
        return appname;
    }
    
    public static String getUkey(Context context) {
        return "";
    }
    
    /**
     * Same lazy caching, reading R.string.secretekey.
     */
    public static String getSecretekey(Context context) {
        if (secretekey == null || secretekey.trim().length() == 0) {
            secretekey = context.getResources().getString(R.string.secretekey);
        }
        return secretekey;
    }
    
    public static String getAppkey(Context context) {
        return "";
    }
    
    public static String getHostName(){
        return hostname;
    }
    
    public static String getHostNameIP(){
        return hostname_ip;
    }
    
    public static String getLoginEncryptKey(){
        return "";
    }
    
    /**
     * Name of the SharedPreferences file; getOpenUDID reads its stored id from this file.
     */
    public static String getSharedPreferencesFile(){
        return "config";
    }

    // 接口地址
    public static String getAccessUrl() {
        // Returns the same base address as getHostName.
        return hostname;
    }
    
    // 图片存储目录
    public static String getImagePath(Context context) {
        // Joins image_folder, the module name and a trailing slash; with module "shop" the result
        // ends in "shop/". getModule may read resources on its first call, so the context must be
        // usable.
        return image_folder + getModule(context) + "/";
    }

    // 系统当前时间戳
    public static long getSystemTime() {
        // Unix time in whole seconds, truncated by integer division (12345 ms gives 12);
        // TimeStampDate and convertListsValue work in the same unit.
        return System.currentTimeMillis() / 1000;
    }
    
    /**
     * Walks the cursor from its current position to the end and builds one map per row, reading
     * every value as a string. An empty cursor gives an empty list. The cursor is not closed here
     * and is left past its last row.
     */
    public static List<Map<String, Object>> convertCursorToList(Cursor cursor, String[] arg) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            // When arg is null it is filled from the cursor's column names on the first row, and
            // that array is reused for every later row.
            if (arg == null) {
                arg = cursor.getColumnNames();
            }
            for (int i = 0; i < arg.length; i++) {
                map.put(arg[i], cursor.getString(cursor.getColumnIndex(arg[i])));
            }
            list.add(map);
        }
        return list;
    }
    
    /**
     * Takes the column names from the declared fields of t, so the bean's field names must match
     * the cursor's columns. getDeclaredFields includes private and static fields too. When t is
     * null or declares no fields, arg stays null and the row loop falls back to the cursor's own
     * column names.
     */
    public static List<Map<String, Object>> convertCursorToList(Cursor cursor, Class t) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Field[] field = null;
        String[] arg = null;
        if (t != null) {
            field = t.getDeclaredFields();
            if (field != null && field.length > 0) {
                arg = new String[field.length];
            }
            for (int i = 0; i < field.length; i++) {
                arg[i] = field[i].getName();
            }
        }
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (arg == null) {
                arg = cursor.getColumnNames();
            }
            for (int i = 0; i < arg.length; i++) {
                map.put(arg[i], cursor.getString(cursor.getColumnIndex(arg[i])));
            }
            list.add(map);
        }
        return list;
    }
    
    /**
     * For each name in arg that equals a declared field of ob's class, calls the public
     * no-argument getter named get plus the capitalised name (field price gives getPrice) and
     * stores its toString() result. Names with no matching field are skipped without a log. A
     * missing getter or a null return is logged and skips only that key.
     */
    public static ContentValues BeanToContentValue(Object ob, String[] arg) {
        ContentValues values = new ContentValues();
        Class<?> classType = ob.getClass();
        classType.getConstructors();
        Field[] field = classType.getDeclaredFields();
        // 遍历参数
        for (int j, i = 0; i < arg.length; i++) {
            // 验证每个参数的正确
            for (j = 0; j < field.length; j++) {
                if (arg[i].equals(field[j].getName())) {
                    try {
                        // 变量名称
                        String fieldName = field[j].getName();
                        String firstLetter = fieldName.substring(0, 1);
                        String upperFirstLetter = firstLetter.toUpperCase();
                        // 获取函数名称
                        String getterName = "get" + upperFirstLetter + fieldName.substring(1);
                        // getMethod finds only public methods, including inherited ones; a boolean
                        // field still needs a getX method here, because isX is not looked up.
                        Method method = classType.getMethod(getterName, null);
                        // The getter is invoked once for this log line and again for the stored
                        // value, so it must give the same result on both calls.
                        Log.i(TAG, "key:" + arg[i] + ",val:" + method.invoke(ob, null).toString());
                        values.put(arg[i], method.invoke(ob, null).toString());
                    } catch (Exception e) {
                        Log.i(TAG, "error:" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }
        return values;
    }
    
    /**
     * 转换时间戳为具体标准时间
     */
    public static String TimeStampDate(String timestamp, String format) {
        // Treats timestamp as seconds, multiplies it to milliseconds and formats it with the
        // device's default locale and time zone; a null format means yyyy-MM-dd. For example,
        // "86400" formats to the day after the epoch in UTC. Any failure, such as a null, a
        // non-numeric string or a bad pattern, returns the input unchanged.
        String dateString = null;
        try {
            if (format == null)
                format = "yyyy-MM-dd";
            // parseLong accepts only an optional sign and digits, so "12.5" or " 12" goes to the
            // catch and comes back unchanged.
            Long temp = Long.parseLong(timestamp) * 1000;
            dateString = new SimpleDateFormat(format).format(new Date(temp));
            return dateString;
        } catch (Exception e) {
            return timestamp;
        }
    }
    
    /**
     * 获取列表中的时间戳值
     */
    public static List<Map<String, Object>> convertTimeStampByList(List<Map<String, Object>> list, String[] arg,
            String format) {
        // Formats the listed keys in place in the caller's maps and returns a new list that holds
        // the same map objects. Every map must hold a non-null value for every key in arg, because
        // a null value throws on toString and is not caught.
        List<Map<String, Object>> temp = null;
        if (list == null) {
            return null;
        } else {
            String tempString = null;
            temp = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> mm = list.get(i);
                for (int j = 0; j < arg.length; j++) {
                    tempString = TimeStampDate(mm.get(arg[j]).toString(), format);
                    mm.remove(arg[j]);
                    mm.put(arg[j], tempString);
                }
                temp.add(mm);
            }
        }
        return temp;
    }

    /**
     * 将List (Map) 转换成 list(ContentValues)
     **/
    public static List ListToContentValues(List<Map<String, String>> list, String[] arg) {
        // Builds one ContentValues per map, in input order, holding the keys in arg as strings. A
        // missing or null value throws inside the try, so only that key is left out.
        List result = new ArrayList();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            Map<String, ?> map = list.get(i);
            ContentValues values = new ContentValues();
            for (int j = 0; j < arg.length; j++) {
                try {
                    values.put(arg[j], map.get(arg[j]).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            result.add(values);
        }
        return result;
    }
    
    /**
     * Copies only the keys in arg whose values are non-null, as strings. Null or absent keys are
     * logged and left out rather than stored as SQL NULL.
     */
    public static ContentValues MapToContentValues(Map<String, ?> map, String[] arg) {
        ContentValues values = new ContentValues();
        // 遍历参数
        for (int j = 0; j < arg.length; j++) {
            try {
                if (map.get(arg[j]) != null) {
                    arg[j].equals("id");
                    values.put(arg[j], map.get(arg[j]).toString());
                } else {
                    Log.i("ecsh", "为空：" + arg[j]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }
    
    /**
     * Copies every entry with toString(), turning null values into empty strings, and then empties
     * the input map.
     */
    public static Map<String, String> MapToMap(Map<String, Object> map) {
        Map<String, String> values = new HashMap<String, String>();
        Set<String> set_key = map.keySet();
        for (String key : set_key) {
            if (map.get(key) != null) {
                values.put(key, map.get(key).toString());
            } else {
                values.put(key, "");
            }
        }
        // Clearing comes after the copy, so the caller's map is empty afterwards and the returned
        // map is the only one that still holds the entries.
        map.clear();
        return values;
    }
    
    /**
     * 提取类数据成员输出
     */
    public static String[] getFields(Class classType) {
        // Returns the declared field names in reflection order, which the JVM does not fix. A null
        // class goes to the catch and gives a null result.
        String[] str = null;
        try {
            Field[] field = classType.getDeclaredFields();
            str = new String[field.length];
            for (int i = 0; i < field.length; i++) {
                str[i] = field[i].getName();
            }
        } catch (Exception e) {
            str = null;
        }
        return str;
    }
    
    /**
     * Flattens one JSON object. A JSONArray value becomes a list of maps: when arg is given, each
     * element is filtered to those keys, otherwise the element is copied whole. Every other value
     * is stored as a string. Any exception, such as an array that holds non-object elements, stops
     * the loop and adds data=null and count=0 to the entries already collected.
     */
    public static Map<String, Object> JSONObjectToMap(JSONObject jsonObj, String[] arg) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            Iterator<?> it = jsonObj.keys();
            while (it.hasNext()) {
                String k = it.next().toString();
                // The class must match exactly, so only JSONArray values take the list path; a
                // nested JSONObject falls through to getString.
                if (jsonObj.get(k).getClass().equals(JSONArray.class)) {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    JSONArray array = jsonObj.getJSONArray(k);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        Map<String, Object> map = new HashMap<String, Object>();
                        if (arg != null) {
                            for (int j = 0; j < arg.length; j++) {
                                if (obj.has(arg[j])) {
                                    // Filtered values are strings trimmed of surrounding
                                    // whitespace, while the unfiltered branch keeps each value's
                                    // raw JSON type.
                                    map.put(arg[j], obj.getString(arg[j]).trim());
                                } else {
                                    Log.i(TAG, "has not obj:" + arg[j]);
                                }
                            }
                        } else {
                            Iterator<String> keys = obj.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object value = obj.get(key);
                                map.put(key, value);
                            }
                        }
                        list.add(map);
                    }
                    result.put(k, list);
                    Log.i("ecsh", "JSONArray：" + k + " " + jsonObj.getString(k));
                } else {
                    result.put(k, jsonObj.getString(k));
                }
            }
        } catch (Exception e) {
            // These marker keys are added alongside any entries that were put into the map before
            // the failure.
            result.put("data", null);
            result.put("count", 0);
            e.printStackTrace();
            Log.i(TAG, "error:" + e.toString());
        }
        return result;
    }
    
    /**
     * Same conversion as JSONObjectToMap, for a fastjson object. A top-level key whose value is
     * null maps to an empty string. Inside arrays, the arg filter tests get(...) != null, so keys
     * that are present with a null value are skipped and logged.
     */
    public static Map<String, Object> FastjsonObjectToMap(com.alibaba.fastjson.JSONObject jsonObj, String[] arg) {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            
            Iterator<String> it = jsonObj.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();
                if (jsonObj.get(k) == null) {
                    result.put(k, "");
                } else {
                    // Exact class check against fastjson's JSONArray; any other value, including a
                    // nested object, is stored through getString.
                    if (jsonObj.get(k).getClass().equals(com.alibaba.fastjson.JSONArray.class)) {
                        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                        com.alibaba.fastjson.JSONArray array = jsonObj.getJSONArray(k);
                        int length = array.size();
                        for (int i = 0; i < length; i++) {
                            com.alibaba.fastjson.JSONObject obj = array.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            if (arg != null) {
                                for (int j = 0; j < arg.length; j++) {
                                    if (obj.get(arg[j]) != null) {
                                        map.put(arg[j], obj.getString(arg[j]).trim());
                                    } else {
                                        Log.i(TAG, "has not obj:" + arg[j]);
                                    }
                                }
                            } else {
                                Iterator<String> keys = obj.keySet().iterator();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Object value = obj.get(key);
                                    map.put(key, value);
                                }
                            }
                            list.add(map);
                        }
                        result.put(k, list);
                        Log.i("ecsh", "JSONArray：" + k + " " + jsonObj.getString(k));
                    } else {
                        result.put(k, jsonObj.getString(k));
                    }
                }
            }
        } catch (Exception e) {
            result.put("data", null);
            result.put("count", 0);
            e.printStackTrace();
            Log.i(TAG, "error:" + e.toString());
        }
        return result;
    }

    /**
     * JSONObject转换MAP根据域名匹配值<br/>
     * jsonObj 数据结果<br/>
     * arg 数据域名列表<br/>
     */
    public static Map<String, Object> FastjsonObjectToMapByField(com.alibaba.fastjson.JSONObject jsonObj, String[] arg) {
        // Copies only the listed keys that have non-null values, as strings, and does not expand
        // nested arrays or objects. A null arg throws into the catch and returns an empty map.
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            for (int i = 0; i < arg.length; i++) {
                if(jsonObj.get(arg[i]) != null){
                    result.put(arg[i], jsonObj.getString(arg[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "error:" + e.toString());
        }
        return result;
    }
    
    /**
     * Removes every character that is not an ASCII digit 0-9, so "a8.5b" becomes "85" and any
     * decimal point is lost. A null str throws.
     */
    public static String CutOutDiscount(String str) {
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(str);
        return m.replaceAll("");
    }
    
    /**
     * Handles each element the same way as the array branch of JSONObjectToMap. On failure it
     * keeps the maps built so far, drops the rest and adds no marker keys.
     */
    public static List<Map<String, Object>> JSONArrayToList(JSONArray array, String[] arg) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();
                if (arg != null) {
                    for (int j = 0; j < arg.length; j++) {
                        if (obj.has(arg[j])) {
                            map.put(arg[j], obj.getString(arg[j]).trim());
                        } else {
                            Log.i(TAG, "has not obj:" + arg[j]);
                        }
                    }
                } else {
                    Iterator<String> keys = obj.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Object value = obj.get(key);
                        map.put(key, value);
                    }
                }
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "error:" + e.toString());
        }
        return list;
    }
    
    /**
     * 将JSONObject对象转换为指定的对象
     */
    public static Object JSONObjectToBean(JSONObject jo, Class classType) {
        // Calls each public constructor in turn with no arguments, so the class needs a public
        // no-argument constructor. For every JSON key that matches a declared field, it calls set
        // plus the capitalised name with the field's type. The object returned is the one from the
        // last constructor. If a constructor or setter throws, the loop stops and the partly
        // filled object, or null, is returned.
        Object ob = null;
        Constructor<?>[] cons = classType.getConstructors();
        Field[] field = classType.getDeclaredFields();
        try {
            // 生成指定对象
            for (int j = 0; j < cons.length; j++) {
                ob = cons[j].newInstance(null);
                // 赋值
                for (int i = 0; i < field.length; i++) {
                    // 变量名称
                    String fieldName = field[i].getName();
                    if (jo.has(fieldName)) {
                        // 变量名赋值
                        String value = jo.getString(fieldName);
                        String firstLetter = fieldName.substring(0, 1);
                        String upperFirstLetter = firstLetter.toUpperCase();
                        // 设置函数名称
                        String setterName = "set" + upperFirstLetter + fieldName.substring(1);
                        // 调用含有两个参数的set方法
                        Method method = classType.getMethod(setterName, field[i].getType());
                        // changeClassType receives Class.toString() of the field type, such as
                        // "class java.lang.Integer" or "int", and parses the string value to
                        // match.
                        method.invoke(ob, changeClassType(value, field[i].getType().toString()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ob;
    }
    
    /**
     * 将JSONArray转换为对象
     */
    public static List<Object> JSONArrayToBean(JSONArray array, Class classType) {
        // Creates one object per array element with the first entry of getConstructors(), whose
        // order reflection does not fix, so the class should have a single public no-argument
        // constructor. Any failure in an element, such as an unparseable number, stops the
        // conversion and returns only the objects completed before it.
        List<Object> list = new ArrayList<Object>();
        Constructor<?>[] cons = classType.getConstructors();
        Field[] field = classType.getDeclaredFields();
        try {
            // 遍历JSONArray
            for (int j = 0; j < array.length(); j++) {
                // 生成指定对象
                Object ob = cons[0].newInstance(null);
                JSONObject jo = array.getJSONObject(j);
                // 赋值
                for (int i = 0; i < field.length; i++) {
                    // 变量名称
                    String fieldName = field[i].getName();
                    if (jo.has(fieldName)) {
                        // 变量名赋值
                        String value = jo.getString(fieldName);
                        String firstLetter = fieldName.substring(0, 1);
                        String upperFirstLetter = firstLetter.toUpperCase();
                        // 设置函数名称
                        String setterName = "set" + upperFirstLetter + fieldName.substring(1);
                        // 调用含有两个参数的set方法
                        Method method = classType.getMethod(setterName, field[i].getType());
                        method.invoke(ob, changeClassType(value, field[i].getType().toString()));
                    }
                }
                list.add(ob);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * 将List<Map<K,V>>转换为对象
     */
    public static List<?> ListToBean(List<Map<String, Object>> data, Class classType) {
        // Unlike JSONArrayToBean, each field assignment has its own catch. A missing setter or an
        // unparseable value skips only that field, and the object is still added. Only a failing
        // constructor or data access stops the list.
        List<Object> list = new ArrayList<Object>();
        Constructor<?>[] cons = classType.getConstructors();
        Field[] field = classType.getDeclaredFields();
        try {
            // 遍历数据列表
            for (int j = 0; j < data.size(); j++) {
                // 生成指定对象
                Object ob = cons[0].newInstance(null);
                Map<String, Object> map = data.get(j);
                // 赋值
                for (int i = 0; i < field.length; i++) {
                    // 变量名称
                    String fieldName = field[i].getName();
                    try {
                        // The value is taken from map.get(...).toString(), so a null or absent key
                        // leaves that field at its default.
                        if (map.get(fieldName) != null) {
                            // 变量名赋值
                            String value = map.get(fieldName).toString();
                            String firstLetter = fieldName.substring(0, 1);
                            String upperFirstLetter = firstLetter.toUpperCase();
                            // 设置函数名称
                            String setterName = "set" + upperFirstLetter + fieldName.substring(1);
                            // 调用含有两个参数的set方法
                            Method method = classType.getMethod(setterName, field[i].getType());
                            method.invoke(ob, changeClassType(value, field[i].getType().toString()));
                        }
                    } catch (Exception e) {
                    }
                }
                list.add(ob);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * 将Map<K,V>转换为对象
     */
    public static Object MapToBean(Map<String, Object> map, Class classType) {
        // Single-map form of ListToBean: fields that cannot be set are logged and skipped, and
        // null is returned when construction fails.
        List<Object> list = new ArrayList<Object>();
        Constructor<?>[] cons = classType.getConstructors();
        Field[] field = classType.getDeclaredFields();
        Object ob = null;
        try {
            // 生成指定对象
            ob = cons[0].newInstance(null);
            // 赋值
            for (int i = 0; i < field.length; i++) {
                // 变量名称
                String fieldName = field[i].getName();
                try {
                    if (map.get(fieldName) != null) {
                        // 变量名赋值
                        String value = map.get(fieldName).toString();
                        String firstLetter = fieldName.substring(0, 1);
                        String upperFirstLetter = firstLetter.toUpperCase();
                        // 设置函数名称
                        String setterName = "set" + upperFirstLetter + fieldName.substring(1);
                        // 调用含有两个参数的set方法
                        Method method = classType.getMethod(setterName, field[i].getType());
                        method.invoke(ob, changeClassType(value, field[i].getType().toString()));
                    }
                } catch (Exception e) {
                    Log.i("ecsh", fieldName + "字段不存在");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ob;
    }
    
    /**
     * 动态协调类型转换
     */
    private static Object changeClassType(String s, String classType) {
        // The match is on a substring of Class.toString(), such as "class java.lang.Integer", or on
        // a primitive type's name, such as "int". Other types get the String unchanged.
        // Unparseable numbers throw NumberFormatException to the caller.
        Object o = s;
        if (classType.indexOf("String") > -1) {
            String ss = s.toString();
            o = ss;
        } else if (classType.indexOf("Integer") > -1 || classType.equals("int")) {
            // parseInt rejects decimals, so "3.0" throws for an int field; the Long branch behaves
            // the same way.
            Integer ss = Integer.parseInt(s);
            o = ss;
        } else if (classType.indexOf("Long") > -1 || classType.equals("long")) {
            Long ss = Long.parseLong(s);
            o = ss;
        } else if (classType.indexOf("Double") > -1 || classType.equals("double")) {
            Double ss = Double.parseDouble(s);
            o = ss;
        } else if (classType.indexOf("Float") > -1 || classType.equals("float")) {
            Float ss = Float.parseFloat(s);
            o = ss;
        } else if (classType.indexOf("Boolean") > -1 || classType.equals("boolean")) {
            // parseBoolean gives true only for "true", ignoring case; "1" or "yes" become false.
            Boolean ss = Boolean.parseBoolean(s);
            o = ss;
        }
        return o;
    }

    /**
     * 获取列表中最大ID，或者最小ID
     * 
     * @param list
     *            数据表数据
     * @param key
     *            需要用户存在排序的数据域名称
     * @param order
     *            排序方式 desc 或则 asc
     */
    public static long getMaxId(List<Map<String, Object>> list, String key, String order) {
        // Does no comparison of its own: it reads the first map when order is "desc" and the last
        // map otherwise, so the list must already be sorted by key. For ids sorted ascending [3,
        // 7, 9] with order "asc", it returns 9. An empty list, a null order, or a missing or
        // non-numeric value throws.
        if (key == null || key.equals("")) {
            key = "id";
        }
        int position = 0;
        // Any order string other than exactly "desc", including "DESC", takes the last element.
        if (!order.equals("desc")) {
            position = list.size() - 1;
        }
        Map map = list.get(position);
        return Long.parseLong(map.get(key).toString());
    }
    
    /**
     * 获取图片的宽度
     */
    public static int getDrawableWidth(Resources res, int resources_id) {
        // Decodes the whole bitmap only to read its width, and the bitmap is not recycled here.
        // decodeResource applies density scaling, so the width is the scaled one.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resources_id);
        return bitmap.getWidth();
    }

    /**
     * 获取图片的高度
     */
    public static int getDrawableHeight(Resources res, int resources_id) {
        // Same full decode as getDrawableWidth, returning the height.
        Bitmap bitmap = BitmapFactory.decodeResource(res, resources_id);
        return bitmap.getHeight();
    }

    /**
     * Decodes a picture file at the largest power-of-two step that keeps its shorter side at
     * minSide or more, so a large photo is not decoded whole.
     */
    public static Bitmap decodeFile(String path, int minSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first pass fills only outWidth and outHeight and
        // returns no bitmap, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Example: a 4000x3000 photo with minSide 500 gives 3000/500 = 6, which the decoder rounds
        // down to the power of two 4, so it decodes at 1000x750. minSide must be positive. An
        // unreadable file reports -1 sizes, which gives a sample size of 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / minSide);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int getStatusBarHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return 0;
    }

    /**
     * Only the exact medium (160) and low (120) densities match; every other value, including tv,
     * xhigh and higher, gets the high constant.
     */
    public static int getStatusBarHeight(int densityDpi) {
        switch (densityDpi) {
        case DisplayMetrics.DENSITY_MEDIUM:
            return MEDIUM_DPI_STATUS_BAR_HEIGHT;
        case DisplayMetrics.DENSITY_LOW:
            return LOW_DPI_STATUS_BAR_HEIGHT;
        }
        return HIGH_DPI_STATUS_BAR_HEIGHT;
    }
    
    /**
     * 退出，收参为一个Actvit
     * 
     * @param activity
     */
    public static void exitDialog(final Activity activity) {
        // Uses R.string.exit as the message.
        exitDialog(activity, activity.getResources().getString(R.string.exit));
    }
    
    /**
     * 退出警告框，自定义显示信息
     * 
     * @param activity
     * @param tip
     */
    public static void exitDialog(final Activity activity, String tip) {
        // Confirming finishes the activity and then kills the whole process, so other components
        // in it end without their normal lifecycle callbacks. Cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(tip);
        builder.setTitle("温馨提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
    /**
     * 检测网络是否可用，并给出提示
     * 
     * @param context
     * @return
     */
    public static boolean networkChecking(Context context, boolean showToast) {
        // Returns false only when there is no active network or it reports itself unavailable; it
        // does not check that any server is reachable. It needs ACCESS_NETWORK_STATE, and showing
        // the toast needs a thread with a Looper.
        boolean netState = true;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivity.getActiveNetworkInfo();
        if (ni == null || !ni.isAvailable()) {
            if (showToast)
                Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
            netState = false;
        }
        return netState;
    }
    
    /***
     * 根据屏幕分辨率设置 列表高度
     * 
     * @param activity
     * @param listview
     * @return
     */
    public static ListView setListViewHeight(Activity activity, ListView listview) {
        // Sets the list height to the screen height minus the two fixed bar heights and the status
        // bar height, all in raw pixels; an 800 px screen gives 800 - 90 - 60 - s. The list view
        // must already have layout params.
        Display display = activity.getWindowManager().getDefaultDisplay();
        int h = display.getHeight(); // 获取屏幕高度
        ViewGroup.LayoutParams lp = listview.getLayoutParams();
        lp.height = h - BOTTOM_MENU_BAR_HEIGHT - TOP_MENU_BAR_HEIGHT - getStatusBarHeight(activity);
        Log.i(TAG, "height:" + lp.height);
        listview.setLayoutParams(lp);
        return listview;
    }
    
    /**
     * 将数据转为需要展示的数据集合
     * 
     * @param list
     *            数据域
     * @param format
     *            时间戳格式化
     */
    public static List<Map<String, Object>> convertListsValue(List<Map<String, Object>> list, String format) {
        // Changes each map in place and returns a new list of the same maps. A status of 0 or 1
        // becomes a label, and any other status becomes its string. validdate yields a
        // remainingtime entry, and createdate and validdate are then formatted with TimeStampDate.
        // Every map gets remainingtime, which stays empty when there is no validdate.
        List<Map<String, Object>> temp = null;
        if (list == null) {
            return null;
        } else {
            String tempString = null;
            temp = new ArrayList<Map<String, Object>>();
            String remainingtime = null;
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> mm = list.get(i);
                remainingtime = "";
                Set<String> set = mm.keySet();
                for (String s : set) {
                    // 单独处理status选项，为状态显示
                    // status//0:已使用 1:未使用
                    if (s.equals("status")) {
                        // status must hold an integer string; anything else throws, which is not
                        // caught and ends the whole conversion.
                        int status = Integer.parseInt(mm.get(s).toString());
                        Log.i(TAG, "status:" + status);
                        if (status == 0) {
                            tempString = "已使用";
                        } else if (status == 1) {
                            tempString = "未使用";
                        } else {
                            tempString = mm.get(s).toString();
                        }
                        mm.put(s, tempString);
                    }
                    // 获取剩余有效期
                    if (s.equals("validdate")) {
                        // validdate is still raw seconds here because it is formatted later in
                        // this same pass. A validdate 259200 seconds ahead gives 剩余[3]天, and
                        // 100000 seconds ahead gives 1, because integer division truncates.
                        if (Long.parseLong(mm.get(s).toString()) > getSystemTime()) {
                            remainingtime = "剩余[" + (Long.parseLong(mm.get(s).toString()) - getSystemTime()) / 86400 + "]天";
                        } else {
                            remainingtime = "已过期";
                        }
                    }
                    // A null value here is caught and left as it is, and bad timestamps come back
                    // unchanged from TimeStampDate.
                    if (s.equals("createdate") || s.equals("validdate")) {
                        try {
                            tempString = mm.get(s).toString();
                            tempString = TimeStampDate(tempString, format);
                            mm.put(s, tempString);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "finish");
                    }
                }
                mm.put("remainingtime", remainingtime);
                temp.add(mm);
            }
        }
        return temp;
    }
    
    /**
     * JSON字符串 转换为MAP
     */
    @SuppressWarnings("unchecked")
    public static Map stringToMap(String json) {
        // Returns an empty map for null or blank input. For valid JSON it returns the top-level
        // keys with their raw org.json values, without converting nested objects or arrays. It
        // returns null when parsing fails, so callers must handle both the empty case and the null
        // case.
        try {
            Map map = new HashMap();
            if (json == null || json.trim().equals("")) {
                return map;
            } else {
                JSONObject obj = new JSONObject(json);
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Log.i(TAG, "key:" + key);
                    Object value = obj.get(key);
                    Log.i(TAG, "value:" + value);
                    map.put(key, value);
                }
                return map;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "e:" + e.toString());
            try {
                return null;
            } catch (Exception ee) {

            }
        }
        return null;
    }
    
    /**
     * Returns null when external storage is not mounted. Otherwise it returns a File for the
     * storage root with mPath appended as it is.
     */
    public static File getsdCardPath(String mPath) {
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            File file = null;
            String path = Environment.getExternalStorageDirectory().toString();
            if (mPath != null) {
                // Plain concatenation, so mPath needs its own leading separator: "/app/img" gives
                // <root>/app/img.
                path += mPath;
            }
            try {
                file = new File(path);
                // The mkdirs result is not checked, so the returned File may still not exist.
                if (!file.exists()) {
                    file.mkdirs();
                }
            } catch (Exception e) {
                file = null;
            }
            return file;
        }
        return null;
    }
    
    /**
     * 根据DP设备获取合适的图片尺寸
     */
    public static String getImgSizeByDp(Activity activity) {
        String size = "";
        DisplayMetrics dm = new DisplayMetrics();
        // 取得窗口属性
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        return size;
    }
    
    /**
     * 图片预处理
     * 
     * @param context
     *            上下文
     * @param list
     *            包含图片的集合数据
     * @param tbInfo
     *            数组，参照 {@param list} 的key
     */
    public static void loaderImg(Context context, List<Map<String, Object>> list, String[] tbInfo) {
        // Starts one asynchronous load for every pair of suffix and row. tbInfo[0] names the map
        // key that holds the base, and each later entry is appended to it: with tbInfo {"url",
        // "!w320"} and a row url "a.jpg", the URL is "a.jpg!w320". A null tbInfo does nothing.
        if (tbInfo != null) {
            String url = null;
            if ("savename".equals(tbInfo[0])) {// 处理缓存需要本地连接生成
                for (int i = 1; i < tbInfo.length; i++) {
                    for (int j = 0; j < list.size(); j++) {
                        // On the savename path every row needs a non-null type, and rows whose
                        // type is not image are skipped.
                        if(!list.get(j).get("type").equals("image")){
                            Log.i("ecsh","type is: " + list.get(j).get("type"));
                            continue;
                        }
                        // The base value must be non-null in every row, because toString() on null
                        // throws and is not caught.
                        url = list.get(j).get(tbInfo[0]).toString() + tbInfo[i];
                        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(1, 1,
                                1L);
                        asyncImageLoader.loadDrawable(context,
                                url, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable,
                                            String imageUrl) {
                                        if (imageDrawable != null) {
                                            imageDrawable.getIntrinsicWidth();
                                        }
                                    }
                                });
                    }
                }
            } else {
                for (int i = 1; i < tbInfo.length; i++) {
                    for (int j = 0; j < list.size(); j++) {
                        url = list.get(j).get(tbInfo[0]).toString() + tbInfo[i];
                        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(1, 1,
                                1L);
                        asyncImageLoader.loadDrawable(context,
                                url, new AsyncImageLoader.ImageCallback() {
                                    public void imageLoaded(Drawable imageDrawable,
                                            String imageUrl) {
                                        if (imageDrawable != null
                                                && imageDrawable.getIntrinsicWidth() > 0) {
                                            Log.i("ecsh", "url is: " + imageUrl);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }
    
    /**
     * 根据手机的分辨率从 dp的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding; 15px at density 1.5 gives 10.
        return (int) (pxValue / scale + 0.5f);
    }
    
    /**
     * Returns an empty string if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        String versionName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {

        }
        return versionName;
    }
    
    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        // -1 is returned when the package lookup fails.
        int versionCode = -1;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {

        }
        return versionCode;
    }
    
    /**
     * 处理Bitmap大小
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int W) {
        // Scales to width W, keeping the aspect ratio with the height truncated, and recycles the
        // input, so the caller must not use the passed bitmap after a resize. If the width already
        // equals W, the same object is returned untouched. Example: 1000x750 with W 400 gives a
        // height of 300.
        int width = bitmap.getWidth();
        if (width == W)
            return bitmap;
        int height = bitmap.getHeight();
        // 计算缩放比例
        float temp = ((float) height) / ((float) width);
        int H = (int) ((float) W * temp);// 计算高度
        float scaleWidth = ((float) W) / width;
        float scaleHeight = ((float) H) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap destBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                matrix, true);
        bitmap.recycle();// 将不再需要的图片，及时recycle()
        return destBitmap;
    }
    
    /**
     * 获取设备的UUID号
     */
    public static String getUUID(Context context) {
        // Builds a UUID string from ANDROID_ID, the device id and the SIM serial through
        // String.hashCode. Concatenation with "" turns any null into the text "null", and the same
        // inputs always give the same id. Reading the telephony values needs READ_PHONE_STATE.
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = ""
                + android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
        // The ANDROID_ID hash fills the most significant 64 bits. The device id hash, shifted left
        // by 32 and OR-ed with the SIM serial hash, fills the least significant 64 bits.
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        Log.i("debug", "uuid=" + uniqueId);
        return uniqueId;
    }
    
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // Falls back to getOpenUDID when the telephony device id is null or empty.
        if (imei == null || imei.equals("")) imei = Common.getOpenUDID(context);
        return imei;
    }
    
    public static String getOpenUDID(Context context) {
        // Prefers an openudid value stored in the config preferences. When none is stored, it
        // computes getUUID on every call and does not write the result back.
        String openudid = context.getSharedPreferences(getSharedPreferencesFile(), Context.MODE_PRIVATE).getString("openudid", null);
        if (openudid == null) openudid = Common.getUUID(context);
        return openudid;
    }
    
    /**
     * 处理Bitmap大小，宽度超过480时缩放
     */
    public static Bitmap resizeBitmap480(Bitmap bitmap) {
        // Same scaling as resizeBitmap, but with a fixed width of 480 and applied only when the
        // bitmap is wider. Narrower or equal bitmaps come back unchanged, and a scaled one
        // replaces the recycled input.
        int width = bitmap.getWidth();
        int W = 480;
        Log.i("ecsh", "擦擦擦: " + width + " " + W);
        if (width > W) {
            int height = bitmap.getHeight();
            // 计算缩放比例
            float temp = ((float) height) / ((float) width);
            // Example: 1080x1920 gives 1920 / 1080 * 480 = 853.3, which truncates to a height of
            // 853.
            int H = (int) ((float) W * temp);// 计算高度
            float scaleWidth = ((float) W) / width;
            float scaleHeight = ((float) H) / height;
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // 得到新的图片
            Bitmap destBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
                    matrix, true);
            Log.i("ecsh", "擦擦擦: " + width + " " + height + " " + W + " " + H);
            bitmap.recycle();// 将不再需要的图片，及时recycle()
            return destBitmap;
        } else {
            return bitmap;
        }
    }
    
    /**
     * 根据网络情况加载不同尺寸图片
     */
    public static String getImgSize(String action, boolean isWifi) {
        // Picks a size suffix per screen action: wifi gets the larger suffix and other connections
        // the smaller one, except ArticleList, which is the same on both. For example, ("Ad",
        // false) gives "!w320". The maps are rebuilt on every call.
        Map<String, String> bigSize = new HashMap<String, String>();
        bigSize.put("ArticleList", "!128x128");
        bigSize.put("VideoList", "!w720");
        bigSize.put("Ad", "!w720");
        bigSize.put("FeedbackList", "!w720");
        bigSize.put("PhotoShow", "!w720");
        bigSize.put("ProductShow", "!w720");
        
        Map<String, String> smallSize = new HashMap<String, String>();
        smallSize.put("ArticleList", "!128x128");
        smallSize.put("Ad", "!w320");
        smallSize.put("VideoList", "!w320");
        smallSize.put("FeedbackList", "!w320");
        smallSize.put("PhotoShow", "!w320");
        smallSize.put("ProductShow", "!w320");
        String size = "";
        if(isWifi){
            size = bigSize.get(action);
        }else{
            size = smallSize.get(action);
        }
        // An action missing from the chosen map gives an empty suffix rather than null.
        if(size == null) {
            size = "";
        }
        return size;
    }
    
    // 确认后拨打电话
    public static void makeAPhoneCall(final String number, final Context context) {
        final String n = number;
        final Context mContext = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // A blank number shows only a toast, and a null number throws before any dialog is shown.
        // The builder is created with this context, so it must be able to show dialogs.
        if (number.trim().length() == 0) {
            Toast.makeText(mContext, "号码错误", Toast.LENGTH_SHORT).show();
            return;
        }
        builder.setTitle(R.string.tip);
        builder.setMessage(new StringBuilder().append(number).append("\r\n确定要拨打吗？")
                .toString());
        builder.setPositiveButton(R.string.Call,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The action string is the same as Intent.ACTION_CALL: it dials directly
                        // and needs the CALL_PHONE permission.
                        Intent phoneIntent = new Intent("android.intent.action.CALL",
                                Uri.parse("tel:" + n));
                        mContext.startActivity(phoneIntent);
                    }
                });
        // A null listener still closes the dialog when Cancel is pressed.
        builder.setNegativeButton(R.string.Cancel, null);
        builder.create().show();
    }

    /**
     * 获取状态栏高度
     */
    public static int getStateBarHeight(Context context) {
        // Looks up the platform's internal status_bar_height dimension id through reflection and
        // converts it to pixels for this context's resources. Any reflection or lookup failure
        // returns 0.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return 0;
    }
}
