/*
 * Finds the SAML row in TermDefinitions.termTable through Term.findSystemTermIndex and tries to
 * load a term of that name from storage. Only error code 3 leads to building the term from the
 * row's ten columns and adding it to SearchRuleStore. Any other load error, or a failed add, is
 * traced and rethrown wrapped in RuntimeException.
 */
package com.lanlenix.mvpnms.controller.expression.term;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.storage.SearchRuleStore;
import com.lanlenix.core.storage.StorageException;

/*
 * Adds the SAML system term to storage if it is not stored yet.
 */
public class SystemTermLoader {

    static {
        // Static initializers run at class initialization, so log is assigned before
        // loadSystemTerm can use it, even though the field is declared below.
        log = new CoreLogger();
    }
    private static final CoreLogger log;
    
    public static void loadSystemTerm() {
        String terms[];
        int systemIndex = Term.findSystemTermIndex(TermConstants.SAML);
        terms = TermDefinitions.termTable[systemIndex];
        log.messageSink.debugMessage((new StringBuilder()).append("adding term ").append(terms[0]).toString());
        Term term = new Term();
        term.setName(terms[0]);
        try {
            // This is the inherited no-argument storage load, not load(TermHolderManager).
            term.load();
        } catch (StorageException e) {
            if (e.getErrorCode() == 3) {
                term.setDisplayPath(terms[0]);
                term.setTermMethodString(terms[1]);
                term.setImplementorClassname(terms[2]);
                // new Boolean(String) yields true only for "true", ignoring case.
                term.setVisible((new Boolean(terms[3])).booleanValue());
                term.setReadOnly((new Boolean(terms[4])).booleanValue());
                term.setSuggestionsForced((new Boolean(terms[5])).booleanValue());
                term.setSuggestionNameList(Term.splitList(terms[6]));
                term.setSuggestionValueList(Term.splitList(terms[7]));
                term.setBoolean((new Boolean(terms[8])).booleanValue());
                // A non-numeric column 9 throws NumberFormatException, which propagates unwrapped.
                term.setTimeout(Integer.parseInt(terms[9]));
                try {
                    SearchRuleStore.getInstance().add(term);
                } catch (StorageException e2) {
                    log.messageSink.traceMessage((new StringBuilder()).append("Could not add system term ").append(term.getName()).append(" to storage, ").append(e2.getMessage()).toString());
                    throw new RuntimeException(e2);
                }
            } else {
                log.messageSink.traceMessage((new StringBuilder()).append("Could not load system term ").append(term.getName()).append(" from storage, ").append(e.getMessage()).toString());
                throw new RuntimeException(e);
            }
        }
    }
}
