package com.lanlenix.core.cms;

import java.util.Calendar;

/**
 * Base interface for classes used to validate various PKI 
 * constructs, including:
 * <ul>
 *   <li> Certificates </li>
 *   <li> Certificate revocation lists (CRL) </li>
 *   <li> Signatures </li>
 * </ul>
 */
public interface Validator {

	void validate() throws PkiException;

	void setValidationTime(Calendar cal);

}
