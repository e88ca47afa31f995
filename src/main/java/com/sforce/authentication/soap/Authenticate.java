package com.sforce.authentication.soap;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;

/**
 * The request bean {urn:authentication.soap.sforce.com}Authenticate: the user name, the password
 * (here the SSO ticket followed by the session key) and the caller's source address.
 */
public class Authenticate implements Serializable {
   /**
    * A static flag the client stub reads; it stays false.
    */
   public static boolean flag;

   private String username;
   private String password;
   private String sourceIp;

   /**
    * Filled once by the static block below when the class loads, before any getTypeDesc call can
    * return it.
    */
   private static TypeDesc typeDesc = new TypeDesc(Authenticate.class, true);

   static {
      typeDesc.setXmlType(new QName("urn:authentication.soap.sforce.com", "Authenticate"));
      addElement("username");
      addElement("password");
      addElement("sourceIp");
   }

   /**
    * The field name must match a bean property (getter and setter pair), since the descriptor ties
    * each element to that property.
    */
   private static void addElement(String name) {
      ElementDesc field = new ElementDesc();
      field.setFieldName(name);
      field.setXmlName(new QName("urn:authentication.soap.sforce.com", name));
      // All three elements are typed xsd:string and declared not nillable.
      field.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "string"));
      field.setNillable(false);
      typeDesc.addFieldDesc(field);
   }

   public Authenticate() {
   }

   /**
    * The values are stored as given; nothing is validated or trimmed.
    */
   public Authenticate(String username, String password, String sourceIp) {
      this.username = username;
      this.password = password;
      this.sourceIp = sourceIp;
   }

   public String getUsername() {
      return this.username;
   }

   public void setUsername(String username) {
      this.username = username;
   }

   public String getPassword() {
      return this.password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public String getSourceIp() {
      return this.sourceIp;
   }

   public void setSourceIp(String sourceIp) {
      this.sourceIp = sourceIp;
   }

   /**
    * The field-to-element mapping the Axis bean serializers read.
    */
   public static TypeDesc getTypeDesc() {
      return typeDesc;
   }
}
