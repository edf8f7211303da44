/*
 * Lets an upload report progress. writeTo feeds the wrapped body through a counting sink that
 * calls the listener after each chunk with the running total and the length, while the type and
 * length come straight from the wrapped body.
 */
package com.example.shopping02;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written so far, on OkHttp's writer thread.
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long bytesWritten, long contentLength);
    }

    private final RequestBody delegate;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // This is read once per write. A body of unknown length reports -1, and the listener gets
        // that value as the total.
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                listener.onProgress(written, total);
            }
        });
        delegate.writeTo(counting);
        // The buffered sink holds bytes back until it is flushed; without this the last chunk
        // would neither reach the request nor be counted.
        counting.flush();
    }
}
