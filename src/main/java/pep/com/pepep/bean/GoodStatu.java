/*
 * Holds three status values, eval_count, fav and ispay, all kept as plain strings behind getters
 * and setters, so any count or flag meaning must be parsed by the reader.
 */
package pep.com.pepep.bean;

public class GoodStatu {

    private String eval_count;
    private String fav;
    private String ispay;

    public String getEval_count() {
        return eval_count;
    }

    public void setEval_count(String eval_count) {
        this.eval_count = eval_count;
    }

    public String getFav() {
        return fav;
    }

    public void setFav(String fav) {
        this.fav = fav;
    }

    public String getIspay() {
        return ispay;
    }

    public void setIspay(String ispay) {
        this.ispay = ispay;
    }
}
