/*
 * Empty package-private class in the node package with no members.
 */
package com.lanlenix.core.node;

class NodeUtils {

}
