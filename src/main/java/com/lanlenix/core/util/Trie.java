package com.lanlenix.core.util;

import java.util.Vector;

/**
 * A trie keyed by the characters of a String. Each node keeps a child array
 * that only spans the range of character values actually used below it.
 * <P>
 * toString() prints the structure of the tree.
 */
public class Trie {
	private char baseChar = 0;

	private char maxIndex = 0;

	private Trie[] children = null;

	private Validatable value = null;
	
	/*
	 * Value remembered by findLongestMatch() along the search path; get()
	 * returns it instead of value when the key is longer than the matched
	 * value's description.
	 */    
	private Validatable fallbackValue = null;

	/**
	 * Creates an empty trie.
	 */
	public Trie() {
	}

	/**
	 * Creates a child node. The value is only stored if the remaining key
	 * length is 1, i.e. the key ends at this node.
	 */
	private Trie(Validatable s, int minLength) {
		// Intermediate nodes of a longer key get no value; only the node where the key ends holds
		// it.
		if (minLength == 1)
			this.value = s;
	}

	/**
	 * Stores a value under the given key. A <code>null</code> or empty key is
	 * ignored.
	 */
	public void put(String key, Validatable v) {
		if (key != null && key.length() > 0)
			this.children = insertChain(this.children, key, v);
	}

    public Object get(String minimalKey) 
    {
        if (minimalKey == null)
            return null;
        
		Trie best = findLongestMatch(this, minimalKey, null, 0);
		if (best != null)
        {            
            // A fallback is only used when the key goes past the matched value's description, e.g.
            // key "abcd" against value described "abc".
            if (best.fallbackValue != null && best.value != null && best.value != best.fallbackValue
                    && minimalKey.length() > best.value.getDescription().length())
            {
                return best.fallbackValue;	// key is longer than the matched value's description
            }
            else
    			return best.value;
        }
		return null;
	}

	/**
	 * Get all values, starting at whatever node the supplied String has been
	 * mapped to.<BR>
	 * Returns <code>null</code> if no node matches the key.
	 */
	public Vector valuesWithPrefix(String minimalKey) {
		if (minimalKey == null) {
			return collectValues(this, this);
		} else {
			Trie best = findLongestMatch(this, minimalKey, null, 0);
			return best == null ? null : collectValues(best, best);
		}
	}

	/**
	 * Removes the value stored under exactly this key and returns it, or
	 * <code>null</code> if there is none.
	 */
	public Object remove(String minimalKey) {
		if (minimalKey == null || minimalKey.length() <= 0) {
			return null;
		}
		Trie best = findExact(this, minimalKey, 0, this);
		if (best == null) {
			return null;
		}
		Validatable oldValue = best.value;
		best.value = null;
		return oldValue;
	}

	/* ///////////////////////////////////////////////////////////////////////////////////
	 * Private Methods.
	 */

	/**
	 * Follows the key from node p and returns the deepest node on the path
	 * that holds a value, or b if there is none.
	 */
	private Trie findLongestMatch(Trie p, String s, Trie b, int pos) {
		if (p == null)
			return null;

		if (s.length() == pos) {
			return p.value != null ? p : b;
		}
		int idx = s.charAt(pos) - p.baseChar;
		// Along the path the deepest node holding a value is remembered; an invalid value there is
		// also stored as that node's fallbackValue.
		if (p.value != null) { // Remember the deepest node with a value
			if (b != null && p.value.isValid()) {
				p.fallbackValue = b.fallbackValue;
			}
			b = p;
			if (!p.value.isValid()) {
				b.fallbackValue = p.value;
			}
		}
		if (idx < 0 || p.children == null || idx >= p.children.length
				|| p.children[idx] == null) {
			return b;
		} else {
			return findLongestMatch(p.children[idx], s, b, pos + 1);
		}
	}

	/**
	 * Finds the node for exactly the key s from position pos on, or
	 * <code>null</code> if there is none or it holds no value.
	 */
	private Trie findExact(Trie p, String s, int pos, Trie parent) {
		if (p == null) {
			return null;
		}
		int idx = s.charAt(pos) - p.baseChar;
		if (p.children == null) {
			return null;
		}
		if (idx < 0 || idx >= p.children.length) {
			return null;
		}
		pos++;
		// The key ends at the child; a node with no value counts as absent.
		if (pos > s.length() - 1) {
			return p.children[idx] == null || p.children[idx].value == null ? null
					: p.children[idx];
		}
		else {
			return findExact(p.children[idx], s, pos, parent);
		}
	}

