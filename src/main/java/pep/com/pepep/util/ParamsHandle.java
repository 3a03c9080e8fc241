/*
 * Builds the JSON sent to the server from the login data in the userInfo preferences, and adds
 * helpers for URL encoding, reading JSON assets and Gson mapping. fromJson puts the caller's map
 * under params next to the utoken object that fromJSON produces. getIdentity reads the same
 * identity value that fromJSON places in that token.
 */
package pep.com.pepep.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsHandle {

    /**
     * json请求封装方法  返回json 参数是put的传参map  key 是传输参数  value 是需要传输的参数
     *
     * @param token 为false时utoken再包一层utoken
     */
    public static String fromJson(Context context, Map<String, Object> params, boolean token) {
        // Result is {"utoken":{identity,primary,token},"params":{...}} when token is true; with
        // token false the utoken value holds a second utoken layer. On JSONException the object
        // built so far is still returned as a string.
        JSONObject objRoot = new JSONObject();
        try {
            JSONObject utken = new JSONObject();
            JSONObject paramsobj = new JSONObject();
            Set<String> keyset = params.keySet();
            for (String key : keyset) {
                Object value = params.get(key);
                paramsobj.put(key, value);
            }
            objRoot.put("utoken", fromJSON(context, token));
            objRoot.put("params", paramsobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objRoot.toString();
    }


    public static JSONObject fromJSON(Context context, boolean token) {
        JSONObject normal = new JSONObject();
        try {
            SharedPreferences prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            // Missing preferences become empty strings, so the token always carries all three
            // keys.
            String identity = prefs.getString("identity", "");
            String primary = prefs.getString("primary", "");
            String tokenwo = prefs.getString("token", "");
            normal.put("identity", identity);
            normal.put("primary", primary);
            normal.put("token", tokenwo);
            // With token false the result is {"utoken":{identity,primary,token}}; DownLoadTask's
            // goods-down request uses this form.
            if (!token) {
                JSONObject obj = new JSONObject();
                obj.put("utoken", normal);
                normal = obj;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers receive null on JSONException.
            normal = null;
        }
        return normal;
    }

    /**
     * Url编码
     *
     * @param json
     * @return
     */
    public static String urlEnCode(String json) {
        // Stays null if the UTF-8 encoding is refused.
        String data = null;
        try {
            data = URLEncoder.encode(json, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * 直接由assets中文件获取Json字符串
     *
     * @param fileName 文件名
     * @param context  context
     * @return json字符串
     */
    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        //获得assets资源管理器
        AssetManager assetManager = context.getAssets();
        //使用IO流读取json文件内容
        try {
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName), "utf-8"));
            String line;
            // readLine drops line breaks, so a multi-line asset comes back joined into one line.
            // An IOException returns whatever was read so far, which is empty if the asset cannot
            // be opened.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    //    将json数据转化为实体bean对象
    public static <T> T JsonToObject(String Json, Class<T> Bean) {
        T bean;
        Gson gson = new Gson();
        // Gson throws JsonSyntaxException on malformed input instead of returning null.
        bean = gson.fromJson(Json, Bean);
        return bean;
    }

    /**
     * Returns an empty string when no identity is stored; DownLoadTask uses it as uid in goodsInfo
     * queries.
     */
    public static String getIdentity(Context context) {

        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("identity", "");
    }

}
