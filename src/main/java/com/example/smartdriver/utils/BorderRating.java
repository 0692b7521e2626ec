/*
 * Four-level rating enum with green, yellow, red and gray values.
 */
package com.example.smartdriver.utils;

public enum BorderRating {
    GREEN,
    YELLOW,
    RED,
    GRAY
}
