/*
 * IOException that carries a numeric code along with the message.
 */
package unnamed;

import java.io.IOException;

public final class ApiException extends IOException {
    public final int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }
}
