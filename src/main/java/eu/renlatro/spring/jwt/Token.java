package eu.renlatro.spring.jwt;

import java.util.Map;

/**
 * The JWT Token POJO that is created by the {@link JwtService}.
 * <p>
 * It holds the signed and serialized json web token together with the claims that were written into its payload.
 *
 */
public class Token {

    /**
     * the serialized signed json web token.
     */
    private String token;
    /**
     * the time in milliseconds at which the token expires.
     */
    private long expirationTime;
    /**
     * the time in milliseconds at which the token was issued.
     */
    private long issuedAt;
    /**
     * the issuer of the json web token.
     */
    private String issuer;
    /**
     * the custom claims of the payload, could be {@code null}.
     */
    private Map<String, Object> customClaims;

    /**
     * Gets the serialized signed json web token.
     *
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * Sets the serialized signed json web token.
     *
     * @param token the new token
     */
    public void setToken(String token) {
        // No check is made here, so any value, null included, is stored.
        this.token = token;
    }

    /**
     * Gets the time in milliseconds at which the token expires.
     *
     * @return the expirationTime
     */
    public long getExpirationTime() {
        return expirationTime;
    }

    /**
     * Sets the time in milliseconds at which the token expires.
     *
     * @param expirationTime the new expiration time
     */
    public void setExpirationTime(long expirationTime) {
        // Milliseconds, like issuedAt. For a service built with expirationTime(60000) the two
        // differ by exactly 60000, and this value equals the token's exp claim.
        this.expirationTime = expirationTime;
    }

    /**
     * Gets the time in milliseconds at which the token was issued.
     *
     * @return the issuedAt
     */
    public long getIssuedAt() {
        return issuedAt;
    }

    /**
     * Sets the time in milliseconds at which the token was issued.
     *
     * @param issuedAt the new issued at time
     */
    public void setIssuedAt(long issuedAt) {
        this.issuedAt = issuedAt;
    }

    /**
     * Gets the issuer of the json web token.
     *
     * @return the issuer
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * Sets the issuer of the json web token.
     *
     * @param issuer the new issuer
     */
    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    /**
     * Gets the custom claims of the payload.
     *
     * @return the customClaims, could be {@code null}
     */
    public Map<String, Object> getCustomClaims() {
        // The stored map itself is returned, so changes made through it show in this token. It is
        // null when no custom claims were set.
        return customClaims;
    }

    /**
     * Sets the custom claims of the payload.
     *
     * @param customClaims the new custom claims
     */
    public void setCustomClaims(Map<String, Object> customClaims) {
        // The map is kept by reference, not copied, so later changes to the caller's map show here
        // too.
        this.customClaims = customClaims;
    }
}
