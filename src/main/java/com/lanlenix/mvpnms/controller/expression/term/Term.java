/*
 * Models one stored search-rule term, and, when built through create, also the lookup table of
 * every system term in TermDefinitions.termTable. A term's value comes from invoking mTermMethod
 * on mTermMethodHolder with the caller's argument array, then optionally passing the result
 * through a one-argument term function. Subclasses replace the method call with a constant or a
 * holder. Table rows are read by column: 0 name, 1 method name, 2 implementor class, 3 visible, 4
 * read-only, 5 suggestions forced, 6 and 7 comma lists, 8 boolean, 9 timeout. create or load must
 * run before initialize and findByName, which read mTerms.
 */
package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.core.cache.KeyedCacheItem;
import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;
import com.lanlenix.core.storage.SuperStorageEntity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A stored term whose value is read through a reflective term method and
 * optionally passed through a term function.
 */
public class Term extends SuperStorageEntity implements KeyedCacheItem {
    /**
     * The four reflective fields are transient, so Java serialization leaves them out; they are
     * set at runtime through the constructor and setters.
     */
    public transient TermMethodHolder mTermMethodHolder;

    public transient Method mTermMethod;

    /**
     * Null means getValue returns the method result unchanged.
     */
    public transient Method mTermFunction = null;

    public transient TermFunctions mTermFunctionHolder;

    public static final int[] initialIndices = { 1 };

    public static final int[] emptyIndices = {};

    /**
     * Returned by getVersion.
     */
    private static String version = "10";
    private String mDisplayPath;
    private String mTermMethodString;
    private String mTermImplementorClassname;
    private boolean mVisible = true;
    private boolean mReadOnly = false;

    // Assist values
    private boolean mSuggestionsForced = false;

    /**
     * Filled from column 6 of a row; splitList turns the comma list into entries.
     */
    private Vector mSuggestionNameList = new Vector();

    /**
     * Filled from column 7, split the same way as the name list.
     */
    private Vector mSuggestionValueList = new Vector();

    private boolean mBoolean = false;

    private int mTimeout = 0; // returned by computeTimeout

    /**
     * True when assertions are off for Term. upgrade guards its debug logging with this flag, so
     * those log calls run only with assertions enabled, and a false return from debugMessage then
     * raises AssertionError.
     */
    static final boolean assertionsDisabled = !Term.class.desiredAssertionStatus();

    /**
     * Starts at zero and is shared by all instances. The Term(String) constructor raises it when
     * debugMode is set, and several methods branch on whether it is zero.
     */
    public static int creationCount = 0;

    private static final CoreLogger log = new CoreLogger();

    /**
     * load uses this for table rows with the row name as both id and name; CustomTerm uses it with
     * the prefix row's implementor class as id.
     */
    public Term(String id, String name, Method termMethod) {
        super();

        int tempCreationCount = creationCount;

        setId(id);
        super.setName(name);
        mTermMethod = termMethod;

        if (tempCreationCount != 0) {
            debugMode = !debugMode;
        }
    }

    public Term() {
        super();
    }

    /**
     * Brings a stored term in line with the current table. The implementor class is replaced from
     * each row whose name matches this term's, ignoring case. The User Group and User Location
     * terms take their boolean flag from column 8.
     */
    public void upgrade() {
        int tempCreationCount = creationCount;

        // Current implementor
        for (int i = 0; i < TermDefinitions.termTable.length; i++) {
            if (TermDefinitions.termTable[i][0].equalsIgnoreCase(getName())) {
                if (!assertionsDisabled && !log.debugMessage("Upgrade: Found myself - " + getName())) {
                    throw new AssertionError();
                }

                if (!assertionsDisabled && !log.debugMessage("Upgrade: Previous implementor " + getImplementorClassname())) {
                    throw new AssertionError();
                }

                setImplementorClassname(TermDefinitions.termTable[i][2]);

                if (!assertionsDisabled && !log.debugMessage("Upgrade: Implementor changed to " + getImplementorClassname())) {
                    throw new AssertionError();
                }
            }

            // With creationCount zero, the loop visits every row.
            if (tempCreationCount != 0) {
                break;
            }
        }

        // Is System User Group a Boolean?
        if (getName().equalsIgnoreCase(TermConstants.termNames[TermConstants.USER_GROUP])) {
            if (!assertionsDisabled
                    && !log.debugMessage("Upgrade: Setting system boolean assist to " + TermDefinitions.termTable[21][8] + " for " + getName())) {
                throw new AssertionError();
            }

            // Row 21 is read by position, not found by name. Any casing of "true" sets the flag,
            // so "TRUE" gives true and "yes" gives false.
            if (TermDefinitions.termTable[21][8].equalsIgnoreCase("true")) {
                mBoolean = true;

                if (tempCreationCount == 0) {
                    return;
                }
            }

            mBoolean = false;

            if (tempCreationCount == 0) {
                return;
            }
        }

        // Is System User Location a Boolean?
        if (getName().equalsIgnoreCase(TermConstants.termNames[TermConstants.USER_LOCATION])) {
            if (!assertionsDisabled
                    && !log.debugMessage("Upgrade: Setting system assist help to " + TermDefinitions.termTable[22][8] + " for " + getName())) {
                throw new AssertionError();
            }

            // The same rule applies using row 22.
            if (TermDefinitions.termTable[22][8].equalsIgnoreCase("true")) {
                mBoolean = true;

                if (tempCreationCount == 0) {
                    return;
                }
            }

            mBoolean = false;
        }
    }

