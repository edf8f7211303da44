package app.shopping.ui;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

// A specialized RequestBody that reports progress
public final class UploadProgressBody extends RequestBody {

    public final RequestBody body;
    public final AddProductCallbacks listener;

    public UploadProgressBody(RequestBody body, AddProductCallbacks listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public final MediaType contentType() {
        return body.contentType();
    }

    @Override
    public final long contentLength() throws IOException {
        // Reported length is the file's current size and has to match the bytes writeTo emits.
        return body.contentLength();
    }

    @Override
    public final void writeTo(BufferedSink sink) throws IOException {
        // A new progress-reporting sink for every write, so a retried request is sent in full.
        BufferedSink bufferedSink = Okio.buffer(new ProgressRequestBody(this, sink));

        // Write the original file content through our progress-reporting sink
        body.writeTo(bufferedSink);

        // Ensure all data is flushed
        bufferedSink.flush();
    }
}
