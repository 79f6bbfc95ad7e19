package eu.renlatro.spring.jwt;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * An authentication object that is based on the {@link JwtUserPrincipal}.
 * <p>
 * This class is used to make the user principle availeble for spring security.
 *
 */
public class JwtAuthentication<T> implements Authentication {

    /**
     * Java serialVersionUID.
     */
    private static final long serialVersionUID = -8708044180723391940L;

    /**
     * the user principal.
     */
    private final JwtUserPrincipal<T> userPrincipal;
    /**
     * <code>true</code> if authenticated else <code>false</code>.
     */
    private boolean authenticated;

    /**
     * protected constructor. Could be used if needed in subclasses. This object should be created by the {@link JwtSecurityFilter}
     *
     * @param userPrincipal the user principal
     * @param authenticated <code>true</code> if authenticated else <code>false</code>
     */
    protected JwtAuthentication(JwtUserPrincipal<T> userPrincipal, boolean authenticated) {
        // Every accessor below returns or reads the principal, so a null would fail on the first
        // call rather than here.
        if (userPrincipal == null) {
            throw new IllegalArgumentException("the user principal must not be null");
        }
        this.userPrincipal = userPrincipal;
        this.authenticated = authenticated;
    }

    public String getName() {
        return userPrincipal.getName();
    }

    /**
     * A new set is built on each call from the principal's current roles. Duplicate role names
     * collapse into one authority.
     */
    public Collection<? extends GrantedAuthority> getAuthorities() {
        final Set<SimpleGrantedAuthority> authorities = new HashSet<>();

        for (String role : userPrincipal.getRoles()) {
            authorities.add(new SimpleGrantedAuthority(role));
        }

        return authorities;
    }

    /**
     * Credentials, details and principal all return the same user principal object.
     */
    public Object getCredentials() {
        return userPrincipal;
    }

    public Object getDetails() {
        return userPrincipal;
    }

    public Object getPrincipal() {
        return userPrincipal;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Callers may only withdraw authentication. Marking the object authenticated is reserved for
     * the constructor, so setAuthenticated(true) always throws.
     */
    public void setAuthenticated(boolean authenticated) throws IllegalArgumentException {
        if (authenticated) {
            throw new IllegalArgumentException();
        }
        this.authenticated = authenticated;
    }



}
