package com.lanlenix.core.license;

import com.lanlenix.core.xml.XmlSigner;
import com.lanlenix.core.xml.signature.XmlSignatureException;
import com.lanlenix.core.xml2.LicenseDocument;
import com.lanlenix.core.xml2.XmlElement;
import com.lanlenix.core.xml2.XmlException2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The content of a license file whose signature has been checked. An instance made with no
 * argument, or one whose document did not pass the check, holds no license: getElement returns
 * null and the other getters throw LicenseException.
 * <p>
 * A license is accepted only when its enveloped signature verifies with the vendor's license
 * signing certificate (VENDOR_CERTIFICATE). Keys the server makes itself are never trusted here.
 */
public class LicenseData {

	/**
	 * The vendor's license-signing certificate (X.509, PEM). It is not part of this source tree, so
	 * no license verifies and every section is refused.
	 */
	private static final String VENDOR_CERTIFICATE = null;

	/**
	 * A date has no time part, so it stands for midnight at the start of that day in the default
	 * time zone.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String UNLIMITED = "*";

	/** The checked license, or null. */
	private LicenseDocument document;

	public LicenseData() {
	}

	/**
	 * Takes an already parsed license; it is kept only if its signature verifies.
	 */
	public LicenseData(LicenseDocument licenseDocument) {
		try {
			check(licenseDocument);
			document = licenseDocument;
		} catch (LicenseException e) {
			// A failed check leaves this instance with no license.
			document = null;
		}
	}

