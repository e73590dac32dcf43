/*
 * Value object that carries an HTTP status code as one kind of CheckFailure. Two instances are
 * equal exactly when their codes match, and the hash comes from the code alone.
 */
package app.update;

public final class HttpStatus implements CheckFailure {
    public final int code;

    public HttpStatus(int code) {
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpStatus)) {
            return false;
        }
        HttpStatus httpStatus = (HttpStatus) obj;
        return this.code == httpStatus.code;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.code);
    }

    @Override
    public final String toString() {
        return text.FormatUtil.format(this.code, "HttpStatus(code=", ")");
    }
}
