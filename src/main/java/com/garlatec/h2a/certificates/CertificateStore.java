package com.garlatec.h2a.certificates;

/**
 * A certificate provider that keeps its certificates across runs.
 */
public interface CertificateStore extends CertificateProvider {
}
