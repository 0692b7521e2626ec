package app.costs2;

/** The period a vehicle's fixed cost is paid for. The names are stored in the vehicle list. */
public enum FixedPeriod {
    WEEK,
    MONTH
}
