package eu.renlatro.spring.jwt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

/**
 * A {@link GenericFilterBean} that could be used to add and authenticate the user based on its token. If not token could be found or the token is invalid the
 * user will be set to not having rights.
 * <p>
 * The filter will set the configured {@link Authentication} object to the SecurityContextHolder that is based on the inserted instance of the
 * {@link UserService} and {@link JwtUserPrincipal}.
 *
 * @param <T> the type of user object for which to secure the application
 * @see GenericFilterBean
 */
public class JwtSecurityFilter<T> extends GenericFilterBean {

    /**
     * the token service which is used to validate the token contained in the request.
     */
    private final JwtService<T> jwtService;

    public JwtSecurityFilter(final JwtService<T> jwtService) {
        this.jwtService = jwtService;
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain filterChain) throws IOException, ServletException {

        // The filter only handles HTTP requests. Any other request type fails this cast with a
        // ClassCastException.
        final HttpServletRequest httpRequest = (HttpServletRequest) request;

        // An absent subject covers both a missing token and one that fails signature or expiry
        // checks.
        if (jwtService.getJwtSubject(httpRequest).isPresent()) {
            String subject = jwtService.getJwtSubject(httpRequest).get();
            // The user service may return null for a subject it cannot resolve. That case is
            // handled in the else branch below.
            JwtUserPrincipal<?> userPrincipal = jwtService.getUserService().getUserPrincipal(subject);
            if (userPrincipal != null) {
                // build an authentication object with the role(s)
                Collection<SimpleGrantedAuthority> authorities = new ArrayList<>();
                for (String role : userPrincipal.getRoles()) {
                    authorities.add(new SimpleGrantedAuthority(role));
                }
                // Only a resolved principal yields an authenticated object. Its authorities come
                // from the principal's roles.
                final Authentication authentication = new JwtAuthentication<>(userPrincipal, true);
                // set the authentication object
                SecurityContextHolder.getContext().setAuthentication(authentication);
            } else {
                // if no user could be resolved set the authentication object to a missing user
                final Authentication authentication = new JwtAuthentication<>(new MissingJwtUserPrinciple<T>(), false);
                // Every request leaves the filter with a non-null Authentication. When no user is
                // found, it has an empty name, no roles and authenticated set to false.
                SecurityContextHolder.getContext().setAuthentication(authentication);
            }
        } else {
            // if no token exists in the request set the authentication object to a missing user
            final Authentication authentication = new JwtAuthentication<>(new MissingJwtUserPrinciple<T>(), false);
            SecurityContextHolder.getContext().setAuthentication(authentication);
        }

        // The authentication set above is visible to everything further down the chain. It is
        // cleared afterwards so the thread does not carry it into a later request.
        filterChain.doFilter(request, response);
        // set the authentication object of the SecurityContextHolder to null after processing the request
        SecurityContextHolder.getContext().setAuthentication(null);
    }
}
