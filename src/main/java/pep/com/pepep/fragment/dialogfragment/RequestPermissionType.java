/*
 * Declares the request code used when asking at runtime for phone-call permission.
 */
package pep.com.pepep.fragment.dialogfragment;

/**
 * 动态请求权限
 */

public interface RequestPermissionType {
    public static final int REQUEST_CODE_ASK_CALL_PHONE = 100;
}
