/*
 * Enumerates two attribute key constants for this package.
 */
package com.garlatec.authserver.server;

 enum AttributeKey
 {
   USER_NAME, LANLENIX_STORAGE_ENTITY_KEY;
 }
