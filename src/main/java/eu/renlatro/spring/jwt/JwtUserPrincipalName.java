package eu.renlatro.spring.jwt;

/**
 * A JwtUserPrincipalName specifies the name of an user.
 *
 *
 */
public interface JwtUserPrincipalName {

    /**
     * Gets the name of the user.
     * <p>
     * This name is different than the the user name. The idea is to make a unique string from all of the important user data --> could contain email adress.
     */
    String getName();
}
