/*
 * Parses JSON text into an instance of the given class by delegating to ParamsHandle.
 */
package pep.com.pepep.util;

public class GsonUtils {

    //    将json数据转化为实体bean对象
    public static <T> T parseJsonWithGson(String json, Class<T> cls) {
        return ParamsHandle.JsonToObject(json, cls);
    }
}
