/*
 * Pair of pfId and pfType strings that toString renders as JSON through Gson.
 */
package pep.com.pepep.bean;

import com.google.gson.Gson;

public class YeshuBean {

    public String pfId;
    public String pfType;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
