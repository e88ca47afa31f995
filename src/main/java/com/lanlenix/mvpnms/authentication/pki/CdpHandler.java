/*
 * Handles the CRL fetched for one distribution point. It checks the CRL against the point's CA
 * certificate, stores it and enables the point when it passes, and otherwise disables the point
 * and logs the reason. After each outcome it asks the PkiHandler loop, through scheduleRetrieval,
 * when to fetch again, picking the delay from the CRL's nextUpdate, the fetch interval or the
 * retry interval. checkNextUpdate runs whenever the loop resets and plans the next fetch from the
 * stored CRL.
 */
package com.lanlenix.mvpnms.authentication.pki;

import com.lanlenix.core.logging.CoreLogger;
import com.lanlenix.core.revocation.crl.CertificateRevocationListImpl;
import com.lanlenix.core.revocation.crl.ValidationResult;

import java.security.cert.X509CRL;
import java.util.Date;

class CdpHandler extends PkiHandler {
	private static final String LOG_CATEGORY = "PKI handling";
	private static CoreLogger log = new CoreLogger();

	private static final int MILLIS_PER_SECOND = 1000;

	/**
	 * The name is set after PkiHandler's constructor has set "PKIHandler", so this name is the one
	 * the thread keeps.
	 */
	public CdpHandler(CdpInfo cdpInfoIn, CertificateRevocationListImpl certificateIn) {
		super(cdpInfoIn, certificateIn);
		super.setName("CDPHandler");
	}

