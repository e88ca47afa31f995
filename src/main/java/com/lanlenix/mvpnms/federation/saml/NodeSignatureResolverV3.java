/*
 * Resource resolver that accepts any reference, whatever its URI or base URI, and wraps the one
 * stored DOM node as the signature input.
 */
package com.lanlenix.mvpnms.federation.saml;

import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.resolver.ResourceResolverSpi;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

final class NodeSignatureResolverV3 extends ResourceResolverSpi {
	final Node node;

	NodeSignatureResolverV3(Node node) {
		this.node = node;
	}

	public XMLSignatureInput engineResolve(Attr attr, String baseUri) {
		return new XMLSignatureInput(node);
	}

	public boolean engineCanResolve(Attr attr, String baseUri) {
		return true;
	}
}
