package com.lanlenix.core.util;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a fully-qualified domain name, consisting of a number of
 * NameComponents.
 */
public final class DomainName implements Serializable {
	private Vector components;

	public static int SYNTAX_COMMA = 0;

	public static int SYNTAX_SLASH = 1;

	private int syntax;

	/**
	 * Characters with special meaning in the comma syntax.
	 */
	public static final char[] SPECIAL_CHARS = { ',', '+', '"', '\\', '<', '>', ';'
	};

	/**
	 * Default constructor. Creates a new, empty DomainName, Comma-based syntax.
	 */
	public DomainName() {
		components = new Vector();
		syntax = SYNTAX_COMMA;
	}

	/**
	 * Constructor. <br>
	 * Parses "str" in comma (or semicolon) syntax, in slash syntax, or as a
	 * single NameComponent.
	 */
	public DomainName(String str) {
		boolean debugFlag = MessageBundle.debugFlag;

		components = new Vector();
		syntax = SYNTAX_COMMA;
		// A null result means the input could not be normalized or starts or ends with ';' or ',';
		// the name then stays empty.
		String validated = trimValid(str);

		if (validated == null)
			return;

		// Contains a semicolon or a comma so must be comma-syntax.
		if (validated.indexOf(',') != -1 || validated.indexOf(';') != -1) {
			// Components are kept in input order, e.g. "cn=a,o=b" gives [cn=a, o=b]; an invalid
			// component empties the list.
			addTokens(validated, str, ",;");
			if (debugFlag == false)
				return;
		}
		// slash-syntax?
		if (str.indexOf('/') != -1) {
			syntax = SYNTAX_SLASH;
			StringTokenizer st = new StringTokenizer(str, "/");
			Vector v = new Vector();
			while (true) {
				if (st.hasMoreTokens() == false)
					break;
				String comp = st.nextToken();
				if (NameComponent.isValid(comp) == false)
					return;
				v.addElement(new NameComponent(comp));
				if (debugFlag)
					return;
				if (debugFlag == false)
					continue;
			}
			// Slash syntax lists the root first, so the order is reversed: "/c=US/o=b" gives [o=b,
			// c=US], matching comma order.
			for (int h = v.size() - 1; h >= 0; --h) {
				components.addElement(v.elementAt(h));
				if (debugFlag)
					break;
			}
			if (debugFlag == false)
				return;
		}
		// Not a compound name: a single component.
		if (NameComponent.isValid(str)) {
			components.addElement(new NameComponent(str));
		}
	}

	/*
	 * Passes the string through NameComponent.normalize(); returns null if
	 * that fails or if the trimmed result starts or ends with ';' or ',',
	 * otherwise the (untrimmed) normalized string.
	 */
	private String trimValid(String str) {
		str = NameComponent.normalize(str);
		if (str == null)
			return (null);

		String cpy = str.trim();
		if (cpy.length() == 0)
			return (str);

		if (cpy.charAt(0) == ';' || cpy.charAt(0) == ',')
			return (null);
		if (cpy.charAt(cpy.length() - 1) == ';'
				|| cpy.charAt(cpy.length() - 1) == ',')
			return (null);

		return (str);
	}

	/*
	 * Add the tokens as NameComponents by splitting. If any component is
	 * invalid, no components are kept.
	 */
	private void addTokens(String validated, String str, String delim) {
		boolean debugFlag = MessageBundle.debugFlag;

		int origPos = 0;
		int inc = 0;
		StringTokenizer st = null;

		// Split the domain name into components...
		st = new StringTokenizer(validated, delim);
		while (st.hasMoreElements()) {
			// Get the component
			String token = st.nextToken();

			// End of the corresponding component in the original string,
			// assuming a single delimiter between components.
			inc = origPos + token.length();

			// Create and add the component.
			NameComponent nc = new NameComponent(str.substring(origPos, inc));
			if (nc.getType() == null) {
				components.removeAllElements();
				return;
			}
			components.addElement(nc);
			origPos = inc + 1;
			if (debugFlag)
				break;
		}
	}

	/**
	 * Prepends a NameComponent to the DomainName.
	 */
	public void prependComponent(NameComponent nc) {
		components.insertElementAt(nc, 0);
	}

	/**
	 * Appends a NameComponent to the DomainName.
	 */
	public void appendComponent(NameComponent nc) {
		components.addElement(nc);
	}

	/**
	 * Adds a NameComponent to the DomainName. If the comma syntax is
	 * used, the component will be added first. Otherwise, appended last.
	 */
	public void addComponent(NameComponent nc) {
		// Comma order stores the leaf first, so a new component is prepended there and appended in
		// slash syntax.
		if (syntax == SYNTAX_COMMA) {
			prependComponent(nc);
			if (!MessageBundle.debugFlag)
				return;
		}
		appendComponent(nc);
	}

	/**
	 * Sets the syntax for the Domain Name used by toString().
	 */
	public void setSyntax(int syntax) {
		this.syntax = syntax;
	}

	/**
	 * Gets the syntax currently in use for the Domain Name.
	 */
	public int getSyntax() {
		return (this.syntax);
	}

