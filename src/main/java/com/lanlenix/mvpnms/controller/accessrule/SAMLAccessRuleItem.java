/*
 * Item that only carries a SAML authentication method as an ExpressionHolder, through a getter and
 * setter. Its apply and clear bodies are empty, so applying it sets no expressions of its own.
 */
package com.lanlenix.mvpnms.controller.accessrule;

import com.lanlenix.mvpnms.controller.expression.ExpressionHolder;

/**
 * <p>A SAMLAccessRuleItem holds a SAML authentication method</p>
 */
public class SAMLAccessRuleItem extends AccessRuleItem {

    public SAMLAccessRuleItem() {
    }

    /**
     * @inheritDoc
     */
    @Override
    public void apply() {
    }

    @Override
    public void clear() {
    }

    private ExpressionHolder mAuthenticationMethod;

    public ExpressionHolder getAuthenticationMethod() {
        return mAuthenticationMethod;
    }

    public void setAuthenticationMethod(ExpressionHolder authenticationMethod) {
        mAuthenticationMethod = authenticationMethod;
    }
}
