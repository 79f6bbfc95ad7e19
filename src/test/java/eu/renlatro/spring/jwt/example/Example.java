package eu.renlatro.spring.jwt.example;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

import eu.renlatro.spring.jwt.JwtSecurityFilter;
import eu.renlatro.spring.jwt.JwtService;
import eu.renlatro.spring.jwt.JwtServiceBuilder;
import eu.renlatro.spring.jwt.JwtUserPrincipal;
import eu.renlatro.spring.jwt.Token;
import eu.renlatro.spring.jwt.UserService;

/**
 * An example of how an application uses the library: it creates a token for the user name given as the first argument and secures a request that carries
 * it, and one that does not, with the {@link JwtSecurityFilter}.
 * <p>
 * Run it with {@code mvn -q test-compile exec:java -Dexec.args=alice}.
 */
public class Example {

    /**
     * the users of the in-memory user service with their roles.
     */
    private static final Map<String, String[]> USERS = new HashMap<>();

    static {
        USERS.put("alice", new String[] {"ROLE_USER", "ROLE_ADMIN"});
        USERS.put("bob", new String[] {"ROLE_USER"});
    }

    /**
     * Runs the example.
     *
     * @param args the user name for which the token is created
     * @throws Exception if the filter fails
     */
    public static void main(String[] args) throws Exception {
        // Without an argument the name is "", which createToken refuses, so the example prints the
        // refusal and stops.
        final String name = args.length > 0 ? args[0] : "";
        // Names not in USERS map to null. A token is still created for them, but the filter then
        // yields an authentication that is not authenticated.
        UserService<String> userService = subject -> USERS.containsKey(subject) ? new ExampleUser(subject) : null;
        JwtService<String> jwtService = new JwtServiceBuilder<>("an example secret that is long enough", userService)
                .issuer("example-issuer")
                .customClaims(subject -> Collections.singletonMap("greeting", "hello " + subject))
                .build();

        final Token token;
        try {
            token = jwtService.createToken(() -> name);
        } catch (IllegalArgumentException e) {
            System.out.println("createToken refused: " + e.getMessage());
            return;
        }
        System.out.println("token:           " + token.getToken());
        System.out.println("issued at:       " + token.getIssuedAt());
        System.out.println("expiration time: " + token.getExpirationTime());
        System.out.println("issuer:          " + token.getIssuer());
        System.out.println("custom claims:   " + token.getCustomClaims());

        JwtSecurityFilter<String> filter = new JwtSecurityFilter<>(jwtService);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(JwtServiceBuilder.DEFAULT_HEADER, token.getToken());
        // The authentication is printed from inside the chain, because the holder is empty again
        // once doFilter returns.
        filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> printAuthentication("request with the token"));
        // Without a token the chain still sees an authentication, with an empty name and no
        // authorities.
        filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), (req, res) -> printAuthentication("request without a token"));
    }

    /**
     * Prints the authentication that the {@link SecurityContextHolder} holds inside the filter chain.
     *
     * @param title what request is filtered
     */
    private static void printAuthentication(String title) {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        // getAuthentication() is not checked for null here; the filter sets one both with and
        // without a token.
        System.out.println(title + ": name='" + authentication.getName() + "' authorities="
                + authentication.getAuthorities() + " authenticated=" + authentication.isAuthenticated());
    }

    /**
     * A user principal of the in-memory user service, whose user object is its name.
     */
    private static class ExampleUser implements JwtUserPrincipal<String> {

        /**
         * the name of the user.
         */
        private final String name;

        /**
         * Creates the user principal.
         *
         * @param name the name of the user
         */
        ExampleUser(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String[] getRoles() {
            // The array stored in USERS is returned itself, so a caller changing it changes the
            // roles of this user.
            return USERS.get(name);
        }

        @Override
        public String getUser() {
            return name;
        }
    }
}
