/*
 * Holds constant int arrays of attribute ids, each meant to be passed whole to a styled-attribute
 * lookup, where a value's position in its array is the index used to read its result back. Every
 * array here lists its values in ascending order, which such lookups rely on. Inserting, removing
 * or reordering a value shifts the index of each value after it for any reader of that array.
 * Several arrays repeat values from others, so one id can sit at different indices in different
 * arrays.
 */
package app.styleables;

// Attribute id arrays used for styled attribute lookups.
public abstract class StyleableIds {

    /**
     * Twelve ids, readable at indices 0 to 11.
     */
    public static final int[] ActionMode = {
            2130903110,
            2130903120,
            2130903121,
            2130903123,
            2130903124,
            2130903125,
            2130903560,
            2130903561,
            2130903790,
            2130903868,
            2130904237,
            2130904238
    };
    /**
     * Its first five ids also open SnackbarLayout in the same order, so indices 0 to 4 name the
     * same id in both arrays.
     */
    public static final int[] ActionBar = {
            16843039,
            16843040,
            16843840,
            2130903118,
            2130903132,
            2130903133,
            2130903134,
            2130903135,
            2130903136,
            2130903138,
            2130903139,
            2130903140,
            2130903141,
            2130903538,
            2130903739,
            2130903740,
            2130903741,
            2130903880,
            2130903882,
            2130903883,
            2130903886,
            2130903962,
            2130903970,
            2130903974
    };
    /**
     * Forty-two ids; index 0 holds the same id that opens TextStyleAttrs and ThemeEnforcement.
     */
    public static final int[] Chip = {
            16842804,
            16842901,
            16842904,
            16842923,
            16843039,
            16843087,
            16843237,
            2130903215,
            2130903216,
            2130903220,
            2130903221,
            2130903224,
            2130903225,
            2130903226,
            2130903228,
            2130903229,
            2130903230,
            2130903231,
            2130903232,
            2130903233,
            2130903234,
            2130903239,
            2130903240,
            2130903241,
            2130903243,
            2130903258,
            2130903259,
            2130903260,
            2130903261,
            2130903262,
            2130903263,
            2130903264,
            2130903442,
            2130903550,
            2130903564,
            2130903568,
            2130903942,
            2130903962,
            2130903970,
            2130903979,
            2130904130,
            2130904145
    };
    public static final int[] AttrPair = {
            2130903254,
            2130903257
    };
    public static final int[] AttrTriple = {
            2130903255,
            2130903770,
            2130903960
    };
    /**
     * ShapeableImageViewSubset below holds only this array's first id, so index 0 reads the same
     * id from either array.
     */
    public static final int[] ShapeableImageView = {
            2130903130,
            2130903131
    };
    public static final int[] ShapeableImageViewSubset = {
            2130903130
    };
    public static final int[] ForegroundLinearLayout = {
            16843017,
            16843264,
            2130903535
    };
    public static final int[] AttrQuartet = {
            2130903111,
            2130903112,
            2130903113,
            2130903114
    };
    public static final int[] FloatingActionButton = {
            16843296,
            16843916,
            2130903986,
            2130903987,
            2130903988,
            2130903989
    };
    /**
     * Indices 1 to 4 hold the four ids that open InsetAttrs at 0 to 3, so an id read at index k in
     * InsetAttrs is read at k + 1 here.
     */
    public static final int[] MaterialButton = {
            16842964,
            16843191,
            16843192,
            16843193,
            16843194,
            16843237,
            2130903118,
            2130903119,
            2130903354,
            2130903426,
            2130903563,
            2130903565,
            2130903566,
            2130903567,
            2130903569,
            2130903570,
            2130903942,
            2130903962,
            2130903970,
            2130904031,
            2130904032,
            2130904188
    };
    /**
     * Index 0 holds the same id that opens TextInputLayout.
     */
    public static final int[] EnabledAttrs = {
            16842766,
            2130903213,
            2130903959,
            2130903992
    };
    public static final int[] ImageFilterView = {
            16843277,
            2130903379,
            2130903380,
            2130903381,
            2130903382,
            2130903867,
            2130903927,
            2130904267,
            2130904268,
            2130904269
    };
    public static final int[] InsetAttrs = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130903596,
            2130903608,
            2130903609,
            2130903616,
            2130903617,
            2130903621
    };
    public static final int[] CompoundButton = {
            16843015,
            2130903170,
            2130903172,
            2130903174,
            2130903175,
            2130903180,
            2130903207,
            2130903222,
            2130903443,
            2130903450,
            2130904234
    };
    /**
     * Both ids are taken from CompoundButton, where 2130903180 sits at index 5 and 2130904234 at
     * index 10; here they sit at 0 and 1, so indices cannot be shared between the two arrays.
     */
    public static final int[] CompoundButtonSubset = {
            2130903180,
            2130904234
    };
    /**
     * These two ids also appear side by side in ActionBar, Chip, MaterialButton, AttrGroup,
     * SnackbarLayout, MaxWidthAttrs and TextInputLayout, each time at a different index.
     */
    public static final int[] AppBarLayoutStates = {
            2130903962,
            2130903970
    };
    public static final int[] StyleAttrs = {
            16843958,
            16844159,
            2130903713
    };
    /**
     * Differs from StyleAttrs only at index 0; indices 1 and 2 hold the same ids in both arrays.
     */
    public static final int[] TextStyleAttrs = {
            16842804,
            16844159,
            2130903713
    };
    public static final int[] AttrQuintet = {
            2130903733,
            2130903735,
            2130903861,
            2130904040,
            2130904174
    };
    /**
     * Holds the middle id of AttrTriple, which is read at index 1 there but at index 0 here.
     */
    public static final int[] AttrTripleSubset = {
            2130903770
    };
    public static final int[] ShapeAppearance = {
            2130903137
    };
    /**
     * Runs from 2130903349 to 2130903359 but leaves out 2130903354, which MaterialButton holds
     * instead; ten ids in all.
     */
    public static final int[] RoundedImageView = {
            2130903349,
            2130903350,
            2130903351,
            2130903352,
            2130903353,
            2130903355,
            2130903356,
            2130903357,
            2130903358,
            2130903359
    };
    /**
     * Seven consecutive ids followed by the four that precede MaterialButton's last entry.
     */
    public static final int[] AttrGroup = {
            2130903337,
            2130903338,
            2130903339,
            2130903340,
            2130903341,
            2130903342,
            2130903343,
            2130903962,
            2130903970,
            2130904031,
            2130904032
    };
    public static final int[] SnackbarLayout = {
            16843039,
            16843040,
            16843840,
            2130903118,
            2130903132,
            2130903348,
            2130903962,
            2130903970
    };
    public static final int[] MaxWidthAttrs = {
            16843039,
            2130903076,
            2130903093,
            2130903115,
            2130903118,
            2130903119,
            2130903426,
            2130903788,
            2130903962,
            2130903970
    };
    /**
     * Consecutive from 2130904052 to 2130904080 except 2130904074 and 2130904077, so index equals
     * value minus 2130904052 only up to index 21; index 22 holds 2130904075.
     */
    public static final int[] LargeAttrGroup = {
            2130904052,
            2130904053,
            2130904054,
            2130904055,
            2130904056,
            2130904057,
            2130904058,
            2130904059,
            2130904060,
            2130904061,
            2130904062,
            2130904063,
            2130904064,
            2130904065,
            2130904066,
            2130904067,
            2130904068,
            2130904069,
            2130904070,
            2130904071,
            2130904072,
            2130904073,
            2130904075,
            2130904076,
            2130904078,
            2130904079,
            2130904080
    };
    public static final int[] MaterialTextAppearance = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130903522,
            2130903531,
            2130904085,
            2130904140
    };
    /**
     * A one-element array whose only readable index is 0.
     */
    public static final int[] SingleAttr = {
            2130904135
    };
    /**
     * Seventy-two ids, the longest array here, so a misplaced insertion shifts the most indices.
     */
    public static final int[] TextInputLayout = {
            16842766,
            16842906,
            16843039,
            16843071,
            16843088,
            16843095,
            16843098,
            2130903153,
            2130903154,
            2130903155,
            2130903156,
            2130903157,
            2130903158,
            2130903159,
            2130903160,
            2130903161,
            2130903162,
            2130903163,
            2130903360,
            2130903361,
            2130903362,
            2130903363,
            2130903364,
            2130903365,
            2130903432,
            2130903433,
            2130903434,
            2130903435,
            2130903436,
            2130903437,
            2130903438,
            2130903439,
            2130903444,
            2130903445,
            2130903446,
            2130903447,
            2130903448,
            2130903449,
            2130903451,
            2130903452,
            2130903455,
            2130903545,
            2130903546,
            2130903547,
            2130903548,
            2130903554,
            2130903555,
            2130903556,
            2130903557,
            2130903890,
            2130903891,
            2130903892,
            2130903893,
            2130903894,
            2130903903,
            2130903904,
            2130903905,
            2130903913,
            2130903914,
            2130903915,
            2130903962,
            2130903970,
            2130904012,
            2130904013,
            2130904014,
            2130904015,
            2130904016,
            2130904017,
            2130904018,
            2130904044,
            2130904045,
            2130904046
    };
    /**
     * Index 0 holds the same id as index 0 of Chip and TextStyleAttrs.
     */
    public static final int[] ThemeEnforcement = {
            16842804,
            2130903440,
            2130903441
    };
}
