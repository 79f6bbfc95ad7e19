package eu.renlatro.spring.jwt;

import java.util.Map;

/**
 * A Service that is used to create custom claims for the JWT payload based on the subject.
 */
public interface CustomerClaimsCreator {

    /**
     * creates custom claims based on the subject
     *
     * @param subject the subjects for which the claims should be created
     * @return the custom claims
     */
    Map<String, Object> createCustomClaims(String subject);
}
