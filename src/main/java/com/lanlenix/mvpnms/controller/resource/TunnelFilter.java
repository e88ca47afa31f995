/*
 * Stores a tunnel filter as a storage entity: a display name, a type string, two independent SSO
 * domains and a server certificate. Every accessor reads or writes one field directly, with no
 * validation, defaults or cross-field rules, so callers must set whatever the filter needs.
 */
package com.lanlenix.mvpnms.controller.resource;

import com.lanlenix.core.certificate.ServerCertificate;
import com.lanlenix.core.storage.SuperStorageEntity;
import com.lanlenix.mvpnms.controller.sso.SSODomain;

/**
 * Tunnel filter with its type, SSO domains and server certificate.
 *
 */
public class TunnelFilter extends SuperStorageEntity {

	/** Type constants */
	public static final String SSO_SMB_TYPE = "SSOSMB";

	public static final String SSO_RDP_TYPE = "SSORDP";

	public static final String SSO_SSH_TYPE = "SSOSSH";

	public static final String SSO_TELNET_TYPE = "SSOTELNET";

	public static final String SSO2_SSH_TYPE = "SSO2SSH";

	private String mDisplayName;

	private SSODomain mSSODomain;

	/**
	 * Kept apart from mSSODomain; neither setter fills in or changes the other domain.
	 */
	private SSODomain mInternalSSODomain;

	/**
	 * Read and written through getFilterType and setFilterType, which store any string, including
	 * null, without checking it against the type constants.
	 */
	private String mType;

	private ServerCertificate mCertificate;

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		this.mDisplayName = displayName;
	}

	public SSODomain getSSODomain() {
		return mSSODomain;
	}

	public void setSSODomain(SSODomain ssoDomain) {
		this.mSSODomain = ssoDomain;
	}

	public SSODomain getInternalSSODomain() {
		return mInternalSSODomain;
	}

	public void setInternalSSODomain(SSODomain internalSSODomain) {
		this.mInternalSSODomain = internalSSODomain;
	}

	public String getFilterType() {
		return mType;
	}

	public void setFilterType(String type) {
		this.mType = type;
	}

	public ServerCertificate getCertificate() {
		return mCertificate;
	}

	public void setCertificate(ServerCertificate certificate) {
		this.mCertificate = certificate;
	}

}