	/**
	 * Reads, parses and checks a license.
	 *
	 * @param strict whether sections keep repeated attribute names
	 * @throws LicenseException if the license cannot be read, is malformed, or its signature does
	 *             not verify
	 */
	public void load(InputStreamReader reader, boolean strict) throws LicenseException {
		LicenseDocument parsed;
		try {
			// The reader is closed in finally whatever the outcome; callers must not use it again.
			parsed = new LicenseDocument(reader, strict);
		} catch (XmlException2 e) {
			throw new LicenseException(LicenseException.ERROR_LOAD, e.getMessage());
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
		// Checked before the assignment, so a license that fails leaves the previously loaded one
		// in place.
		check(parsed);
		document = parsed;
	}

	private static void check(LicenseDocument licenseDocument) throws LicenseException {
		if (licenseDocument == null) {
			throw new LicenseException(LicenseException.ERROR_LOAD, "No license document");
		}
		boolean verified;
		try {
			// Both a false result and an exception end in ERROR_SIGNATURE.
			verified = new XmlSigner(vendorKey()).verify(licenseDocument.getDocument());
		} catch (XmlSignatureException e) {
			throw new LicenseException(LicenseException.ERROR_SIGNATURE, "License signature check failed: " + e.getMessage());
		}
		if (!verified) {
			throw new LicenseException(LicenseException.ERROR_SIGNATURE, "License signature is not valid");
		}
		XmlElement header = licenseDocument.getHeader();
		if (header.getAttributeValue("id") == null || header.getAttributeValue("expiry") == null) {
			throw new LicenseException(LicenseException.ERROR_VALIDATION, "License has no id or expiry date");
		}
		// Parsing the expiry here means a malformed expiry is refused at load time; "*" passes.
		parseDate(header.getAttributeValue("expiry"), null);
	}

	private static PublicKey vendorKey() throws LicenseException {
		// Without a certificate every check stops here, before any key is built.
		if (VENDOR_CERTIFICATE == null) {
			throw new LicenseException(LicenseException.ERROR_SIGNATURE,
				"No license signing certificate is available; the license cannot be verified");
		}
		try {
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			// The certificate is PEM text; only its public key is used to verify the signature.
			return factory.generateCertificate(new ByteArrayInputStream(VENDOR_CERTIFICATE.getBytes("US-ASCII"))).getPublicKey();
		} catch (Exception e) {
			throw new LicenseException(LicenseException.ERROR_SIGNATURE, "License signing certificate is not usable");
		}
	}

	/**
	 * True when both hold the same license text (or both hold none).
	 */
	public boolean isUnchanged(LicenseData other) {
		if (other == null) {
			return false;
		}
		if (document == null || other.document == null) {
			// With a license on one side only the result is false; with none on either side it is
			// true.
			return document == other.document;
		}
		// The full text is compared, so any change in the file counts, even one the signature
		// covers.
		return document.getText().equals(other.document.getText());
	}

	/**
	 * The section of that name, or null when it is not in the license or there is no license.
	 */
	public XmlElement getElement(String section) {
		if (document == null) {
			return null;
		}
		return document.getSection(section);
	}

	/**
	 * True when today lies between the license's start (if any) and its expiry date.
	 */
	public boolean isActive() throws LicenseException {
		// Here "*" as start gives null, which means no lower bound.
		Date start = parseDate(header().getAttributeValue("start"), null);
		Date now = new Date();
		// The start is midnight, so the license is already active on its start day.
		if (start != null && now.before(start)) {
			return false;
		}
		// The expiry is midnight at the start of that day, so the license is no longer active
		// during the expiry day itself.
		return !now.after(getExpiryDate());
	}

	public Date getExpiryDate() throws LicenseException {
		// "*" as expiry is mapped to DateRange.getDefaultExpiry().
		return parseDate(header().getAttributeValue("expiry"), DateRange.getDefaultExpiry());
	}

	public String getLicenseId() throws LicenseException {
		return header().getAttributeValue("id");
	}

	/**
	 * The product version, or null when the license names none.
	 */
	public String getProductVersion() throws LicenseException {
		return header().getAttributeValue("product-version");
	}

	public LicenseInfo getPrimaryInfo() throws LicenseException {
		return info("primary");
	}

	public LicenseInfo getSecondaryInfo() throws LicenseException {
		return info("secondary");
	}

	/**
	 * The validity of a section: from the section's start (or the license start) up to the
	 * section's expiry, which defaults to base.getStart() (the license expiry) and never goes past
	 * base.getEnd(). "*" as expiry means base.getEnd().
	 *
	 * @return the range, or null if today is outside it
	 */
	public DateRange resolveValidity(XmlElement section, DateRange base) throws LicenseException {
		// Called first so that a missing license throws LicenseException before the section is
		// read.
		header();
		Date start = parseDate(section.getAttributeValue("start"), null);
		if (start == null) {
			start = parseDate(header().getAttributeValue("start"), null);
		}
		if (start == null) {
			// With no start anywhere, the range begins at the epoch.
			start = new Date(0);
		}
		// "*" gives base.getEnd(); a missing expiry falls back to base.getStart() below.
		Date end = parseDate(section.getAttributeValue("expiry"), base.getEnd());
		if (end == null) {
			end = base.getStart();
		}
		// A section can never outlast the base range.
		if (end == null || end.after(base.getEnd())) {
			end = base.getEnd();
		}
		DateRange range = new DateRange(start, end);
		if (!range.isValid()) {
			return null;
		}
		return range;
	}

	private XmlElement header() throws LicenseException {
		if (document == null) {
			throw new LicenseException(LicenseException.ERROR_LOAD, "No license loaded");
		}
		return document.getHeader();
	}

	private LicenseInfo info(String type) throws LicenseException {
		// Called only to throw when no license is loaded; its result is not used.
		header();
		XmlElement e = document.getInfo(type);
		if (e == null) {
			return null;
		}
		return new LicenseInfo(e.getAttributeValue("name"), e.getAttributeValue("value"), e.getAttributeValue("extra"));
	}

	/**
	 * Parses yyyy-MM-dd (the start of that day); null gives null, "*" gives unlimited.
	 */
	private static Date parseDate(String text, Date unlimited) throws LicenseException {
		if (text == null) {
			return null;
		}
		// Trimmed first, so " * " also counts as unlimited.
		if (UNLIMITED.equals(text.trim())) {
			return unlimited;
		}
		try {
			// A new format on each call, because SimpleDateFormat is not thread-safe.
			SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
			// Non-lenient, so e.g. month 13 is refused instead of rolling over into the next year.
			format.setLenient(false);
			return format.parse(text.trim());
		} catch (ParseException e) {
			throw new LicenseException(LicenseException.ERROR_VALIDATION, "Invalid date in license: " + text);
		}
	}

	@Override
	public String toString() {
		if (document == null) {
			return "No license";
		}
		return document.toString();
	}
}
