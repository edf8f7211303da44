/*
 * Ties an e_2 to one Socket: j closes that socket, and newTimeoutException builds the
 * SocketTimeoutException that reports the timeout.
 */
package io.segments;

import io.segments.e_2;
import io.segments.n_2;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.logging.Level;

public final class SocketAsyncTimeout extends e_2 {
    public final Socket socket;

    public SocketAsyncTimeout(Socket socket) {
        this.socket = socket;
    }

    @Override
    public final void j() {
        Socket socket = this.socket;
        // Close failures are logged at WARNING instead of thrown; an AssertionError is logged only
        // when com.bumptech.glide.c.x returns true for it, and is rethrown otherwise.
        try {
            socket.close();
        } catch (Exception e) {
            n_2.a.log(Level.WARNING, "Failed to close timed out socket " + socket, e);
        } catch (AssertionError e2) {
            if (com.bumptech.glide.c.x(e2)) {
                n_2.a.log(Level.WARNING, "Failed to close timed out socket " + socket, e2);
                return;
            }
            throw e2;
        }
    }

    /**
     * The message is always timeout; a non-null cause is attached with initCause.
     */
    public final IOException newTimeoutException(IOException cause) {
        SocketTimeoutException ioe = new SocketTimeoutException("timeout");
        if (cause != null) {
            ioe.initCause(cause);
        }
        return ioe;
    }
}
