package org.a.a.a.a;

/**
 * The state of one coding run in b: the output buffer, where the next byte is written and read,
 * and whether the input has ended.
 */
class c {

    // Output buffer; null until the first write, and again once everything written has been read.
    byte[] c;
    // Position where the next byte is written.
    int d;
    // Position where the next byte is read.
    int e;
    // Set at end of input.
    boolean f;
}
