/*
 * Base for the app's server requests. Subclasses start a request in request() through get or post,
 * and send adds the headers and parameters and runs it with a TokenCallback. The parsed answer
 * goes to onAnswer, and an error goes to onFailed. toBean, toList and value turn JSON data into
 * beans by reflection, matching JSON keys to field names across the class hierarchy.
 */
package com.dralaro.apis;

import com.dralaro.mycallback.TokenCallback;
import com.dralaro.utils.taskpool.NetTask;
import com.dralaro.values.ConfigFiles;
import com.dralaro.values.TokenStringInfo;
import com.dralaro.values.Values;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.RequestBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 请求类的基类
 * 读用 GET（查询参数），写用 POST 表单（有文件时 multipart），地址是 Values.HOST + 接口名；
 * 登录后的请求在 x-auth-token 头里带 token；
 * 服务器回答 {"code":0,"msg":"","total":N,"data":...}，在主线程交给 onAnswer
 */
public abstract class BaseAPI extends NetTask {
    /**
     * 回答头里的 x-auth-token（登录、验证码时有）
     */
    protected String answerToken;

    protected void get(String name, String token, Object... params) {
        send(OkHttpUtils.get(), name, token, params);
    }

    protected void post(String name, String token, Object... params) {
        send(OkHttpUtils.post(), name, token, params);
    }

    /**
     * @param params 键, 值, 键, 值...；值为 null 的不发，File 作为文件上传
     */
    private void send(RequestBuilder builder, String name, String token, Object[] params) {
        // Every request carries x-auth-token and User-Agent; callers without a session pass a null
        // token.
        builder.url(Values.HOST + name).addHeader("x-auth-token", token)
                .addHeader("User-Agent", ConfigFiles.getConfigFiles().getUSER_AGENT());
        // params is read in pairs, so it needs an even length and a String at each even index;
        // e.g. ("page", 2, "count", 10) adds page=2 and count=10.
        for (int i = 0; i < params.length; i += 2) {
            Object value = params[i + 1];
            if (value instanceof File) {
                builder.addFile((String) params[i], ((File) value).getName(), (File) value);
            } else if (value != null) {
                // Values other than files are sent as String.valueOf text, so an int id 15 becomes
                // "15".
                builder.addParams((String) params[i], String.valueOf(value));
            }
        }
        builder.build().execute(new TokenCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // finished() runs before the subclass callback in both branches, so it has already
                // run even if that callback throws.
                finished();
                onFailed("网络错误");
            }

            @Override
            public void onResponse(TokenStringInfo response, int id) {
                finished();
                // Stored before onAnswer so that a subclass can read the answer's token while
                // handling it.
                answerToken = response.getToken();
                try {
                    JSONObject json = new JSONObject(response.getResult());
                    // optInt and optString give 0 and "" for a missing key, so an answer without
                    // code counts as code 0; a missing data arrives as null.
                    onAnswer(json.optInt("code"), json.optString("msg"), json.optInt("total"), json.opt("data"));
                } catch (JSONException e) {
                    // Catches both unparsable text and a JSONException thrown from onAnswer, so
                    // either one reaches onFailed with the data-error message.
                    onFailed("数据错误");
                }
            }
        });
    }

    /**
     * 服务器的回答（主线程）
     */
    protected abstract void onAnswer(int code, String msg, int total, Object data) throws JSONException;

    /**
     * 网络或数据出错（主线程）
     */
    protected abstract void onFailed(String msg);

    /**
     * 按字段名把 JSON 填进 bean：基本类型、String、List<bean> 和嵌套 bean
     */
    public static <T> T toBean(JSONObject json, Class<T> clazz) throws JSONException {
        // A null object gives a null bean; this also covers nested beans built through value.
        if (json == null) {
            return null;
        }
        try {
            T bean = clazz.newInstance();
            // Walks from the class up to, but not including, Object, so inherited fields are
            // filled too.
            for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // isNull is true for missing keys and for JSON null alike, so such fields keep
                    // their constructor defaults.
                    if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(bean, value(json.get(field.getName()), field));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // Reflection failures, such as a class without an accessible no-argument constructor,
            // are rethrown as JSONException, so callers handle one kind of error.
            throw new JSONException(e.toString());
        }
    }

    public static <T> List<T> toList(JSONArray array, Class<T> clazz) throws JSONException {
        if (array == null) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.get(i);
            // String items use toString and all other items must be JSON objects; an empty array
            // gives an empty list, not null.
            list.add(clazz == String.class ? clazz.cast(item.toString())
                    : toBean((JSONObject) item, clazz));
        }
        return list;
    }

    private static Object value(Object json, Field field) throws JSONException {
        Class<?> type = field.getType();
        if (type == int.class) {
            // Numeric fields need a JSON number: 3.7 for an int field becomes 3, while a quoted
            // "3" fails the cast to Number.
            return ((Number) json).intValue();
        } else if (type == long.class) {
            return ((Number) json).longValue();
        } else if (type == double.class) {
            return ((Number) json).doubleValue();
        } else if (type == float.class) {
            return ((Number) json).floatValue();
        } else if (type == boolean.class) {
            return json;
        } else if (type == String.class) {
            // Any JSON value becomes its text; e.g. the number 12 gives "12".
            return json.toString();
        } else if (type == List.class) {
            // The element class comes from the field's generic type; e.g. List<CommentBean> gives
            // CommentBean.class.
            Class<?> item = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
            return toList((JSONArray) json, item);
        }
        // Every other field type is treated as a nested bean and filled from a JSON object.
        return toBean((JSONObject) json, type);
    }
}
