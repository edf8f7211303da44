package app.shopping.ui;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

// Counts the bytes written to the delegate sink and posts upload progress to the listening fragment
public final class ProgressRequestBody extends ForwardingSink {

    public long bytesWritten = 0; // Total bytes written so far
    public long totalBytes = 0;   // Total bytes to be written (file size)
    public final UploadProgressBody owner;

    public ProgressRequestBody(UploadProgressBody owner, Sink delegate) {
        super(delegate);
        this.owner = owner;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // Bytes are forwarded first, so progress counts only data the delegate accepted. An
        // IOException skips the update.
        super.write(source, byteCount);

        // The total is read from the file on the first write and then cached. A zero-length file
        // is read again on every write.
        if (totalBytes == 0) {
             this.totalBytes = this.owner.body.contentLength();
        }

        this.bytesWritten += byteCount;
        final long currentBytesWritten = bytesWritten;
        AddProductCallbacks listener = this.owner.listener;
        if (listener != null) {
            final long currentTotalBytes = totalBytes;
            AddProductFragment frag = listener.fragment;

            // Progress is posted only while the fragment is attached and has an indicator;
            // otherwise the update is dropped. View changes go through mainHandler, not this call.
            if (frag.getContext() != null && frag.isAdded() && frag.progressIndicator != null) {
                // Post the UI update through the fragment's handler
                frag.mainHandler.post(new ProgressUpdateRunnable(frag, currentTotalBytes, currentBytesWritten));
            }
        }
    }
}
