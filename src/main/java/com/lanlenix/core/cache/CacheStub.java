/*
 * An empty package-private class with no members.
 */
package com.lanlenix.core.cache;

class CacheStub {

}