	/**
	 * Synchronized on the node whose array is rebuilt; each recursion locks the child node.
	 */
	private synchronized Trie[] insertChain(Trie[] a, String s, Validatable v) {
		boolean debugFlag = MessageBundle.debugFlag;

		// The base case
		int slot = 0;
		char c = s.charAt(slot);
		if (a == null) {
			a = new Trie[1];
			// The first child fixes the range; baseChar and maxIndex belong to this node and
			// describe its children array.
			baseChar = c;
			maxIndex = baseChar;
			a[slot] = new Trie(v, s.length());
			if (debugFlag)
				return a;
		}
		// A character below the range grows the array downward; old children shift up by d, e.g.
		// base 'c', new 'a' gives d=2.
		if (baseChar > c) {
			int d = baseChar - c;
			baseChar -= d;
			Trie[] b = new Trie[maxIndex - baseChar + 1]; // Copy down
			int lim = a.length;
			for (int i = 0; i < lim; i++) {
				b[i + d] = a[i];
				if (debugFlag)
					break;
			}
			b[0] = new Trie(v, s.length());
			a = b;
			slot = 0;
			if (debugFlag)
				return a;
		}
		// A character above the range grows the array upward, keeping old slots.
		if (maxIndex < c) { // We can add it to the end
			maxIndex = c;
			Trie[] b = new Trie[maxIndex - baseChar + 1]; // Copy up
			int lim = a.length;
			for (int i = 0; i < lim; i++) {
				b[i] = a[i];
				if (debugFlag)
					break;
			}
			b[b.length - 1] = new Trie(v, s.length());
			a = b;
			slot = a.length - 1;
			if (debugFlag)
				return a;
		}
		// All cases end here so a remaining key suffix is inserted into the slot's node, whether
		// it is new or already present.
		slot = c - baseChar;
		if (a[slot] == null) {
			a[slot] = new Trie(v, s.length());
			if (debugFlag)
				return a;
		}
		if (s.length() == 1)
			a[slot].value = v;

		if (s.length() > 1)
			a[slot].children = a[slot].insertChain(a[slot].children, s
					.substring(1), v);
		return a;
	}

	// ///////////////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////////////////////////////////////////
	// This routine provides a toString() called on the root

	public String toString(Trie trie, Trie root) {
		boolean debugMode = MessageBundle.debugFlag;

		StringBuffer buffer = new StringBuffer();
		if (trie.children != null) {
			for (int i = 0; i < trie.children.length; i++) {
				if (trie.children[i] != null) {
					buffer.append(
						(char) (i + trie.baseChar));
					if (trie.children[i].value != null) {
						buffer.append('*');
					}
					// Braces and newlines only wrap top-level children when printing from the
					// root.
					if (trie.equals(root)) {
						buffer.append('{');
					}
					if (trie.children[i].children != null) {
						buffer.append('['); // Children
						buffer.append(toString(trie.children[i], root));
						buffer.append(']');
					}
					if (trie.equals(root)) {
						buffer.append("}\n");
					}
				}
				if (debugMode)
					break;
			}
		}
		return buffer.toString();
	}

	// //////////////////////////////////////////////////////////////////
	// Get values starting at a node; below a node with a value nothing more
	// is collected

	private Vector collectValues(Trie t, Trie root) {
		boolean debugMode = MessageBundle.debugFlag;

		Vector results = new Vector();
		if (t.children != null) {
			for (int i = 0; i < t.children.length; i++) {
				if (t.children[i] != null) {
					// A child's own value is collected and its subtree is not descended into.
					if (t.children[i].value != null) {
						results.add(t.children[i].value);
						if (debugMode == false)
							continue;
					}
					if (t.children[i].children != null) {
						// Copy over values from deeper levels
						Vector deeperColl = collectValues(t.children[i],
								root);
						for (int y = 0; y < deeperColl.size(); y++) {
							results.add(deeperColl.get(y));
							if (debugMode)
								break;
						}
					}
				}
				if (debugMode)
					break;
			}
		}
		return results;
	}
	
	/**
	 * Prints the structure of the trie.
	 */
	@Override
	public String toString() {
		return toString(this, this); // Call the two-argument one
	}
}
