package eu.renlatro.spring.jwt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Builder to create new JWTService Instances.
 *
 *
 * @param <T> the type of the {@link JwtUserPrincipal}
 */
public class JwtServiceBuilder<T> {

    /**
     * the standard logger for this class.
     */
    private static final Logger log = LoggerFactory.getLogger(JwtServiceBuilder.class);

    /**
     * Default expiration time for the json web tokens.
     */
    public static final long DEFAULT_EXPIRATION_TIME = 604800000L; // -- expiration one week (604800000L)

    /**
     * The default value for the issuer.
     */
    public static final String DEFAULT_ISSUER = "";

    /**
     * Default http header field in which the Json Web token will be located.
     */
    public static final String DEFAULT_HEADER = "x-access-token"; // the header field of the request in which the json web token will be located

    /**
     * The default attribute name for the jwtSubject.
     */
    public static final String DEFAULT_ATTRIBUTE = "jwtSubject";

    /**
     * The secret with which the token should be signed.
     */
    private final String secret;
    /**
     * the user service that should provide the user principal for a subject.
     */
    private final UserService<T> userService;
    /**
     * the issuer of the JWT Token. The default value it the empty string.
     */
    private String issuer = DEFAULT_ISSUER;
    /**
     * The expiration time of the JWT token. The default value is {@link JwtServiceBuilder#DEFAULT_EXPIRATION_TIME}.
     */
    private long expirationTime = DEFAULT_EXPIRATION_TIME;
    /**
     * the header field of the request in which the token should be transfered.
     */
    private String header = DEFAULT_HEADER;
    /**
     * a service that could be used to add custom claims to the payload of the JWT Token. The default implementation is {@link NoCustomClaims}.
     */
    private CustomerClaimsCreator customClaimsCreator = new NoCustomClaims();

    /**
     * public constructor.
     *
     * @param secret      the secret used to sign and verify the tokens
     * @param userService the user service that should provide the userPrincipal for a subject
     * @throws IllegalArgumentException if the secret equals {@code null} or is empty or the userService equals {@code null}
     */
    public JwtServiceBuilder(String secret, UserService<T> userService) {
        // A null or empty secret is rejected because the signer and verifier keys are derived from
        // its bytes.
        if (secret == null || secret.isEmpty()) {
            throw new IllegalArgumentException("the secret must not be null or empty");
        }
        // The built service hands this user service to the filter, which calls it on every request
        // with a subject.
        if (userService == null) {
            throw new IllegalArgumentException("the userService must not be null");
        }
        // Short secrets are only warned about, not rejected. Any secret of one or more characters
        // is accepted.
        if (secret.length() < 10) {
            log.warn("The secret for the JWT tokens should be at least 10 characters long");
        }
        this.secret = secret;
        this.userService = userService;
    }

    /**
     * Sets the issuer field value for the JWT Token
     *
     * @param issuer the new issuer
     * @return this
     * @throws IllegalArgumentException if the issuer is {@code null}
     */
    public JwtServiceBuilder<T> issuer(String issuer) {
        // An empty issuer is allowed and is the default. Only null is refused.
        if (issuer == null) {
            throw new IllegalArgumentException("the issuer must not be null");
        }
        this.issuer = issuer;
        return this;
    }

    /**
     * Sets the expiration time field value for the JWT Token
     *
     * @param expirationTime the new expiration time
     * @return this
     * @throws IllegalArgumentException if the expirationTime is less or equal than zero
     */
    public JwtServiceBuilder<T> expirationTime(long expirationTime) {
        // The value is a lifetime in milliseconds, added to the issue time. The default 604800000
        // is 7 * 24 * 60 * 60 * 1000, one week.
        if (expirationTime <= 0) {
            throw new IllegalArgumentException("the expirationTime must be greater than zero");
        }
        this.expirationTime = expirationTime;
        return this;
    }

    /**
     * Sets the request header field in which the JWT Token is transferred
     *
     * @param header the new header field
     * @return this
     * @throws IllegalArgumentException if the header equals {@code null} or its empty
     */
    public JwtServiceBuilder<T> header(String header) {
        // This names the request header that the service reads the token from.
        if (header == null || header.isEmpty()) {
            throw new IllegalArgumentException("the header must not be null or empty");
        }
        this.header = header;
        return this;
    }

    /**
     * Sets the {@link CustomerClaimsCreator} field value for the JWT Token
     *
     * @param customClaimsCreator the new custom claims creator
     * @return this
     * @throws IllegalArgumentException if customClaimsCreator equals {@code null}
     */
    public JwtServiceBuilder<T> customClaims(CustomerClaimsCreator customClaimsCreator) {
        // Without a creator, NoCustomClaims is used, which supplies null claims.
        if (customClaimsCreator == null) {
            throw new IllegalArgumentException("custom claims creator must not be null");
        }
        this.customClaimsCreator = customClaimsCreator;
        return this;
    }

    /**
     * Creates a new {@link JwtService} Instance with the builder values
     *
     * @return new JwtService Instance
     */
    public JwtService<T> build() {
        // The builder is not consumed by this call. Calling build again gives another service with
        // the current settings.
        return new JwtServiceImpl<>(secret, header, userService, issuer, expirationTime, customClaimsCreator);
    }
}
