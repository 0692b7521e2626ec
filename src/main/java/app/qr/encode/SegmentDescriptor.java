/*
 * Describes a segment of the source text by mode, start, length and charset index, with no running
 * bit total. byteLength measures the segment's encoded size, and toString gives a readable label.
 */
package app.qr.encode;

import qrinput.InputText;
import qrmodel.EncodingMode;
import qrsource.SegmentSource;
import textencoding.CharsetConfig;

public final class SegmentDescriptor {
    public final SegmentSource source;
    public final EncodingMode mode;
    public final int start;
    public final int encodingIndex;
    public final int length;

    public SegmentDescriptor(SegmentSource input, EncodingMode mode, int start, int encodingIndex,
                             int length) {
        this.source = input;
        this.mode = mode;
        this.start = start;
        this.encodingIndex = encodingIndex;
        this.length = length;
    }

    /**
     * For BYTE the substring is encoded with the charset at encodingIndex and its byte count is
     * returned, e.g. two characters of two bytes each give 4. Any other mode returns the character
     * length unchanged.
     */
    public final int byteLength() {
        if (mode == EncodingMode.BYTE) {
            InputText input = (InputText) source.input;
            CharsetConfig config = (CharsetConfig) input.charsetConfig;
            return ((String) input.text)
                           .substring(start, start + length)
                           .getBytes(config.encoders[encodingIndex].charset())
                           .length;
        } else
            return this.length;
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();
        result.append(mode).append('(');
        // An ECI descriptor shows its charset's display name instead of text, so start and length
        // are not used for it.
        if (mode == EncodingMode.ECI) {
            InputText source = (InputText) this.source.input;
            CharsetConfig config = (CharsetConfig) source.charsetConfig;
            result.append(config.encoders[encodingIndex].charset()
                                  .displayName());
        } else {
            InputText source = (InputText) this.source.input;
            String substring = ((String) source.text)
                                       .substring(start, start + length);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < substring.length(); i++) {
                // Only printable ASCII from space to tilde is kept, and anything else becomes a
                // dot, so "a", a tab and "b" appear as a.b.
                if (substring.charAt(i) >= ' ' && substring.charAt(i) <= '~')
                    sb.append(substring.charAt(i));
                else
                    sb.append('.');
            }
            result.append(sb.toString());
        }
        result.append(')');
        return result.toString();
    }
}
