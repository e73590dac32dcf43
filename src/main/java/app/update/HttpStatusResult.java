/*
 * FailureReason that carries an HTTP status code. Instances are equal when their codes match and
 * are hashed on the code, and the string form uses the same HttpStatus(code=...) label as the
 * CheckFailure type.
 */
package app.update;

public final class HttpStatusResult implements CheckFailure {
    public final int code;

    public HttpStatusResult(int code) {
        this.code = code;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HttpStatusResult)) {
            return false;
        }
        HttpStatusResult httpStatus = (HttpStatusResult) obj;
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
