package com.lanlenix.mvpnms.controller.termholder;

import com.lanlenix.mvpnms.controller.authorization.AuthorizationRequest;

/**
 * Abstraction for a term evaluation.
 */
public interface TermEvaluator {

    /**
     * evaluates a term.
     * 
     * @param pRequest
     *            an authorization request containing session and resource data.
     * @return the evaluation result.
     */
    public int evaluate(AuthorizationRequest pRequest);

}
