/*
 * Exercises the JWT library end to end: each test builds a JwtService from JwtServiceBuilder with
 * the shared SECRET and USER_SERVICE, which maps only the subject "alice" to a principal and
 * returns null for any other subject. The tests require the builder and createToken to reject
 * null, empty or zero arguments, and a created token to parse as an HS256-signed JWT whose claims
 * match the returned Token. getJwtSubject must accept only an unexpired token signed with the same
 * secret and read from the configured header. JwtSecurityFilter must expose a JwtAuthentication to
 * the chain and leave the SecurityContextHolder empty once doFilter returns.
 */
package eu.renlatro.spring.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jwt.ReadOnlyJWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

/**
 * Tests the library as an application joins it: the {@link JwtServiceBuilder} builds the {@link JwtService} that the {@link JwtSecurityFilter} uses.
 */
public class JwtSecurityTest {

    /**
     * the secret the tokens are signed with.
     */
    private static final String SECRET = "a secret for the tests";

    /**
     * a user service that knows the user "alice" with two roles.
     */
    private static final UserService<String> USER_SERVICE = subject -> "alice".equals(subject) ? new JwtUserPrincipal<String>() {

        @Override
        public String getName() {
            return "alice";
        }

        // These two roles become the authorities the filter test compares as a set, so their order
        // does not matter.
        @Override
        public String[] getRoles() {
            return new String[] {"ROLE_USER", "ROLE_ADMIN"};
        }

        @Override
        public String getUser() {
            return "alice";
        }
    } : null;

    @Test
    public void builderRejectsBadValues() {
        // A null or empty secret and a null user service must each fail in the constructor, before
        // build() is ever called.
        assertThrows(IllegalArgumentException.class, () -> new JwtServiceBuilder<>(null, USER_SERVICE));
        assertThrows(IllegalArgumentException.class, () -> new JwtServiceBuilder<>("", USER_SERVICE));
        assertThrows(IllegalArgumentException.class, () -> new JwtServiceBuilder<>(SECRET, null));
        JwtServiceBuilder<String> builder = new JwtServiceBuilder<>(SECRET, USER_SERVICE);
        assertThrows(IllegalArgumentException.class, () -> builder.issuer(null));
        // A lifetime of zero is refused; the tests below use 60000 and 1, so positive values pass.
        assertThrows(IllegalArgumentException.class, () -> builder.expirationTime(0));
        assertThrows(IllegalArgumentException.class, () -> builder.header(null));
        assertThrows(IllegalArgumentException.class, () -> builder.header(""));
        assertThrows(IllegalArgumentException.class, () -> builder.customClaims(null));
    }

    @Test
    public void createTokenSignsTheClaims() throws Exception {
        // The customClaims function receives the subject, so "alice" yields the claim greeting =
        // "hello alice".
        JwtService<String> service = new JwtServiceBuilder<>(SECRET, USER_SERVICE).issuer("issuer").expirationTime(60000)
                .customClaims(subject -> Collections.singletonMap("greeting", "hello " + subject)).build();

        Token token = service.createToken(() -> "alice");

        SignedJWT jwt = SignedJWT.parse(token.getToken());
        ReadOnlyJWTClaimsSet claims = jwt.getJWTClaimsSet();
        assertEquals(JWSAlgorithm.HS256, jwt.getHeader().getAlgorithm());
        assertEquals("alice", claims.getSubjectClaim());
        assertEquals("issuer", claims.getIssuerClaim());
        assertEquals("hello alice", claims.getCustomClaim("greeting"));
        assertEquals(token.getExpirationTime(), claims.getExpirationTimeClaim());
        // The exact difference requires both times to come from one clock reading; for example, an
        // issuedAt of 1000 gives an expirationTime of 61000.
        assertEquals(60000, token.getExpirationTime() - token.getIssuedAt());
        assertEquals("issuer", token.getIssuer());
        assertEquals(Collections.singletonMap("greeting", "hello alice"), token.getCustomClaims());
        // Both a null subject supplier and a supplier returning an empty subject must be refused.
        assertThrows(IllegalArgumentException.class, () -> service.createToken(null));
        assertThrows(IllegalArgumentException.class, () -> service.createToken(() -> ""));
    }

