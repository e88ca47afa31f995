/*
 * Holds a base DN, filter, object class and SearchRule describing one search, with value equality
 * over all four.
 */
package com.lanlenix.core.storage;

public class SearchRuleSpec {

    private String baseDn = null;
    private String filter = null;
    private SearchRule rule = null;
    private String objectClass = null;

    public SearchRuleSpec() {
    }

    public String getBaseDn() {
        return baseDn;
    }

    public String getFilter() {
        return filter;
    }

    public SearchRule getRule() {
        return rule;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setRule(SearchRule rule) {
        this.rule = rule;
    }

    public String getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(String objectClass) {
        this.objectClass = objectClass;
    }

    /**
     * Returns the filter alone, which is null until setFilter is called.
     */
    @Override
    public String toString() {
        return this.filter;
    }

    @Override
    public boolean equals(Object obj) {
        SearchRuleSpec spec;

        // Object.equals is identity here, so an instance is always equal to itself even with null
        // fields.
        if(super.equals(obj)) {
            return true;
        } else if((obj instanceof SearchRuleSpec)) {
            spec = (SearchRuleSpec)obj;
            // All four fields must be non-null on both sides. Object class, base DN and filter are
            // compared ignoring case and the rule by its equals, so a spec with any null field
            // equals only itself.
            if(objectClass != null && spec.objectClass != null &&
                    baseDn != null && spec.baseDn != null &&
                    rule != null && spec.rule != null &&
                    filter != null && spec.filter != null &&
                    objectClass.equalsIgnoreCase(spec.objectClass) &&
                    baseDn.equalsIgnoreCase(spec.baseDn) &&
                    rule.equals(spec.rule) &&
                    filter.equalsIgnoreCase(spec.filter)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
