/*
 * Declares an empty class with no fields or methods.
 */
package com.lanlenix.mvpnms.controller.authentication.certificates;

public class CertificateCacheOptions {

}
