/*
 * Models one link in a chain of segments and computes, at construction, the running bit total for
 * the chain up to and including this segment. A header is charged when a new mode or charset
 * starts, and data bits are then added by mode.
 */
package app.qr.encode;

import qrinput.InputText;
import qrmodel.EncodingMode;
import qrmodel.Version;
import textencoding.CharsetConfig;

public final class Segment {

    public final EncodingMode mode;
    public final int start;
    public final int length;
    public final Segment previous;
    public final int encodingIndex;
    public final int bitCount;

    public Segment(InputText input, EncodingMode mode, int start, int encodingIndex, int length, Segment previous,
            Version version) {
        this.mode = mode;
        this.start = start;
        // Only BYTE segments choose their own charset index; any other mode with a predecessor
        // inherits the predecessor's index, so the charset carries along the chain.
        this.encodingIndex = mode != EncodingMode.BYTE && previous != null
                ? previous.encodingIndex
                : encodingIndex;
        this.length = length;
        this.previous = previous;
        int bitCount = previous != null ? previous.bitCount : 0;
        boolean changed = mode == EncodingMode.BYTE && previous == null && this.encodingIndex != 0
                || previous != null && this.encodingIndex != previous.encodingIndex;
        if (previous == null || mode != previous.mode || changed) {
            // For a first segment the total starts at 0, so it becomes 4 plus
            // characterCountBits(version); a continuation in the same mode and charset adds no
            // header.
            bitCount += 4 + mode.characterCountBits(version);
        }
        // data bits per mode, selected by the mode's ordinal
        switch (mode.ordinal()) {
            case 1:
                // The ordinal-1 branch charges 4, 7 or 10 bits for a length of 1, 2 or anything
                // else, and ordinal 2 charges 6 or 11.
                bitCount += length == 1 ? 4 : length == 2 ? 7 : 10;
                break;
            case 2:
                bitCount += length == 1 ? 6 : 11;
                break;
            case 4:
                CharsetConfig config = (CharsetConfig) input.charsetConfig;
                bitCount += ((String) input.text).substring(start, length + start)
                        .getBytes(config.encoders[encodingIndex].charset())
                        .length * 8;
                if (changed) {
                    // add ECI block to mark the new charset
                    bitCount += 12;
                }
                break;
            case 6:
                bitCount += 13;
                break;
        }

        this.bitCount = bitCount;
    }

}
