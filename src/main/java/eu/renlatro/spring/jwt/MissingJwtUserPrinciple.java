package eu.renlatro.spring.jwt;

/**
 * The user principal that is set to the authentication object if no valid JWT token could be found in the request or no user could be resolved.
 * <p>
 * This implementation of the user principal has only empty values.
 *
 * @param <T> the type of user object for which to secure the application
 */
public class MissingJwtUserPrinciple<T> implements JwtUserPrincipal<T> {

    /**
     * Instances can only be created within this package or by subclasses, such as the filter's
     * fallback.
     */
    protected MissingJwtUserPrinciple() {
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String[] getRoles() {
        // A new empty array is returned on each call, so callers cannot change the roles seen by
        // others.
        return new String[] {};
    }

    @Override
    public T getUser() {
        return null;
    }

}
