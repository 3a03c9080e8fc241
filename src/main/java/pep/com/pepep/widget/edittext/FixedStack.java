/*
 * Stack whose push silently drops the element once size reaches maxSize; maxSize starts at 0, so
 * nothing is kept until set.
 */
package pep.com.pepep.widget.edittext;

import java.util.Stack;

public class FixedStack<T> extends Stack<T> {
    int maxSize = 0;
    @Override
    public T push(T object) {
        return maxSize > size() ? super.push(object) : object;
    }
    public int getMaxSize() {return maxSize;}
    public void setMaxSize(int maxSize) {this.maxSize = maxSize;}
}
