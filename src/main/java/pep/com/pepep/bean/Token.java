/*
 * Holds the identity, primary and token strings given to the constructor. With no setters they
 * never change after creation, and null arguments are stored as-is.
 */
package pep.com.pepep.bean;

/**
 * 登录返回的 utoken
 */
public class Token {
    private String identity;
    private String primary;
    private String token;

    public Token(String identity, String primary, String token) {
        this.identity = identity;
        this.primary = primary;
        this.token = token;
    }

    public String getIdentity() {
        return identity;
    }

    public String getPrimary() {
        return primary;
    }

    public String getToken() {
        return token;
    }
}
