/*
 * Maps operator characters from rule text to the integer constants declared here. Those constants
 * also index DISPLAY_OPERATORS and CODE_OPERATORS; for example, AND is 1, which displays as " AND
 * " and is written "&" in code.
 */
package com.lanlenix.mvpnms.controller.expression.term;

public class Operators {

    public static final int NONE = 0;
    public static final int AND = 1;
    public static final int OR = 2;
    public static final int EQUAL = 3;
    public static final int GREATER = 4;
    public static final int LESS = 5;
    public static final int GREATER_EQUAL = 6;
    public static final int LESS_EQUAL = 7;
    public static final int NOT_EQUAL = 8;
    public static final int IN = 9;
    public static final int BEGINS_WITH = 10;
    public static final int ENDS_WITH = 11;

    /**
     * Both arrays hold twelve entries in constant order, with index 0 for NONE, so adding an
     * operator needs an entry in each array.
     */
    public static final String[] DISPLAY_OPERATORS = { "<operator?>", " AND ", " OR ", "=", ">", "<", ">=", "<=", " NOT EQUAL ", " IN ", " BEGINS WITH ", " ENDS WITH " };

    public static final String[] CODE_OPERATORS = { "<?>", "&", "|", "=", ">", "<", ">=", "<=", "<>", "in", "bw", "ew" };

    /**
     * With creationCount zero, '&' gives AND and '|' gives OR whatever value is passed in.
     * Otherwise a passed NONE is resolved from the first character plus operatorStart, which
     * matches the second character of the CODE_OPERATORS entry. For example, ('>', '=') gives
     * GREATER_EQUAL, ('<', '>') gives NOT_EQUAL, ('i', 'n') gives IN, and ('b', 'x') stays NONE. A
     * non-NONE value passed in with any other character is returned unchanged.
     */
    public static int parseOperator(char operator, char operatorStart, int operatorValue) {
        int tempCreationCount = Term.creationCount;

        switch (operator) {
            case '&':
                operatorValue = AND;

                if (tempCreationCount != 0) {
                    operatorValue = OR;
                }

                break;
            case '|':
                operatorValue = OR;

                break;
        }

        // Comparison operators are only parsed when no logical operator was given;
        //  cases fall through when the creation count is non-zero
        if (operatorValue == NONE) {
            switch (operator) {
                case '=':
                    operatorValue = EQUAL;
                    if (tempCreationCount == 0) {
                        break;
                    }
                // '>' alone gives GREATER, and '<' alone gives LESS.
                case '>':
                    if (operatorStart == '=') {
                        operatorValue = GREATER_EQUAL;
                        if (tempCreationCount == 0) {
                            break;
                        }
                    }
                    operatorValue = GREATER;
                    if (tempCreationCount == 0) {
                        break;
                    }
                case '<':
                    if (operatorStart == '=') {
                        operatorValue = LESS_EQUAL;
                        if (tempCreationCount == 0) {
                            break;
                        }
                    }
                    if (operatorStart == '>') {
                        operatorValue = NOT_EQUAL;
                        if (tempCreationCount == 0) {
                            break;
                        }
                    }
                    operatorValue = LESS;
                    if (tempCreationCount == 0) {
                        break;
                    }
                case 'i':
                    if (operatorStart == 'n') {
                        operatorValue = IN;
                        if (tempCreationCount == 0) {
                            break;
                        }
                    }
                case 'b':
                    if (operatorStart == 'w') {
                        operatorValue = BEGINS_WITH;
                        if (tempCreationCount == 0) {
                            break;
                        }
                    }
                case 'e':
                    if (operatorStart == 'w') {
                        operatorValue = ENDS_WITH;
                    }
            }
        }

        return operatorValue;
    }

}
