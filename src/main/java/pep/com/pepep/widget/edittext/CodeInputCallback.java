package pep.com.pepep.widget.edittext;

/**
 * 验证码输入接口回调
 *
 */
public interface CodeInputCallback<T> {
	/**
	 * 输入过程回调
	 * @param v  控件
	 * @param c 新输入的字符
	 */
	void onInput(T v, Character c);

	/**
	 * 输入完成回调
	 * @param v 控件
	 * @param inputStr 输入的字符串
	 */
	void onInputFinish(T v, String inputStr);
}