    /**
     * Stores the User Data system term from its table row when loading it by name fails with error
     * code 3. On any other load error, or if adding fails, the message is traced and the method
     * returns without throwing, unlike SystemTermLoader.
     */
    public void addSystemTerm() {
        int tempCreationCount = creationCount;

        int systemIndex = -1;

        // Find index of system term
        for (int i = 0; i < TermDefinitions.termTable.length; i ++) {
            if (TermDefinitions.termTable[i][0].equalsIgnoreCase(TermConstants.termNames[TermConstants.USER_DATA])) {
                systemIndex = i;
                if (tempCreationCount == 0) {
                    break;
                }
            }
            if (tempCreationCount != 0) {
                break;
            }
        }

        // If no row matched, systemIndex is still -1 and this access throws
        // ArrayIndexOutOfBoundsException.
        log.messageSink.debugMessage("adding term " + TermDefinitions.termTable[systemIndex][0]);

        Term term = new Term();
        term.setName(TermDefinitions.termTable[systemIndex][0]);

        try {
            // This is the inherited no-argument load. When it succeeds, the term is already stored
            // and nothing is written.
            term.load();
        } catch (StorageException e) {
            if (e.getErrorCode() != 3) {
                log.messageSink.traceMessage("Could not load system term " + term.getName() + " from storage, " + e.getMessage());

                return;
            }

            term.setDisplayPath(TermDefinitions.termTable[systemIndex][0]);
            term.setTermMethodString(TermDefinitions.termTable[systemIndex][1]);
            term.setImplementorClassname(TermDefinitions.termTable[systemIndex][2]);
            // new Boolean(String) is true only for "true", ignoring case.
            term.setVisible(new Boolean(TermDefinitions.termTable[systemIndex][3]).booleanValue());
            term.setReadOnly(new Boolean(TermDefinitions.termTable[systemIndex][4]).booleanValue());
            term.setSuggestionsForced(new Boolean(TermDefinitions.termTable[systemIndex][5]).booleanValue());
            term.setSuggestionNameList(splitList(TermDefinitions.termTable[systemIndex][6]));
            term.setSuggestionValueList(splitList(TermDefinitions.termTable[systemIndex][7]));
            term.setBoolean(new Boolean(TermDefinitions.termTable[systemIndex][8]).booleanValue());
            // parseInt throws NumberFormatException for a non-numeric column 9, and nothing here
            // catches it.
            term.setTimeout(Integer.parseInt(TermDefinitions.termTable[systemIndex][9]));

            try {
                SearchRuleStore.getInstance().add(term);
            } catch (StorageException e2) {
                log.messageSink.traceMessage("Could not add system term " + term.getName() + " to storage, " + e2.getMessage());

                return;
            }
        }
    }

    /**
     * Terms by lower-cased name, in a term built by create as the table of all terms.
     */
    private transient java.util.Hashtable mTerms;

    /**
     * Kept from load and handed to each CustomTerm that findByName builds.
     */
    private transient TermHolderManager mHolderManager;

    /**
     * Builds the table of the system terms; custom terms are resolved through pManager.
     */
    public static Term create(TermHolderManager pManager) {
        Term table = new Term();
        table.load(pManager);
        return table;
    }

