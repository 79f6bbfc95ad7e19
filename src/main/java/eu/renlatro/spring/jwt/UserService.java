package eu.renlatro.spring.jwt;

import java.io.Serializable;

/**
 * A Service that will provide an user principal for an subject
 * <p>
 * This service should be used to handle the database usage in this library outside the library
 *
 *
 * @param <T> the type of user object for which to create the token
 */
public interface UserService<T> extends Serializable {

    /**
     * Gets the user for an subject.
     *
     * @param subject the subject for which the user will should be returned.
     * @return the user for the subject, could be {@code null}
     */
    JwtUserPrincipal<T> getUserPrincipal(final String subject);
}
