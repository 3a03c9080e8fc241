/*
 * Constant strings naming a stored user-info file and its primary, token and identity keys.
 */
package pep.com.pepep.constant;

public class Sharepf {

	public static final String FILE_NAME = "userInfo";
	public static final String USER_PRIMARY = "primary";
	public static final String USER_TOKEN = "token";
	public static final String USER_ID = "identity";

}
