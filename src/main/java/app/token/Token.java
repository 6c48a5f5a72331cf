/*
 * Wraps a token string so that tokens compare, hash and print by that string.
 */
package app.token;

import com.google.android.gms.common.internal.Objects;

public class Token {
    private String token;

    public Token(String token) {
        this.token = token;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Token))
            return false;
        Token t = (Token) o;
        // Null-safe: two tokens with null strings are equal, and a null string hashes without
        // throwing.
        return Objects.equal(this.token, t.token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.token);
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this)
                .add("token", this.token)
                .toString();
    }
}
