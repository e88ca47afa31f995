package com.lanlenix.core.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class LicenseTest {

	private final File file = new File(License.LICENSE_PATH);

	@AfterEach
	void removeFile() {
		file.delete();
		// the folder goes too if the test made it (delete leaves a folder with files)
		file.getParentFile().delete();
	}

	@Test
	void refusesEverySectionWithoutALicenseFile() {
		file.delete();
		License.getInstance().reload();
		assertFalse(License.checkSection(License.FEATURE_ALERTS, false));
		assertFalse(License.getInstance().isSectionLicensed(License.PRODUCT_AUTHENTICATION_SERVICE));
	}

	@Test
	void refusesALicenseSignedWithAKeyThatIsNotTheVendors() throws Exception {
		// Well formed and signed, but with a key made here: the signature does not verify.
		String xml = "<license id=\"T-1\" expiry=\"*\"><section name=\"Feature/Alerts\" expiry=\"*\"/></license>";
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("ISO-8859-1")));
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
		Reference ref = f.newReference("", f.newDigestMethod(DigestMethod.SHA256, null),
			Collections.singletonList(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null)), null, null);
		SignedInfo si = f.newSignedInfo(
			f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
			f.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
			Collections.singletonList(ref));
		f.newXMLSignature(si, null).sign(new DOMSignContext(pair.getPrivate(), doc.getDocumentElement()));

		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		out.close();

		License.getInstance().reload();
		assertFalse(License.checkSection(License.FEATURE_ALERTS, false));
		assertNull(License.getInstance().getLicenseId());
	}
}
