/*
 * Parses goods names of the form head#name#index: getHead, getShortName and getSakuji pick out the
 * split fields, and the other methods strip '#' or turn it into line breaks. For example, "A#B#C"
 * yields A, B and C, "ABC" and "A\nB\nC". For a name without '#', the head and index are empty and
 * the other methods return the name unchanged.
 */
package pep.com.pepep.util;

public class GoodsNameUtil {

    public GoodsNameUtil() {
    }


    /**
     * splite is a regular expression, so characters such as '.' or '|' must be escaped to split on
     * them literally.
     */
    public static String[] getGoodsNameArray(String goodsName, String splite) {
        return goodsName.split(splite);
    }

//       方法说明
//       以‘#’分隔：第一段为头部，第二段为商品名称，第三段为索引

    public static String getHead(String goodsName) {
        if (goodsName.contains("#")) {
            String[] goodsNameArray = getGoodsNameArray(goodsName, "#");
            return goodsNameArray[0];

        }
        return "";
    }

    public static String getShortName(String goodsName) {
        if (goodsName.contains("#")) {
            String[] goodsNameArray = getGoodsNameArray(goodsName, "#");
            return goodsNameArray[1];
        }
        return goodsName;
    }

    public static String getSakuji(String goodsName) {
        if (goodsName.contains("#")) {
            String[] goodsNameArray = getGoodsNameArray(goodsName, "#");
            return goodsNameArray.length > 2 ? goodsNameArray[2] : "";
        }
        return "";
    }

    public static String getAllGoodsName(String goodsName) {
        if (goodsName.contains("#")) {
            return goodsName.replace("#", "");
        }
        return goodsName;
    }

    public static String getWrapGoodsName(String goodsName) {
        if (goodsName.contains("#")) {
            return goodsName.replace("#", "\n");
        }
        return goodsName;
    }
}