    @Test
    public void getJwtSubjectReadsOnlyValidTokensFromTheConfiguredHeader() throws Exception {
        // Setting "Authorization" replaces the default header, so the next assertions require the
        // two names to differ.
        JwtService<String> service = new JwtServiceBuilder<>(SECRET, USER_SERVICE).header("Authorization").build();
        String token = service.createToken(() -> "alice").getToken();

        assertEquals(Optional.of("alice"), service.getJwtSubject(request("Authorization", token)));
        assertFalse(service.getJwtSubject(request(JwtServiceBuilder.DEFAULT_HEADER, token)).isPresent());
        assertFalse(service.getJwtSubject(new MockHttpServletRequest()).isPresent());
        // A token signed with another secret must yield no subject, even though it is well formed.
        String foreign = new JwtServiceBuilder<>("another secret for the tests", USER_SERVICE).build().createToken(() -> "mallory").getToken();
        assertFalse(service.getJwtSubject(request("Authorization", foreign)).isPresent());
        String[] parts = token.split("\\.");
        // Splices the foreign payload between this token's header and signature, so the signature
        // no longer covers the payload and the token must be rejected.
        String changed = parts[0] + "." + SignedJWT.parse(foreign).getPayload().toBase64URL() + "." + parts[2];
        assertFalse(service.getJwtSubject(request("Authorization", changed)).isPresent());
        // A header value that is not a JWT at all must give an empty result rather than an
        // exception.
        assertFalse(service.getJwtSubject(request("Authorization", "no token")).isPresent());

        // With a 1 ms lifetime, the 5 ms sleep moves the current time past exp, so this correctly
        // signed token must yield no subject.
        String expired = new JwtServiceBuilder<>(SECRET, USER_SERVICE).expirationTime(1).build().createToken(() -> "alice").getToken();
        Thread.sleep(5);
        assertFalse(service.getJwtSubject(request("Authorization", expired)).isPresent());
    }

    @Test
    public void filterAuthenticatesTheUserOfTheTokenForTheChain() throws Exception {
        JwtService<String> service = new JwtServiceBuilder<>(SECRET, USER_SERVICE).build();
        JwtSecurityFilter<String> filter = new JwtSecurityFilter<>(service);

        Authentication alice = authenticationInChain(filter, request(JwtServiceBuilder.DEFAULT_HEADER, service.createToken(() -> "alice").getToken()));
        assertTrue(alice instanceof JwtAuthentication);
        assertTrue(alice.isAuthenticated());
        assertEquals("alice", alice.getName());
        assertEquals(new HashSet<>(AuthorityUtils.createAuthorityList("ROLE_USER", "ROLE_ADMIN")), alice.getAuthorities());
        // Once doFilter returns, the context is empty again, so the authentication lives only
        // while the chain runs.
        assertNull(SecurityContextHolder.getContext().getAuthentication());
        // The authentication can't be flagged as authenticated from outside.
        assertThrows(IllegalArgumentException.class, () -> alice.setAuthenticated(true));

        // "carol" gets a validly signed token but USER_SERVICE returns null for her, which the
        // filter turns into an unauthenticated MissingJwtUserPrinciple principal.
        Authentication unknown = authenticationInChain(filter, request(JwtServiceBuilder.DEFAULT_HEADER, service.createToken(() -> "carol").getToken()));
        assertFalse(unknown.isAuthenticated());
        assertTrue(unknown.getPrincipal() instanceof MissingJwtUserPrinciple);
        // Without a header the chain still sees a non-null Authentication, with an empty name and
        // no authorities.
        Authentication none = authenticationInChain(filter, new MockHttpServletRequest());
        assertFalse(none.isAuthenticated());
        assertEquals("", none.getName());
        assertTrue(none.getAuthorities().isEmpty());
    }

    /**
     * Runs the filter on the request and gets the authentication that the chain sees.
     *
     * @param filter  the filter
     * @param request the request
     * @return the authentication of the SecurityContextHolder inside the chain
     * @throws Exception if the filter fails
     */
    private static Authentication authenticationInChain(JwtSecurityFilter<String> filter, MockHttpServletRequest request) throws Exception {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // pass the chain's authentication back out.
        Authentication[] seen = new Authentication[1];
        // The read must happen inside the chain, because the context is cleared after doFilter
        // returns.
        filter.doFilter(request, new MockHttpServletResponse(), (req, res) -> seen[0] = SecurityContextHolder.getContext().getAuthentication());
        return seen[0];
    }

    /**
     * Creates a request with one header.
     *
     * @param header the header name
     * @param value  the header value
     * @return the request
     */
    private static MockHttpServletRequest request(String header, String value) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(header, value);
        return request;
    }
}
