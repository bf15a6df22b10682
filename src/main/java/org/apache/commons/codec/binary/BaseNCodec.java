/*
 * Buffering core for block codecs. A subclass's encode(byte[], int, int, Context) writes output
 * into the Context buffer, growing it through ensureBufferSize, and readResults copies that output
 * out. The one-shot encode(byte[]) runs one fresh Context through three steps: a data pass, an
 * end-of-input pass with length -1, and a single drain. All per-run state lives in Context, so the
 * codec's own fields stay fixed after construction. The line length is stored already rounded to
 * whole encoded blocks.
 */
package org.apache.commons.codec.binary;

/**
 * Shared block coding core. Input goes in through encode(byte[], int, int, Context), and the
 * buffered output is drained with readResults(byte[], int, int, Context).
 */
public abstract class BaseNCodec {

    /**
     * The state of one coding run: the output buffer, where the next byte is written and read,
     * and whether the input has ended.
     */
    static class Context {

        // Output buffer; null until the first write, and again once everything written has been read.
        byte[] buffer;
        // Position where the next byte is written.
        int pos;
        // Position where the next byte is read.
        int readPos;
        // Set at end of input.
        boolean eof;
    }

    private final int unencodedBlockSize;
    /**
     * Besides the block size, this is the unit that lineLength is rounded down to in the
     * constructor.
     */
    private final int encodedBlockSize;
    protected final int lineLength;
    /**
     * Stored as given even when lines are not split; in that case only lineLength is forced to 0.
     */
    private final int chunkSeparatorLength;
    /**
     * Fixed for every subclass; containsAlphabetOrPad tests it separately from isInAlphabet.
     */
    protected final byte pad = '=';

    protected BaseNCodec(final int unencodedBlockSize, final int encodedBlockSize,
            final int lineLength, final int lineSeparatorLength) {
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        // Splitting needs both a positive line length and a positive separator length; if either
        // is 0 or below, lineLength becomes 0.
        final boolean useChunking = lineLength > 0 && lineSeparatorLength > 0;
        // Rounds the line length down to whole encoded blocks, or uses 0 when lines are not split.
        // With blocks of 4, 76 stays 76 and 78 becomes 76.
        this.lineLength = useChunking ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        this.chunkSeparatorLength = lineSeparatorLength;
    }

    /**
     * Called with inAvail of 0 or more for data, and with a negative inAvail to mark end of input,
     * as encode(byte[]) does.
     */
    abstract void encode(final byte[] in, int inPos, int inAvail, final Context context);

    int available(final Context context) {
        // Unread byte count is context.pos minus context.readPos, and 0 while no buffer exists.
        return context.buffer != null ? context.pos - context.readPos : 0;
    }

    protected int getDefaultBufferSize() {
        return 8192;
    }

    /**
     * The first call allocates getDefaultBufferSize() bytes and resets both positions. Later calls double the length
     * and keep the contents.
     */
    private byte[] resizeBuffer(final Context context) {
        if (context.buffer == null) {
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;
        } else {
            final byte[] b = new byte[context.buffer.length * 2];
            System.arraycopy(context.buffer, 0, b, 0, context.buffer.length);
            context.buffer = b;
        }
        return context.buffer;
    }

    /**
     * Grows only when pos + minCapacity exceeds the length. With length 8192, pos 8190 and
     * minCapacity 4, the buffer becomes 16384 bytes and pos is kept.
     */
    protected byte[] ensureBufferSize(final int minCapacity, final Context context) {
        if (context.buffer == null || context.buffer.length < context.pos + minCapacity) {
            return resizeBuffer(context);
        }
        return context.buffer;
    }

    int readResults(final byte[] b, final int bPos, final int bAvail, final Context context) {
        if (context.buffer != null) {
            // Copies at most bAvail bytes. With 10 unread and bAvail 4, it copies 4, advances
            // readPos by 4 and leaves 6.
            final int len = Math.min(available(context), bAvail);
            System.arraycopy(context.buffer, context.readPos, b, bPos, len);
            context.readPos += len;
            // Once everything written has been read, the buffer is dropped, so the next write
            // allocates a new one.
            if (context.readPos >= context.pos) {
                context.buffer = null;
            }
            return len;
        }
        // Returns -1 only after end of input with nothing left. 0 means more may still come.
        return context.eof ? -1 : 0;
    }

    public byte[] encode(final byte[] pArray) {
        // Null and empty input come back as the same reference, without encoding.
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final Context context = new Context();
        encode(pArray, 0, pArray.length, context);
        // a negative length marks the end of input
        encode(pArray, 0, -1, context);
        // Sized to exactly the unread bytes, so one drain empties the buffer.
        final byte[] result = new byte[context.pos - context.readPos];
        readResults(result, 0, result.length, context);
        return result;
    }

    /**
     * Scans until the first byte that is the pad or in the alphabet; null and empty arrays give
     * false.
     */
    protected boolean containsAlphabetOrPad(final byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            // The pad counts as a match even when isInAlphabet(byte) rejects it.
            if (pad == element || isInAlphabet(element))  {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides membership for a single byte; the pad is handled apart from this by
     * containsAlphabetOrPad.
     */
    protected abstract boolean isInAlphabet(byte octet);
}
