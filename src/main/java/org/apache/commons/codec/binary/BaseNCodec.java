package org.a.a.a.a;

/**
 * Shared block coding core. Input goes in through a(byte[], int, int, c), and the buffered output
 * is drained with b(byte[], int, int, c).
 */
public abstract class b {

    private final int a;
    private final int d_2;
    protected final int c;
    private final int e;
    protected final byte b = '=';

    protected b(final int unencodedBlockSize, final int encodedBlockSize,
            final int lineLength, final int lineSeparatorLength) {
        this.a = unencodedBlockSize;
        this.d_2 = encodedBlockSize;
        final boolean useChunking = lineLength > 0 && lineSeparatorLength > 0;
        // Rounds the line length down to whole encoded blocks, or uses 0 when lines are not split.
        // With blocks of 4, 76 stays 76 and 78 becomes 76.
        this.c = useChunking ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        this.e = lineSeparatorLength;
    }

    abstract void a(final byte[] in, int inPos, int inAvail, final c context);

    int a(final c context) {
        // Unread byte count is context.d minus context.e, and 0 while no buffer exists.
        return context.c != null ? context.d - context.e : 0;
    }

    protected int a() {
        return 8192;
    }

    /**
     * The first call allocates a() bytes and resets both positions. Later calls double the length
     * and keep the contents.
     */
    private byte[] b(final c context) {
        if (context.c == null) {
            context.c = new byte[a()];
            context.d = 0;
            context.e = 0;
        } else {
            final byte[] b = new byte[context.c.length * 2];
            System.arraycopy(context.c, 0, b, 0, context.c.length);
            context.c = b;
        }
        return context.c;
    }

    protected byte[] a(final int minCapacity, final c context) {
        if (context.c == null || context.c.length < context.d + minCapacity) {
            return b(context);
        }
        return context.c;
    }

    int b(final byte[] b, final int bPos, final int bAvail, final c context) {
        if (context.c != null) {
            final int len = Math.min(a(context), bAvail);
            System.arraycopy(context.c, context.e, b, bPos, len);
            context.e += len;
            // Once everything written has been read, the buffer is dropped, so the next write
            // allocates a new one.
            if (context.e >= context.d) {
                context.c = null;
            }
            return len;
        }
        // Returns -1 only after end of input with nothing left. 0 means more may still come.
        return context.f ? -1 : 0;
    }

    public byte[] a(final byte[] pArray) {
        if (pArray == null || pArray.length == 0) {
            return pArray;
        }
        final c context = new c();
        a(pArray, 0, pArray.length, context);
        // a negative length marks the end of input
        a(pArray, 0, -1, context);
        // Sized to exactly the unread bytes, so one drain empties the buffer.
        final byte[] result = new byte[context.d - context.e];
        b(result, 0, result.length, context);
        return result;
    }

    protected boolean b(final byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (final byte element : arrayOctet) {
            // '=' counts as a match even when a(byte) rejects it.
            if ('=' == element || a(element))  {
                return true;
            }
        }
        return false;
    }

    protected abstract boolean a(byte octet);
}
