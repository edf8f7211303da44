/*
 * Interface that writes byteCount bytes from an f source, and also has flush, close and a y_2
 * timeout.
 */
package io.segments;

import io.segments.f;
import io.segments.y_2;

import java.io.Closeable;
import java.io.Flushable;

public interface Sink extends Closeable, Flushable {
    y_2 timeout();

    void write(long byteCount, f source);

    @Override
    void flush();

    @Override
    void close();

}
