/*
 * Four-value rating enum: good, medium, poor or unknown.
 */
package com.example.smartdriver.utils;

public enum IndividualRating {
    GOOD,
    MEDIUM,
    POOR,
    UNKNOWN
}
