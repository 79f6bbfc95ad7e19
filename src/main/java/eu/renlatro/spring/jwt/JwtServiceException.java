/*
 * Unchecked exception thrown when token creation fails, for example when signing with the secret
 * fails.
 */
package eu.renlatro.spring.jwt;

public class JwtServiceException extends RuntimeException {

    private static final long serialVersionUID = -8909566234019643700L;

    public JwtServiceException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying cause, such as the signing library's exception.
     */
    public JwtServiceException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
