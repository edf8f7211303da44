package app.shopping.ui;

import bodies.BaseRequestBody;
import payload.ContentFile;
import payload.MediaType;
import segments.BufferedSink;
import segments.Sink;

// A specialized RequestBody that reports progress
public final class UploadProgressBody extends BaseRequestBody {

    public final ContentFile body;
    public final AddProductCallbacks listener;
    public BufferedSink bufferedSink;

    public UploadProgressBody(ContentFile body, AddProductCallbacks listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public final MediaType contentType() {
        return body.mediaType;
    }

    @Override
    public final long contentLength() {
        // Reported length is the file's current size and has to match the bytes writeTo emits.
        return body.file.length();
    }

    @Override
    public final void writeTo(Sink sink) {
        // Built on the first writeTo only and reused by every later call.
        if (bufferedSink == null) {
            // Create a Sink that wraps the original and reports progress
            ProgressRequestBody progressSink = new ProgressRequestBody(this, sink);
            bufferedSink = new BufferedSink(progressSink);
        }

        // Write the original file content through our progress-reporting sink
        body.writeTo(bufferedSink);

        // Ensure all data is flushed
        bufferedSink.flush();
    }
}
