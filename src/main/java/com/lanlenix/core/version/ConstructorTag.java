package com.lanlenix.core.version;

/**
 * Tag type used only to select the package-private ParseResult constructor.
 */
class ConstructorTag {}
