package app.costs2;

/**
 * A vehicle's fuel. The names are stored in the vehicle list and the cost screen maps its radio
 * buttons by ordinal, so neither the names nor the order may change.
 */
public enum FuelType {
    PETROL,
    DIESEL,
    LPG,
    ELECTRIC,
    HYBRID
}
