/*
 * Interface whose read takes a byteCount and an f sink, plus a y_2 timeout.
 */
package io.segments;

import io.segments.f;
import io.segments.y_2;

import java.io.Closeable;

public interface Source extends Closeable {
    long read(long byteCount, f sink);

    y_2 timeout();

}
