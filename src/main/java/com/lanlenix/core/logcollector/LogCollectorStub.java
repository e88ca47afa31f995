package com.lanlenix.core.logcollector;

/**
 * Empty package-private class with no members.
 */
class LogCollectorStub {

}
