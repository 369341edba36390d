/*
 * Names each MRZ layout with its zone size, so text can be matched to a layout by row count and
 * row length; TD3 and MRV_A both measure 2 × 44, and TD2 and MRV_B both measure 2 × 36, so size
 * alone does not separate them.
 */
package com.garbezo.rosetta.lib.mrz.types;

/**
 * The ICAO 9303 machine-readable zone layouts, by rows and characters per row. BROKEN marks text
 * that looks like an MRZ but fits none of them.
 */
public enum MrzFormat {
    /** ID card, 3 rows of 30. */
    TD1(3, 30),
    /** ID card or other official travel document, 2 rows of 36. */
    TD2(2, 36),
    /** Passport, 2 rows of 44. */
    TD3(2, 44),
    /** Visa A, 2 rows of 44, no composite check digit. */
    MRV_A(2, 44),
    /** Visa B, 2 rows of 36, no composite check digit. */
    MRV_B(2, 36),
    BROKEN(0, 0);

    public final int rows;
    public final int columns;

    MrzFormat(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }
}
