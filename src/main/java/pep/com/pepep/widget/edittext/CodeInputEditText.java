/*
 * An EditText limited to four characters of numeric input, for entering an SMS verification code.
 */
package pep.com.pepep.widget.edittext;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 验证码输入框：4 位数字
 */
public class CodeInputEditText extends EditText {
    private static final int CODE_LENGTH = 4;

    public CodeInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // Replaces any filters set from XML attributes with this single length filter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }
}
