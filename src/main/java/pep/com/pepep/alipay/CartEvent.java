/*
 * Event object carrying one public, mutable int size set by the constructor.
 */
package pep.com.pepep.alipay;

public class CartEvent {
    public int size;

    public CartEvent(int size) {
        this.size = size;
    }
}
