/*
 * Represents a byte string spread over several byte arrays, where each segment may start partway
 * into its array. d, e, f, hashCode and i work on the segments in place: they take a segment index
 * s from b_2.b, map an overall position to an offset inside segments[s] through directory, and
 * walk forward one segment at a time. b, g and toString first join everything into one array with
 * joinSegments and delegate to a plain i_2.
 */
package io.segments;

import io.segments.f;
import io.segments.i_2;
import io.segments.r_2;
import d7.b_2;
import i6.d_2;
import x6.l_2;

public final class SegmentedByteString extends i_2 {

    /**
     * Marked transient, so default Java serialization does not write it.
     */
    public final transient byte[][] segments;

    // Cumulative end offsets of the segments, followed by each segment's start position in its array
    public final transient int[] directory;

    /**
     * directory must hold 2 × segments.length entries. Example: segment A with 3 used bytes
     * starting at index 2, and segment B with 5 bytes starting at index 0, give directory {3, 8,
     * 2, 0}.
     */
    public SegmentedByteString(byte[][] segments, int[] directory) {
        super(i_2.d.a);
        this.segments = segments;
        this.directory = directory;
    }

    @Override
    public final int a() {
        // The last cumulative end offset is the total length, 8 in the constructor example.
        return this.directory[this.segments.length - 1];
    }

    @Override
    public final String b() {
        // Joins into a new array first, so each call allocates a() bytes.
        return new i_2(joinSegments()).b();
    }

    @Override
    public final byte[] c() {
        return joinSegments();
    }

    @Override
    public final byte d(int pos) {
        l_2.e(this.directory[this.segments.length - 1], pos, 1L);
        int s = b_2.b(this, pos);
        // In the example, if s is 1 for pos 4, then segmentOffset is directory[0] = 3 and
        // segmentPos is directory[3] = 0, so the byte read is B[4 - 3 + 0] = B[1].
        int segmentOffset = s == 0 ? 0 : this.directory[s - 1];
        int segmentPos = this.directory[this.segments.length + s];
        return this.segments[s][(pos - segmentOffset) + segmentPos];
    }

    @Override
    public final boolean e(int offset, byte[] other, int otherOffset, int byteCount) {
        d_2.e(other, "other");
        // Out-of-range arguments return false instead of throwing.
        if (offset < 0 || offset > a() - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        int limit = offset + byteCount;
        int s = b_2.b(this, offset);
        int segmentOffset;
        // Each pass compares the part of the range that lies in segment s, count bytes, and then
        // moves both offsets on. Example: offset 2 with byteCount 4 covers 1 byte of segment 0
        // (min(6, 3) - 2) and then 3 bytes of segment 1 (min(6, 8) - 3).
        while (offset < limit) {
            if (s == 0) {
                segmentOffset = 0;
            } else {
                segmentOffset = this.directory[s - 1];
            }
            int segmentSize = this.directory[s] - segmentOffset;
            int segmentPos = this.directory[this.segments.length + s];
            int count = Math.min(limit, segmentOffset + segmentSize) - offset;
            int segmentOffset2 = (offset - segmentOffset) + segmentPos;
            if (!l_2.a(segmentOffset2, otherOffset, count, this.segments[s], other)) {
                return false;
            }
            otherOffset += count;
            offset += count;
            s++;
        }
        return true;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof i_2) {
            i_2 byteString = (i_2) o;
            // Any i_2 of the same length counts as equal when f matches all of its bytes, so
            // nothing is joined into a single array.
            if (byteString.a() == a() && f(byteString, a())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean f(i_2 other, int byteCount) {
        int segmentOffset;
        d_2.e(other, "other");
        if (a() - byteCount >= 0) {
            int s = b_2.b(this, 0);
            int i = 0;
            int k = 0;
            while (true) {
                if (i >= byteCount) {
                    return true;
                }
                if (s == 0) {
                    segmentOffset = 0;
                } else {
                    segmentOffset = this.directory[s - 1];
                }
                int segmentSize = this.directory[s] - segmentOffset;
                int segmentPos = this.directory[this.segments.length + s];
                int count = Math.min(byteCount, segmentOffset + segmentSize) - i;
                int segmentOffset2 = (i - segmentOffset) + segmentPos;
                if (!other.e(k, this.segments[s], segmentOffset2, count)) {
                    break;
                }
                k += count;
                i += count;
                s++;
            }
            return false;
        }
        return false;
    }

    @Override
    public final i_2 g() {
        return new i_2(joinSegments()).g();
    }

    @Override
    public final int hashCode() {
        // Field b caches the hash, with 0 meaning not yet computed; the loop starts from 1 and
        // folds in each used byte as result * 31 + byte, reading only each segment's used range.
        int hash = this.b;
        if (hash != 0) {
            return hash;
        }
        byte[][] segments = this.segments;
        int segmentCount = segments.length;
        int segmentOffset = 0;
        int s = 0;
        int result = 1;
        while (s < segmentCount) {
            int pos = this.directory[segmentCount + s];
            int nextSegmentOffset = this.directory[s];
            byte[] segment = segments[s];
            // Despite its name, segmentSize here is the end index in the array, start position
            // plus length, not the length itself.
            int segmentSize = (nextSegmentOffset - segmentOffset) + pos;
            for (int i = pos; i < segmentSize; i++) {
                result = (result * 31) + segment[i];
            }
            s++;
            segmentOffset = nextSegmentOffset;
        }
        this.b = result;
        return result;
    }

    @Override
    public final void i(f buffer, int byteCount) {
        int s = b_2.b(this, 0);
        int offset = 0;
        while (offset < byteCount) {
            int segmentOffset = s == 0 ? 0 : this.directory[s - 1];
            int segmentSize = this.directory[s] - segmentOffset;
            int segmentPos = this.directory[this.segments.length + s];
            int count = Math.min(byteCount, segmentOffset + segmentSize) - offset;
            int segmentOffset2 = (offset - segmentOffset) + segmentPos;
            byte[] data = this.segments[s];
            r_2 segment = new r_2(data, segmentOffset2, segmentOffset2 + count, true);
            r_2 head = buffer.a;
            // An empty buffer gets the node as its head with its g and f_2 links pointing to
            // itself; otherwise the node is passed to b on the node reached through head.g.
            if (head == null) {
                segment.g = segment;
                segment.f_2 = segment;
                buffer.a = segment;
            } else {
                r_2 tail = head.g;
                d_2.b(tail);
                tail.b(segment);
            }
            offset += count;
            s++;
        }
        buffer.b += (long) byteCount;
    }

    /**
     * Allocates a() bytes and, segment by segment, passes x5.f.z the destination offset, the used
     * range pos to pos + segmentSize, the segment and result; destinationOffset then advances by
     * that segment's length.
     */
    public final byte[] joinSegments() {
        byte[] result = new byte[a()];
        byte[][] segments = this.segments;
        int segmentCount = segments.length;
        int segmentOffset = 0;
        int destinationOffset = 0;
        int s = 0;
        while (s < segmentCount) {
            int pos = this.directory[segmentCount + s];
            int nextSegmentOffset = this.directory[s];
            byte[] segment = segments[s];
            int segmentSize = nextSegmentOffset - segmentOffset;
            x5.f.z(destinationOffset, pos, pos + segmentSize, segment, result);
            destinationOffset += segmentSize;
            s++;
            segmentOffset = nextSegmentOffset;
        }
        return result;
    }

    @Override
    public final String toString() {
        return new i_2(joinSegments()).toString();
    }
}
