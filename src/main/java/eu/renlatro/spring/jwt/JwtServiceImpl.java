package eu.renlatro.spring.jwt;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.util.Date;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

/**
 * The basic implementation of the {@link JwtService} service.
 *
 * @param <T> the type of user object for which to create the token
 */
public class JwtServiceImpl<T> implements JwtService<T> {

    /**
     * the secret to sign and verify the JWT Tokens.
     */
    private final String secret;
    /**
     * the user service to get the user principal to an subject.
     *
     */
    private final UserService<T> userService;
    /**
     * the issuer of the json web token.
     */
    private final String issuer;
    /**
     * the lifetime of the json web tokens in milliseconds.
     */
    private final long expirationTime;
    /**
     * the header field of the request in which the token should be transfered.
     */
    private final String headerField;
    /**
     * the header of the json web token.
     */
    private final JWSHeader header = new JWSHeader(JWSAlgorithm.HS256);
    /**
     * the verifier of the tokens.
     */
    private final JWSVerifier verifier;
    /**
     * the signer of the json web tokens.
     */
    private final JWSSigner signer;
    /**
     * a service that could be used to add custom claims to the payload.
     */
    private final CustomerClaimsCreator customClaimCreator;

    /**
     * A protected constructor.
     *
     * @param secret             the secret to sign and verify the JWT Tokens
     * @param headerField        the header field of the request in which the token should be transfered.
     * @param userService        the user service to get the user principal to an subject.
     * @param issuer             the issuer of the json web token.
     * @param expirationTime     the lifetime of the json web tokens in milliseconds.
     * @param customClaimCreator a service that could be used to add custom claims to the payload
     */
    protected JwtServiceImpl(String secret, String headerField, UserService<T> userService, String issuer, long expirationTime,
                             CustomerClaimsCreator customClaimCreator) {
        this.secret = secret;
        this.headerField = headerField;
        this.userService = userService;
        this.issuer = issuer;
        this.expirationTime = expirationTime;

        // The signer and verifier are built from the same secret bytes. A token only verifies
        // under a service with the same secret. getBytes uses the platform default charset.
        this.signer = new MACSigner(secret.getBytes());
        this.verifier = new MACVerifier(secret.getBytes());

        this.customClaimCreator = customClaimCreator;
    }

    @Override
    public Token createToken(JwtUserPrincipalName userPrincipalName) {
        // A null principal name or an empty name is rejected before any claims are built.
        if (userPrincipalName == null || userPrincipalName.getName().isEmpty()) {
            throw new IllegalArgumentException("user principle name must not be null and name must not be empty");
        }

        JWTClaimsSet claimsSet = getClaimsSetFromSubject(userPrincipalName.getName());
        SignedJWT signedJWT = getSignedJWT(claimsSet);

        // The returned Token copies its values from the claims set, so they match what was signed.
        return getTokenFromSignedJWT(claimsSet, signedJWT);
    }

    @Override
    public Optional<String> getJwtSubject(final HttpServletRequest request) {
        // extract the header
        final String headerToken = request.getHeader(headerField);
        // A missing header gives null here, which yields an empty result.
        return getJwtSubjectFromToken(headerToken);
    }

    @Override
    public UserService<T> getUserService() {
        return userService;
    }

    /**
     * After creating the {@link JWTClaimsSet} and signing them with the secret the method creates the corresponding JWTToken POJO.
     *
     * @param claimsSet the set of the claims of the JWT
     * @param signedJWT the signed JSON web Token
     * @return the new created JWT Token POJO.
     */
    private Token getTokenFromSignedJWT(final JWTClaimsSet claimsSet, final SignedJWT signedJWT) {
        Token token = new Token();

        token.setToken(signedJWT.serialize());
        token.setExpirationTime(claimsSet.getExpirationTimeClaim());
        token.setIssuedAt(claimsSet.getIssuedAtClaim());
        token.setIssuer(claimsSet.getIssuerClaim());
        // With NoCustomClaims this is whatever the claims set holds after null was set.
        token.setCustomClaims(claimsSet.getCustomClaims());

        return token;
    }

    /**
     * Create a set of claims with the most important claims.
     *
     * @param subject the subject for which the token should be created
     * @return He set of the claims of the JWT
     */
    private JWTClaimsSet getClaimsSetFromSubject(final String subject) {
        // create the payload for the JWT and set the claims
        JWTClaimsSet claimsSet = new JWTClaimsSet();
        claimsSet.setSubjectClaim(subject);
        // Times are epoch milliseconds. Issued-at and expiry each read the clock separately, so
        // they can differ by a few milliseconds beyond the lifetime.
        claimsSet.setIssuedAtClaim(new Date().getTime());
        claimsSet.setExpirationTimeClaim(calculateExpirationTime());
        claimsSet.setIssuerClaim(issuer);
        claimsSet.setCustomClaims(customClaimCreator.createCustomClaims(subject));

        return claimsSet;
    }

    /**
     * calculates the expiration time with the current time and the configured expiration time
     *
     * @return the current time + expirationTime
     */
    private long calculateExpirationTime() {
        // For example, a clock of 1000 with the default lifetime gives 1000 + 604800000 =
        // 604801000.
        return new Date().getTime() + expirationTime;
    }

    /**
     * Gets the subject of the json web token.
     *
     * @param token the token string used to get the subject
     * @return the optional string which contains the subject of the token. The string is not present if the request contains no token or the token is invalid
     */
    private Optional<String> getJwtSubjectFromToken(final String token) {
        // Null and empty header values are treated the same as an absent token.
        if (token != null && !token.isEmpty()) {
            // validate the token and return the user principal
            try {
                final SignedJWT signedJWT = SignedJWT.parse(token);

                // the signature must be valid and the token must not be expired
                if (signedJWT.verify(verifier) && signedJWT.getJWTClaimsSet().getExpirationTimeClaim() > new Date().getTime()) {
                    // A verified token without a subject also yields an empty result.
                    return Optional.ofNullable(signedJWT.getJWTClaimsSet().getSubjectClaim());
                } else {
                    return Optional.empty();
                }

            } catch (Exception e) {
                // the token could not be parsed or verified
                return Optional.empty();
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * gets that corresponding signed JWT
     *
     * @param claimsSet the set of the claims
     * @return the signed JWT
     */
    private SignedJWT getSignedJWT(final JWTClaimsSet claimsSet) {
        SignedJWT signedJWT = new SignedJWT(header, claimsSet);
        try {
            signedJWT.sign(signer);
            return signedJWT;
        } catch (JOSEException e) {
            // Signing failures are wrapped in the unchecked service exception that createToken
            // documents.
            throw new JwtServiceException("error signing the token", e);
        }
    }

    /**
     * Gets the header field of the request in which the token should be transferred.
     *
     * @return the headerField
     */
    @SuppressWarnings("unused")
    protected String getHeaderField() {
        return headerField;
    }

    /**
     * Gets the secret to sign and verify the JWT Tokens
     *
     * @return the secret
     */
    @SuppressWarnings("unused")
    protected String getSecret() {
        return secret;
    }

    /**
     * Gets the issuer of the json web token
     *
     * @return the issuer
     */
    @SuppressWarnings("unused")
    protected String getIssuer() {
        return issuer;
    }

    /**
     * Gets the lifetime of the json web tokens in milliseconds.
     *
     * @return the expirationTime
     */
    @SuppressWarnings("unused")
    protected long getExpirationTime() {
        return expirationTime;
    }





}