	/**
	 * Here we have gotten the crl and must check the certificate this crl belongs to and then
	 * update the CRL
	 * @param crlIn As type Object for generic handling in parent PKIhandler.
	 *
	 * @param crlPayload parent crl object.
	 */
	@Override
	protected void handleRetrieved(Object crlIn, Object crlPayload)
	{
		// Read once, so every branch in this call sees the same flag value even if the static
		// field changes meanwhile.
		int mTest = PkiHandler.guardFlag;
		StringBuffer logMsgTail = new StringBuffer();
		X509CRL crl = (X509CRL)crlIn;
		CertificateRevocationListImpl cdp  = (CertificateRevocationListImpl)crlPayload;
		// Prefix naming the distribution point; every log message below contains it.
		String ws = "CDP with address " + cdp.getFullUrl() + ": ";

		ValidationResult validationResult;

		// Checks the new CRL against the CDP's CA certificate; when the guard flag is zero,
		// exactly one case below runs and then returns.
		validationResult = cdp.validateWithCrl(crl);
		// With the guard flag set, each case falls through to the next one.
		switch (validationResult) {

		// With no CA certificate to check against, the CDP is disabled and no retrieval is
		// scheduled, so fetching stops for this point.
		case NO_VALIDATION_CERTIFICATE:
			if (!setEnabled(cdp, false)) {
				logStorageError(cdp);
				return;
			}

			logMsgTail.append(ws +
					"No validation certificate found, CDP disabled" +
					". Cancel update for " + cdp.getFullUrl() + ". Please check your CA settings.");
			log.info(LOG_CATEGORY, logMsgTail.toString());
			if (mTest == 0) return;

		// describeNextUpdate schedules a retry and disables the CDP; its date is appended first,
		// then the explanation is inserted at the front so it reads first.
		case NO_CRL:
			logMsgTail.append("\nNext update:");
			logMsgTail.append(describeNextUpdate(cdp));
			logMsgTail.insert(0, ws +
					"Did not receive any CRL, scheduled next retrieval using RetryInterval." +
					" CDP disabled.");
			log.info(LOG_CATEGORY, logMsgTail.toString());
			if (mTest == 0) return;

		// Like the missing-certificate case: the CDP is disabled and nothing is scheduled.
		case VALIDATION_CERTIFICATE_EXPIRED:
			if (!setEnabled(cdp, false)) {
				logStorageError(cdp);
				return;
			}

			logMsgTail.append(ws + "CA Certificate expired, CDP disabled" + " and canceling update for " + cdp.getFullUrl());
			log.info(LOG_CATEGORY, logMsgTail.toString());
			if (mTest == 0) return;

		case VALIDATION_CERTIFICATE_NOT_YET_VALID:
			if (!setEnabled(cdp, false)) {
				logStorageError(cdp);
				return;
			}

			// Retries once the CA certificate becomes valid: with notBefore 5,000 ms after now the
			// delay is 5,000 ms; if notBefore has already passed, Math.max clamps the delay to 0.
			CdpInfo cdpi = new CdpInfo(
					cdp.getHost(),
					cdp.getPort(),
					cdp.getPath(),
					cdp.getQuery(),
					cdp.getProtocol(),
					cdp.getLdapVersion(),
					cdp.getName());
			// The delay is relative to now.
			scheduleRetrieval(Math.max(0L, cdp.getCertificate().getNotBefore().getTime() - scheduler.now()), cdpi , cdp);

			logMsgTail.append(ws + "CA Certificate not valid yet, CDP disabled" +
					" and scheduled next CRL retrieval for " + cdp.getFullUrl() + " using CA valid date(" +
					cdp.getCertificate().getNotBefore() + ")");
			log.info(LOG_CATEGORY, logMsgTail.toString());
			if (mTest == 0) return;

		// Issuer mismatch and the three cases after it log the CRL's issuer and retry after
		// RetryInterval through describeNextUpdate.
		case INVALID_ISSUER_DN:
			logMsgTail.append(ws + "CRL issuerDN does not match CA Subject DN(" +
					cdp.getCertificate().getSubjectDN().getName() + ")." +
					" Scheduled next retrieval using RetryInterval." + " CDP disabled.");
			logMsgTail.append("\nIssuer:" + crl.getIssuerDN().getName() + ".\n" + "Next update:");
			logMsgTail.append(describeNextUpdate(cdp));
			log.info(LOG_CATEGORY, logMsgTail.toString());
			if (mTest == 0) return;

		case INVALID_SIGNATURE:
			logMsgTail.append(ws + "Could not verify CRL signature, scheduled next retrieval using RetryInterval." + " CDP disabled.");
			logMsgTail.append("\nIssuer:" + crl.getIssuerDN().getName() + ".\n" + "Next update:");
			logMsgTail.append(describeNextUpdate(cdp));
			log.info(LOG_CATEGORY, logMsgTail.toString());
			if (mTest == 0) return;

		case CRL_EXPIRED:
			logMsgTail.append("\nIssuer:" + crl.getIssuerDN().getName() + ".\n" + "Next update:");
			logMsgTail.append(describeNextUpdate(cdp));
			logMsgTail.insert(0, ws +
					"CRL discarded (expired), scheduled next retrieval using RetryInterval." +
					" CDP disabled.");
			log.info(LOG_CATEGORY, logMsgTail.toString());
			if (mTest == 0) return;

		case CRL_NOT_YET_VALID:
			logMsgTail.append("\nIssuer:" + crl.getIssuerDN().getName() + ".\n" + "Next update:");
			logMsgTail.append(describeNextUpdate(cdp));
			logMsgTail.insert(0, ws +
					"CRL discarded (created in future), scheduled next retrieval using RetryInterval." +
					" CDP disabled.");
			log.info(LOG_CATEGORY, logMsgTail.toString());
			if (mTest == 0) return;

		// The CRL is stored before scheduling; scheduleNextRetrieval uses the CRL's nextUpdate
		// only when cdp.validateStored() returns OK.
		case OK:
			if (!storeCrl(cdp, crl)) {
				logStorageError(cdp);
				return;
			}

			logMsgTail.append(scheduleNextRetrieval(cdp, crl, false));
			// Each insert goes to position 0, so the final text reads "Enabled CDP. Updated CRL in
			// storage. \nIssuer:... Next update:<date>".
			logMsgTail.insert(0, "\nIssuer:" + crl.getIssuerDN().getName() + ".\n" + "Next update:");
			logMsgTail.insert(0,"Updated CRL in storage. " );

			// A point disabled by an earlier failure is enabled again once a valid CRL arrives.
			if (!cdp.isEnabled()) {
				if  (!setEnabled(cdp, true)) {
					logStorageError(cdp);
					return;
				}
				logMsgTail.insert(0, "Enabled CDP. ");
			}
			log.info(LOG_CATEGORY, ws + logMsgTail.toString());
			if (mTest == 0) return;
		}

		// Runs when the result matches no case above, or at the end of the fall-through chain; the
		// CDP is disabled and nothing is scheduled.
		if (!setEnabled(cdp, false)) {
			logStorageError(cdp);
			return;
		}
		logMsgTail.append(ws + "Unknown error validating crl, CDP disabled" + " and canceling update for " + cdp.getFullUrl());
		log.info(LOG_CATEGORY, logMsgTail.toString());
		return;
	}

	
	/**
	 * Checks the CRL for nextUpdate etc. and sets
	 * a new timer for the next fetch.
	 *
	 * @param cdpInfo the CDP information (not used here).
	 * @param certificate the CDP concerned.
	 */
	@Override
	protected void checkNextUpdate(CdpInfo cdpInfo, CertificateRevocationListImpl certificate) {
		// An enabled point plans its next fetch from its stored CRL. A disabled one passes no CRL
		// and retry=false, which leaves the time at now, so its retrieval is due at once.
		String s = "";
		if (certificate.isEnabled()) {
			s = scheduleNextRetrieval(certificate, certificate.getCrl(), false);

			if ( PkiHandler.guardFlag != 0)
				s = scheduleNextRetrieval(certificate, null, false);
		}
		else s = scheduleNextRetrieval(certificate, null, false);

		// Because of the assert, the trace call runs only when assertions are enabled.
		assert log.trace("Next update (CA: '" + certificate.getFullUrl() + "'): " + s);
	}

	@Override
	protected void onStart() {
	}