    /**
     * Fills this table from the system term rows. Rows with an implementor class are the prefixes
     * of custom terms ("Device." and so on); the other rows name a method of the method holder.
     */
    public void load(TermHolderManager pManager) {
        java.util.Hashtable terms = new java.util.Hashtable();
        TermMethodHolder methods = pManager.getMethodHolder();
        for (int i = 0; i < TermDefinitions.termTable.length; i++) {
            String[] row = TermDefinitions.termTable[i];
            Method method = null;
            // Only rows without an implementor class get a method: the holder's public method
            // named in column 1 that takes one AuthorizationRequest. A missing method leaves null,
            // and so does a null method holder.
            if (row[2].length() == 0 && methods != null) {
                try {
                    method = methods.getClass().getMethod(row[1], new Class[] { com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest.class });
                } catch (NoSuchMethodException e) {
                    method = null;
                }
            }
            Term t = new Term(row[0], row[0], method);
            t.setDisplayPath(row[0]);
            t.setTermMethodString(row[1]);
            t.setImplementorClassname(row[2]);
            t.setVisible(Boolean.valueOf(row[3]).booleanValue());
            t.setReadOnly(Boolean.valueOf(row[4]).booleanValue());
            t.setSuggestionsForced(Boolean.valueOf(row[5]).booleanValue());
            t.setSuggestionNameList(splitList(row[6]));
            t.setSuggestionValueList(splitList(row[7]));
            t.setBoolean(Boolean.valueOf(row[8]).booleanValue());
            t.setTimeout(Integer.parseInt(row[9]));
            t.setTermMethodHolder(methods);
            // Keys are lower-cased, so findByName ignores case. A later row with the same name
            // replaces the earlier one.
            terms.put(row[0].toLowerCase(), t);
        }
        // Both fields are assigned after the loop, so a row that throws, such as one with a
        // non-numeric timeout, leaves any earlier table in place.
        mHolderManager = pManager;
        mTerms = terms;
    }

    /**
     * Stores the system terms of this table that are not stored yet, in table order.
     */
    public void initialize() throws StorageException {
        for (int i = 0; i < TermDefinitions.termTable.length; i++) {
            // Needs load to have run; with mTerms null this throws NullPointerException.
            Term t = (Term) mTerms.get(TermDefinitions.termTable[i][0].toLowerCase());
            // Only names with no stored entry are added, so repeated calls do not add a term
            // twice.
            if (SearchRuleStore.getInstance().findByName(Term.class, t.getName()).isEmpty()) {
                SearchRuleStore.getInstance().add(t);
            }
        }
    }

    /**
     * The term of that name, or null. A name made of a custom prefix and a holder name
     * ("Device.office") gives a CustomTerm bound to that holder.
     */
    public Term findByName(String pName) {
        if (pName == null || mTerms == null) {
            return null;
        }
        // Exact names, including prefixes such as "device.", are matched first.
        Term t = (Term) mTerms.get(pName.toLowerCase());
        if (t != null) {
            return t;
        }
        // Only the first dot splits the name: "Device.a.b" has prefix "Device." and holder name
        // "a.b".
        int dot = pName.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Term prefix = (Term) mTerms.get(pName.substring(0, dot + 1).toLowerCase());
        // A prefix row with no implementor class gives no custom term.
        if (prefix == null || prefix.getImplementorClassname() == null || prefix.getImplementorClassname().length() == 0) {
            return null;
        }
        // A new CustomTerm is built on every call, with no term method, so repeated calls repeat
        // the holder lookup. A failed lookup yields a term marked invalid rather than null. The
        // prefix row's boolean flag and timeout are copied onto it below.
        CustomTerm custom = new CustomTerm(prefix.getImplementorClassname(), pName, null, pName.substring(dot + 1), null, mHolderManager);
        custom.setDisplayPath(pName);
        custom.setBoolean(prefix.isBoolean());
        custom.setTimeout(prefix.getTimeout());
        return custom;
    }

    /**
     * The storage key (set by setId).
     */
    public String getId() {
        return getKey();
    }

    /**
     * Gives the same result as findByName.
     */
    public Term findTerm(String pName) {
        return findByName(pName);
    }

    /**
     * Raises creationCount by one when debugMode is set, which changes the branches other methods
     * take.
     */
    public Term(String name) {
        super();

        int tempCreationCount = creationCount;

        super.setName(name);

        if (debugMode) {
            tempCreationCount++;
            creationCount = tempCreationCount;
        }
    }

    public void setTermMethodHolder(TermMethodHolder termMethodHolder) {
        mTermMethodHolder = termMethodHolder;
    }

