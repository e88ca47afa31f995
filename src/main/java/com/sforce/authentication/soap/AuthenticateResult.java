package com.sforce.authentication.soap;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;

/**
 * The response bean {urn:authentication.soap.sforce.com}AuthenticateResult: whether the caller
 * is authenticated, in the element Authenticated.
 */
public class AuthenticateResult implements Serializable {
   private boolean authenticated;

   private static TypeDesc typeDesc = new TypeDesc(AuthenticateResult.class, true);

   static {
      typeDesc.setXmlType(new QName("urn:authentication.soap.sforce.com", "AuthenticateResult"));
      ElementDesc field = new ElementDesc();
      field.setFieldName("authenticated");
      // The XML element is capitalised while the field is not. The field name must match the
      // isAuthenticated/setAuthenticated pair.
      field.setXmlName(new QName("urn:authentication.soap.sforce.com", "Authenticated"));
      field.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "boolean"));
      // Declared not nillable, so the element is always expected to carry a boolean.
      field.setNillable(false);
      typeDesc.addFieldDesc(field);
   }

   /**
    * The default constructor leaves authenticated false.
    */
   public AuthenticateResult() {
   }

   public AuthenticateResult(boolean authenticated) {
      this.authenticated = authenticated;
   }

   public boolean isAuthenticated() {
      return this.authenticated;
   }

   public void setAuthenticated(boolean authenticated) {
      this.authenticated = authenticated;
   }

   /**
    * The field-to-element mapping the Axis bean serializers read.
    */
   public static TypeDesc getTypeDesc() {
      return typeDesc;
   }
}
