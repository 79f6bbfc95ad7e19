package eu.renlatro.spring.jwt;

import java.util.Map;

/**
 * The default implementation of the {@link CustomerClaimsCreator} interface which just returns {@code null}.
 * <p>
 * <strong>WARNING: </strong> Make sure every custom claim created is not in the list of reserved claim names
 *
 */
public class NoCustomClaims implements CustomerClaimsCreator {

    @Override
    public Map<String, Object> createCustomClaims(String subject) {
        // Returns null rather than an empty map. createToken passes this null straight to the
        // claims set.
        return null;
    }
}
