package shift;

/**
 * What a span of the shift log was. The names are stored in work_time.jsonl and the order is read
 * by ordinal (0 work, 2 rest), so neither may change.
 */
public enum SegmentKind {
    WORK,
    UNCLASSIFIED,
    REST
}