	/**
	 * Schedules a retrieval using the retry interval, disables the CDP
	 * and returns the next update time for logging.
	 * @return the next update time as text.
	 */
	private String describeNextUpdate(CertificateRevocationListImpl cdp) {
		log.trace("");

		String nextUpdate = null;

		// With no CRL and retry=true the time is now plus RetryInterval seconds; for example, 300
		// s gives a delay of about 300,000 ms.
		nextUpdate = scheduleNextRetrieval(cdp, null, true);
		// Disabling happens after scheduling, so every failure path that uses this helper leaves
		// the point disabled while a retry is still pending.
		setEnabled(cdp, false);
		return nextUpdate;
	}

	/**
	 * Update the next retrival time for the CRL
	 * @param cdp the CDP concerned.
	 * @param crl the retrieved CRL, or null.
	 * @param retry true if we should follow the retryInterval for fetching only
	 *
	 * @return back a message for logging if we did schedule a new retrieval.
	 */
	private String scheduleNextRetrieval(CertificateRevocationListImpl cdp, X509CRL crl,
			boolean retry) {

		int mTest = PkiHandler.guardFlag;
		log.trace("");

		ValidationResult validationResult;
		validationResult = cdp.validateStored();
		assert log.trace("Validation of stored CRL returned: " + validationResult.getStatusMessage());
		// Starts from the current time; each branch below adds to this value or replaces it.
		long nextUpdateInMillis = scheduler.now();

		computeNextUpdate: {
			// The CRL's own dates are used only when a CRL was passed in and the stored one
			// validates as OK.
			if (crl != null && validationResult == ValidationResult.OK) {
				assert log.trace("We got crl " + crl.getNextUpdate());
				if (crl.getNextUpdate() != null && !cdp.isForceRefresh())  {
					// If nextUpdate is already at or before now, the time stays at now and the
					// next fetch is due at once.
					if (!new Date(nextUpdateInMillis).before(crl.getNextUpdate())) {
						break computeNextUpdate;
					}
					// For example, nextUpdate at 1,060,000 ms with an adjustment of 30 s gives
					// 1,090,000. With -120 s it gives 940,000, which is before a now of 1,000,000,
					// so a retry interval of 300 s gives 1,300,000 instead.
					long nextFetch = crl.getNextUpdate().getTime() + (cdp.getFetchTimeAdjustment() * MILLIS_PER_SECOND);

					if (nextUpdateInMillis > nextFetch)
						nextFetch = nextUpdateInMillis + (cdp.getRetryInterval() * MILLIS_PER_SECOND);
					nextUpdateInMillis = nextFetch;
					if (mTest == 0) break computeNextUpdate;
				}
				// If nextUpdate is missing or a refresh is forced, the fetch follows FetchInterval
				// seconds after now.
				nextUpdateInMillis += cdp.getFetchInterval() * MILLIS_PER_SECOND;
				if (mTest == 0) break computeNextUpdate;
			}
			// Reached when no valid CRL is involved; without retry the time stays at now.
			if (retry) {
				nextUpdateInMillis += cdp.getRetryInterval() * MILLIS_PER_SECOND;
			}
		}

		//schedule
		if (cdp != null && ((cdp.getHost() != null && cdp.getHost().length() != 0)
				|| (cdp.getPath() != null && cdp.getPath().length() != 0))) {
			assert  log.trace("CDP host is " + cdp.getHost());

			CdpInfo cdpi = new CdpInfo(
					cdp.getHost(),
					cdp.getPort(),
					cdp.getPath(),
					cdp.getQuery(),
					cdp.getProtocol(),
					cdp.getLdapVersion(),
					cdp.getName());
			// The timer takes a delay relative to now, so the absolute time is turned back into
			// milliseconds from the current clock.
			scheduleRetrieval(nextUpdateInMillis - scheduler.now(), cdpi , cdp);

			// The absolute time is returned as Date.toString text for handleRetrieved's log
			// messages.
			String nextRetrievalMsg = new java.util.Date(nextUpdateInMillis).toString();
			assert log.trace("Next scheduled retrieval: " + nextRetrievalMsg);

			return nextRetrievalMsg;

		} else {
			log.info(LOG_CATEGORY, "Unable to perform CRL retrieval. Check CDP address: " + cdp.getFullUrl());
			// Reached when host and path are both null or empty; nothing is scheduled.
			return (new String("Never, since the CDP address was empty"));
		}
	}

	/**
	 * Sets the flag and returns true; callers treat false as a storage failure and stop.
	 */
	private boolean setEnabled(CertificateRevocationListImpl cdp, boolean isEnabled) {
		cdp.setEnabled(isEnabled);
		return true;
	}

	private boolean storeCrl(CertificateRevocationListImpl cdp, X509CRL crl) {
		cdp.setCrl(crl);
		return true;
	}

	/**
	 * Logs at trace level only; the caller returns right after, leaving the CDP state unchanged.
	 */
	private void logStorageError(CertificateRevocationListImpl cdp) {
		log.trace("CDP '" + cdp.getFullUrl() + "' had a storage error.");

		log.trace("An exception occured in the storage device. This Thread will terminate and let the next handle the problem");
	}
}
