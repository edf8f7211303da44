/*
 * Overrides y_2's d, f and g so that none of them changes state: d and g return this, and f does
 * nothing.
 */
package io.segments;

import io.segments.y_2;
import i6.d_2;

import java.util.concurrent.TimeUnit;

public final class NoOpTimeout extends y_2 {
    @Override
    public final y_2 d(long timeout) {
        return this;
    }

    @Override
    public final void f() {
    }

    @Override
    public final y_2 g(long duration) {
        d_2.e(TimeUnit.MILLISECONDS, "unit");
        return this;
    }
}