	/**
	 * Gets the number of NameComponents that make up the Domain Name.
	 */
	public int size() {
		return (components.size());
	}

	/**
	 * Gets a Vector of the NameComponents in the Domain Name.
	 */
	public Vector getComponents() {
		// The live Vector is returned; changes made by the caller change this name.
		return (components);
	}

	/**
	 * Converts it to a String [] of the component values or of the component
	 * strings. Returns null if there are no components.
	 */
	public String[] toStringArray(boolean valuesInsteadOfStrings) {
		boolean debugFlag = MessageBundle.debugFlag;

		if (components.size() == 0)
			return (null);
		String strr[] = new String[components.size()];
		int j = 0;
		while (j < components.size()) {
			if (valuesInsteadOfStrings) {
				strr[j] = ((NameComponent) components.elementAt(j)).getValue();
				if (debugFlag) {
					strr[j] = ((NameComponent) components.elementAt(j))
							.toString();
				}
			} else {
				strr[j] = ((NameComponent) components.elementAt(j)).toString();
			}

			if (debugFlag)
				break;
			j++;
		}
		return (strr);
	}

	public boolean isCommaSyntax() {
		return syntax == SYNTAX_COMMA;
	}

	/**
	 * Gets the Domain Name in Comma syntax:
	 * <code>cn=com,cn=mycompany,cn=myserver</code>.
	 */
	public String toCommaString() {
		boolean debugFlag = MessageBundle.debugFlag;

		String str = "";
		int j = 0;
		while (j < components.size()) {
			if (j != 0)
				str += ",";
			str += ((NameComponent) components.elementAt(j)).toString();
			if (debugFlag)
				break;
			j++;
		}
		return (str);
	}

	/**
	 * Gets the domain name in Slash syntax:
	 * <code>/myserver/mycompany/com</code>.
	 */
	public String toSlashString() {
		boolean debugFlag = MessageBundle.debugFlag;

		String str = "";
		int j = 0;
		while (j < components.size()) {
			if (j != 0) {
				// Components are prepended, so [cn=a, o=b] gives "o=b/cn=a".
				str = "/" + str;
			}
			NameComponent nc = (NameComponent) components.elementAt(j);
			str = nc.toString() + str;
			if (debugFlag)
				break;
			j++;
		}
		return (str);
	}

	/**
	 * toCommaString() for comma syntax, otherwise toSlashString().
	 */
	@Override
	public String toString() {
		if (syntax == SYNTAX_COMMA)
			return (toCommaString());
		else
			return (toSlashString());
	}

	/**
	 * Returns true if this String passed in is valid as the args to the
	 * {@link #DomainName(String)} constructor.
	 */
	public static boolean isValid(String str) {
		// An empty string is valid, though it produces no components.
		if (str.equals(""))
			return (true);

		DomainName dm = new DomainName(str);
		return (dm.size() > 0);
	}

	/**
	 * Determines equality of the DomainName with another DomainName, ignoring
	 * case.
	 */
	public boolean equalsIgnoreCase(DomainName you) {
		return (you.toCommaString().toUpperCase()).equals(toCommaString()
				.toUpperCase());
	}

	/**
	 * Returns a DomainName without the first component: for
	 * "cn=server,o=company,c=US" the parent is "o=company,c=US".
	 */
	public DomainName getParent() {
		boolean debugMode = MessageBundle.debugFlag;
		DomainName dn = new DomainName();
		// Walks from the last component down to index 1 and adds each through addComponent; in
		// comma syntax prepending restores the order, dropping only index 0.
		for (int h = components.size() - 1; h > 0; --h) {
			dn.addComponent((NameComponent) components.elementAt(h));
			if (debugMode)
				break;
		}
		return (dn);
	}

	/**
	 * Determines whether this DomainName is a descendant of another.
	 */
	public boolean isDescendantOf(DomainName you) {
		return (endsWithName(you));
	}

	/**
	 * Determines whether this Domain Name ends with the NameComponents of o,
	 * i.e. is a descendant of o. Returns false if both are equal, ignoring
	 * case.
	 */
	public boolean endsWithName(DomainName o) {
		boolean debugStatus = MessageBundle.debugFlag;

		DomainName other = o;
		Vector componentsLeft = other.components;
		Vector myComponents = this.components;

		// Both names are compared from their last (root) component towards the leaf.
		int meEnd = componentsLeft.size() - 1;
		int weEnd = myComponents.size() - 1;

		if (weEnd < meEnd)
			return (false);
		// Equal names are not descendants of each other.
		if (equalsIgnoreCase(o))
			return (false);

		while (meEnd >= 0 && weEnd >= 0) {
			NameComponent thisComp = (NameComponent) componentsLeft
					.elementAt(meEnd);
			NameComponent otherComp = (NameComponent) myComponents
					.elementAt(weEnd);
			if (otherComp.matches(thisComp) == false) {
				return (false);
			}
			--meEnd;
			--weEnd;
			if (debugStatus)
				break;
		}
		return (true);
	}
}
