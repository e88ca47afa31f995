package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.net.URI;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This represents a FormBased Configuration.
 *
 */
public class FormBasedConfiguration extends SuperStorageEntity {


	/**
	 * Changing this value stops earlier serialized instances from deserializing.
	 */
	private static final long serialVersionUID = -7647752327768783538L;

	/**
	 * mMethodPost holds one of these two values, and getMethodPost returns 1 for POST and 0 for
	 * GET.
	 */
	public static final int METHOD_POST = 1;
	public static final int METHOD_GET = 0;

	public static final int PATTERN_SUCCESSFUL = 1;
	public static final int PATTERN_UNSUCCESSFUL = 0;

	/**
	 * The order here decides the text of getSupportedEncodings, and this list is the only one
	 * isSupportedEncoding checks against.
	 */
	private static final String[] ENCODINGS =
		new String[] {"UTF-8", "ISO-8859-1"};

	private Resource mResource;
	private int mMethodPost;
	private URI mFormAction;
	private String mFormData;
	private URI mVerificationURL;
	private String mFormResponse;
	private int mPatternSuccessful;
	private Hashtable<String, String> mAdditionalHeaders = new Hashtable<String, String>();
	private Vector<String> mClientRequestHeaders = new Vector<String>();
	private String mSSOCredentialsEncoding;

	private static String version = "400";

	/**
	 * POST and the successful pattern are the defaults. The credentials encoding stays null until
	 * one of its setters is called.
	 */
	public FormBasedConfiguration() {
		mMethodPost = METHOD_POST;
		mFormAction = null;
		mFormData = null;
		mVerificationURL = null;
		mFormResponse = null;
		mPatternSuccessful = PATTERN_SUCCESSFUL;


		mAdditionalHeaders = new Hashtable<String, String>();
		mClientRequestHeaders = new Vector<String>();
	}

	/**
	 * @return the resource
	 */
	public Resource getResource() {
		return mResource;
	}

	/**
	 * @param resource the resource to set
	 */
	public void setResource(Resource resource) {
		mResource = resource;

	}

	/**
	 * @return the mAdditionalHeaders
	 */
	public Hashtable<String, String> getAdditionalHeaders() {
		// This returns the live table, so changes made through it alter this configuration.
		return mAdditionalHeaders;
	}

	/**
	 * @param additionalHeaders the mAdditionalHeaders to set
	 */
	public void setAdditionalHeaders(Hashtable<String, String> additionalHeaders) {
		// The table is stored by reference. A null table makes later add, get and remove calls
		// throw NullPointerException.
		mAdditionalHeaders = additionalHeaders;
	}

	/**
	 * Add an additional header.
	 *
	 * @param name additional header name
	 * @param value additional header value
	 */
	public void addAdditionalHeader(String name, String value) {
		// Hashtable rejects null names and values with NullPointerException. An existing name has
		// its value replaced.
		mAdditionalHeaders.put(name, value);
	}

	/**
	 * Get a specific header.
	 *
	 * @param name header name
	 * @return header value (null if not existing)
	 */
	public String getAdditionalHeaderValue(String name) {
		// A null name throws NullPointerException instead of returning null.
		return mAdditionalHeaders.get(name);
	}

	/**
	 * Remove a specific header.
	 *
	 * @param name header name
	 */
	public void removeAdditionalHeaderValue(String name) {
		mAdditionalHeaders.remove(name);
	}

	/**
	 * @return the mClientRequestHeaders
	 */
	public Vector<String> getClientRequestHeaders() {
		return mClientRequestHeaders;
	}

	/**
	 * @param clientRequestHeaders the mClientRequestHeaders to set
	 */
	public void setClientRequestHeaders(Vector<String> clientRequestHeaders) {
		mClientRequestHeaders = clientRequestHeaders;
	}

	/**
	 * Add a requested client header.
	 *
	 * @param reqHeader requested header
	 */
	public void addClientRequestHeader(String reqHeader) {
		// Vector keeps the order of addition and accepts duplicates and null.
		mClientRequestHeaders.add(reqHeader);
	}

	/**
	 * @return the formAction URI
	 */
	public URI getFormAction() {
		return mFormAction;
	}

	/**
	 * @param formAction the formAction to set
	 */
	public void setFormAction(URI formAction) {
		mFormAction = formAction;
	}

	/**
	 * @return the formData
	 */
	public String getFormData() {
		return mFormData;
	}

	/**
	 * @param formData the formData to set
	 */
	public void setFormData(String formData) {
		mFormData = formData;

	}

	/**
	 * @return the formResponse
	 */
	public String getFormResponse() {
		return mFormResponse;
	}

	/**
	 * @param formResponse the formResponse to set
	 */
	public void setFormResponse(String formResponse) {
		mFormResponse = formResponse;

	}

	/**
	 * @return the mPatternSuccessful
	 */
	public int getPatternSuccessful() {
		return mPatternSuccessful;
	}

	/**
	 * @param patternSuccessful the mPatternSuccessful to set
	 */
	public void setPatternSuccessful(int patternSuccessful) {
		mPatternSuccessful = patternSuccessful;

	}

	/**
	 * @return the mMethodPost
	 */
	public int getMethodPost() {
		return mMethodPost;
	}

	/**
	 * @param methodPost the mMethodPost to set
	 */
	public void setMethodPost(int methodPost) {
		mMethodPost = methodPost;
	}

	/**
	 * @return the verificationURL
	 */
	public URI getVerificationURL() {
		return mVerificationURL;
	}

	/**
	 * @param verificationURL the verificationURL to set
	 */
	public void setVerificationURL(URI verificationURL) {
		this.mVerificationURL = verificationURL;

	}

	@Override
	public String getVersion() {
		return version;
	}

	/**
	 * Default set SSO Http Form Credentials Encoding to UTF-8
	 */
	public void setDefaultSSOCredentialsEncoding() {
		setSSOCredentialsEncoding("UTF-8");
	}

	/**
	 * @param encoding CredentialsEncoding for an http form/basic SSO request
	 *
	 */
	public void setSSOCredentialsEncoding(String encoding) {
		// The encoding is stored without checking it against isSupportedEncoding.
		mSSOCredentialsEncoding = encoding;
	}

	/**
	 * Returns value of base CredentialsEncoding for an http form/basic SSO request
	 *
	 */
	public String getSSOCredentialsEncoding() {
		return mSSOCredentialsEncoding;
	}

	/**
	 * Check if the specified encoding is currently supported.
	 *
	 * @param encoding encoding name, compared ignoring case
	 * @return true if the encoding is supported
	 */
	public static boolean isSupportedEncoding(String encoding) {
		for (String str : ENCODINGS) {
			// Case is ignored, so "utf-8" matches. A null encoding never matches, so the method
			// returns false.
			if (str.equalsIgnoreCase(encoding)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the list of currently supported encoding.
	 *
	 * @return comma separated list of the supported encodings
	 */
	public static String getSupportedEncodings() {
		StringBuilder sb = new StringBuilder();
		for (String str : ENCODINGS) {
			sb.append(str).append(", ");
		}
		// This drops the trailing ", ", giving "UTF-8, ISO-8859-1". ENCODINGS must not be empty,
		// because substring(0, -2) would throw.
		return sb.substring(0, sb.length() - 2);
	}
}
