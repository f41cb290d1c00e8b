/*
 * Decides whether a message passes by comparing the domain names stored under "DomainNames" in the
 * filter conditions with the list under "ReceiverDomains" in the tested message. The constructor
 * splits a comma-separated string into that stored list. If no name can be parsed, the conditions
 * stay null and every message passes. In complement mode a message passes only when both lists
 * have the same size and every tested name is stored. Otherwise a message passes unless one of its
 * names is stored.
 */
package kaos.policy.enforcement.filter;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import kaos.core.util.Logger;
import kaos.core.util.Msg;
import kaos.core.util.SymbolNotFoundException;

public class DomainNameFilter extends PermissionFilter {
    public static final String FILTER_SYMBOL_NAME = "DomainNames";
    public static final String TEST_SYMBOL_NAME = "ReceiverDomains";
    /**
     * Selects which of the two branches in messagePasses runs; the constructor always overwrites
     * this default.
     */
    private boolean _isComplementOf = true;

    public DomainNameFilter(String domainNamesStr, boolean complementOf) {
        // Conditions start as null, so if no name is parsed below, messagePasses lets every
        // message through.
        super(null);
        _isComplementOf = complementOf;
        Vector domainNames = new Vector();

        // split the comma-separated names in domainNamesStr into domainNames
        StringTokenizer st = new StringTokenizer(domainNamesStr, ",");
        // StringTokenizer skips empty tokens and does not trim, so "a,,b" gives two names and "a,
        // b" stores " b" with its leading space.
        while (st.hasMoreTokens()) {
            String str = st.nextToken();
            domainNames.addElement(str);
        }

        // Reached for an empty string or one made only of commas.
        if (domainNames.isEmpty()) {
            printDebugString(
                    ".constructor: no domain names to be filtered could be parsed from string: "
                            + domainNamesStr,
                    2);
            return;
        }

        printDebugString(
                ".constructor: passing domain names to be filtered: \n " + domainNames,
                4);
        // Replaces any earlier conditions with a new Msg holding just this vector.
        setFilterConditions(FILTER_SYMBOL_NAME, domainNames);
    }

    public boolean messagePasses(Msg testMsg) {
        if (currentFilterConditions_ == null) { // no filtering
            return true;
        }

        // extract restriction conditions from message structures
        Vector filterNames;
        Vector testedNames;
        // If either symbol is missing, the catch below blocks the message instead of letting it
        // through.
        try {
            filterNames = (Vector) currentFilterConditions_.getSymbol(FILTER_SYMBOL_NAME); 
            testedNames = (Vector) testMsg.getSymbol(TEST_SYMBOL_NAME);
        } catch (SymbolNotFoundException e) {
            printDebugString(
                    ".messagePasses: cannot parse messages for filters. "
                            + testMsg
                            + "\n"
                            + currentFilterConditions_,
                    2);
            e.printStackTrace();
            return false;
        }

        if (_isComplementOf) { // ComplementOf DomainNameFilter
            // For example, stored [a,b] with tested [b,a] passes, while tested [a] is blocked
            // because the sizes differ.
            if (filterNames.size() == testedNames.size() && filterNames.containsAll(testedNames)) { // only allow filterNames
                printDebugString(
                        ".messagePasses:\n Tested domains: "
                                + testedNames
                                + " are  equal to allowed domains: "
                                + filterNames
                                + "\n MESSAGE PASSES! \n",
                        4);
                return true;
            } else {
                printDebugString(
                        ".messagePasses:\n\n Tested domains: "
                                + testedNames
                                + "  are not equal to allowed domains: "
                                + filterNames
                                + "\n\n    *****   MESSAGE BLOCKED!!!!\n\n",
                        4);
                return false;
            }
        } else { // blocking DomainNameFilter
            // The first tested name found in the stored list blocks the message; an empty tested
            // list always passes.
            for (Enumeration testedNamesEnum = testedNames.elements();
                    testedNamesEnum.hasMoreElements();
                    ) {
                String testedName = (String) testedNamesEnum.nextElement();
                if (filterNames.contains(testedName)) { // does not allow filterNames
                    printDebugString(
                            ".messagePasses:\n\n Tested domain: "
                                    + testedName
                                    + " is contained in the blocked domains: "
                                    + filterNames
                                    + "\n\n     *****   MESSAGE BLOCKED!!!!\n\n",
                            4);
                    return false;
                }
            }
            // none of the tested names are rejected by the filter
            printDebugString(
                    ".messagePasses:\n Tested domains: "
                            + testedNames
                            + " do not contain any of the blocked domains: "
                            + filterNames
                            + "\n MESSAGE PASSES!",
                    4);
            return true;  
        }

    }

    /**
     * Returns the stored vector itself, or null when there are no conditions or the symbol is
     * absent.
     */
    public Vector getFilterDomainNames() {
        if (currentFilterConditions_ == null) {
            return null;
        } else {
            try {
                Vector filterNames =
                    (Vector) currentFilterConditions_.getSymbol(FILTER_SYMBOL_NAME); 
                return filterNames;
            } catch (SymbolNotFoundException e) {
                return null;
            }
        }
    }

    /**
     * Prefixes the class name; parse failures log at level 2 and routine tracing at level 4.
     */
    private void printDebugString(String msg, int loggerDisplayLevel) {
        _logger.logMessage("**** " + getClass().getName() + msg, loggerDisplayLevel);
    }

    /**
     * Instance initializers run before the constructor body, so the logger is already set when the
     * constructor logs.
     */
    private Logger _logger = Logger.getLogger(this);
}
