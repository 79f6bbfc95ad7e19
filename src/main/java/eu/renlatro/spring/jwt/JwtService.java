package eu.renlatro.spring.jwt;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

/**
 * A Service to handle the creation of JWT Tokens. It could also be used to validate a JWT tokens contained in an request.
 *
 *
 * @param <T> the type of user object for which to create the token
 */
public interface JwtService<T> {

    /**
     * Creates JWT Tokens with the given user principal name.
     *
     * @param userPrincipalName the name of the Jwt user principal for which to create the token
     * @return the new created json web Token
     * @throws IllegalArgumentException if userPrincipalName equals to {@code null} or is empty
     * @throws JwtServiceException      if there is a technical problem during the creation. For example if it is not possible to sign the JWT
     */
    Token createToken(JwtUserPrincipalName userPrincipalName);

    /**
     * Gets the subject from the JWT Token in the request
     *
     * @param request the request from which the token should be obtained to extract the subject
     * @return the optional string which contains the subject of the token. The string is not present if the request contains no token or the token is invalid
     * @see HttpServletRequest
     */
    Optional<String> getJwtSubject(HttpServletRequest request);

    /**
     * returns the user service instance used by this JWTService.
     *
     * @return the user service instance used by this JWTService.
     */
    UserService<T> getUserService();


}
