package eu.renlatro.spring.jwt;

/**
 * Interface for the user which should be secured.
 * <p>
 * This interface could be used to add additional roles to a user.
 *
 *
 * @param <T> the type of user object for which to secure the application
 */
public interface JwtUserPrincipal<T> extends JwtUserPrincipalName {

    /**
     * returns all of the user roles.
     *
     * @return all of the user roles
     */
    String[] getRoles();

    /**
     * returns the protected user object.
     *
     * @return the protected user
     */
    T getUser();
}