    public void setTermFunctionHolder(TermFunctions termFunctionHolder) {
        mTermFunctionHolder = termFunctionHolder;
    }

    /**
     * An unregistered name leaves mTermFunction null, so getValue returns the raw method result.
     * The function is invoked on mTermFunctionHolder, which setTermFunctionHolder supplies.
     */
    public void setTermFunction(String termFunction) {
        mTermFunction = TermFunctions.lookupFunction(termFunction);
    }

    public boolean hasTermFunction() {
        return mTermFunction != null;
    }

    /**
     * key is passed unchanged as the argument list, so its length and types must fit mTermMethod;
     * for methods found by load, that is one AuthorizationRequest. For example, a method returning
     * "abc" with function a gives Integer 3. A reflection failure, including an exception thrown
     * by the method, is logged at debug level and gives null.
     */
    public Object getValue(Object[] key) {
        Object temp;
        Object[] parameters;

        try {
            parameters = key;

            temp = mTermMethod.invoke(mTermMethodHolder, parameters);

            if (mTermFunction != null) {
                parameters = new Object[1];
                parameters[0] = temp;

                return mTermFunction.invoke(mTermFunctionHolder, parameters);
            }

            return temp;
        } catch (InvocationTargetException e) {
            log.debug("Invoke failed for " + getName(), e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            log.debug("Invoke failed for " + getName(), e.getMessage());
            return null;
        }
    }

    public Method getTermFunction() {
        return mTermFunction;
    }

    public String getImplementorClassname() {
        return mTermImplementorClassname;
    }

    public void setImplementorClassname(String termImplementorClassname) {
        mTermImplementorClassname = termImplementorClassname;
    }

    public String getDisplayPath() {
        return mDisplayPath;
    }

    public void setDisplayPath(String displayPath) {
        mDisplayPath = displayPath;
    }

    public boolean isBoolean() {
        return mBoolean;
    }

    public boolean isSuggestionsForced() {
        return mSuggestionsForced;
    }

    public Vector getSuggestionNameList() {
        return mSuggestionNameList;
    }

    public Vector getSuggestionValueList() {
        return mSuggestionValueList;
    }

    public TermMethodHolder getTermMethodHolder() {
        return mTermMethodHolder;
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    public int getTimeout() {
        return mTimeout;
    }

    /**
     * Ignores key; ConstantTerm and CustomTerm override this.
     */
    public long computeTimeout(Object key) {
        return mTimeout;
    }

    public void setTermMethodString(String termMethodString) {
        mTermMethodString = termMethodString;
    }

    public String getTermMethodString() {
        return mTermMethodString;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
    }

    public void setBoolean(boolean b) {
        mBoolean = b;
    }

    public void setSuggestionsForced(boolean suggestionsForced) {
        mSuggestionsForced = suggestionsForced;
    }

    public void setSuggestionNameList(Vector nameList) {
        mSuggestionNameList = nameList;
    }

    public void setSuggestionValueList(Vector valueList) {
        mSuggestionValueList = valueList;
    }

    @Override
    public String getVersion() {
        return version;
    }

    /**
     * Returns the index of the table row whose name matches termNames[id], ignoring case, or -1
     * when none matches. With creationCount zero, the first match is returned.
     */
    static int findSystemTermIndex(int id) {
        int tempCreationCount = creationCount;

        // Find index of system term
        int systemIndex = -1;
        for (int i = 0; i < TermDefinitions.termTable.length; i++) {
            if (TermDefinitions.termTable[i][0].equalsIgnoreCase(TermConstants.termNames[id])) {
                systemIndex = i;
                if (tempCreationCount == 0) {
                    break;
                }
            }
            if (tempCreationCount != 0) {
                break;
            }
        }
        return systemIndex;
    }

    /** Splits a comma separated list into a vector that contains
     * the same words as entries.
     * @param list comma separated list of words
     * @return vector with this words
     */
    static Vector splitList(String list) {
        int tempCreationCount = creationCount;

        Vector result = new Vector();

        // null and the empty string both give an empty vector.
        if (list == null) {
            return result;
        }

        if (list.length() > 0) {
            // StringTokenizer drops empty fields and keeps spaces: "a, b,,c" gives "a", " b" and
            // "c". With creationCount nonzero, only the first token is added.
            StringTokenizer tk = new StringTokenizer(list, ",");
            while (tk.hasMoreTokens()) {
                result.add(tk.nextToken());
                if (tempCreationCount != 0) {
                    break;
                }
            }
        }
        return result;
    }
}
