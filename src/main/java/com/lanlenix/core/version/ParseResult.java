package com.lanlenix.core.version;

/**
 * Holds the outcome of reading one version component. number is -1 when no digit was found at the
 * start position.
 */
class ParseResult {
    /** The position in the string where parsing of the next component starts. */
    int end;

    /** The actual number. */
    int number;

    /** The rest of string after the number, or null if none is kept. */
    String remainder;

    /** The Version object that owns this object */
    final Version owner;

    /**
     * Constructor.
     *
     * @param owner The Version class that owns this class.
     */
    private ParseResult(Version owner) {
        this.owner = owner;
    }

    /**
     * Package-private constructor; the tag argument is not used.
     *
     * @param owner The Version class that owns this class.
     * @param tag   Unused.
     */
    ParseResult(Version owner, ConstructorTag tag) {
        // The tag only selects this constructor. Passing null is allowed because it is never read.
        this(owner);
    }

}
