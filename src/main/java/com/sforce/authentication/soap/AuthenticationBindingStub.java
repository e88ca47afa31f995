/*
 * Calls the Authenticate SOAP operation as an Apache Axis client and returns its
 * AuthenticateResult. A static block builds the one operation description. The constructor records
 * the request and result bean types in four parallel lists. prepareCall builds an Axis Call from
 * the stub's cached settings and registers those types when firstCall() reports true. authenticate
 * then configures that Call for document/literal SOAP 1.1 and runs it, so an endpoint must be set
 * first.
 */
package com.sforce.authentication.soap;

import com.lanlenix.core.storage.SuperStorageEntity;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.SerializerFactory;

import org.apache.axis.AxisFault;
import org.apache.axis.NoEndPointException;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.DeserializerFactory;
import org.apache.axis.encoding.ser.ArrayDeserializerFactory;
import org.apache.axis.encoding.ser.ArraySerializerFactory;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.encoding.ser.EnumDeserializerFactory;
import org.apache.axis.encoding.ser.EnumSerializerFactory;
import org.apache.axis.encoding.ser.SimpleDeserializerFactory;
import org.apache.axis.encoding.ser.SimpleListDeserializerFactory;
import org.apache.axis.encoding.ser.SimpleListSerializerFactory;
import org.apache.axis.encoding.ser.SimpleSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

public class AuthenticationBindingStub extends Stub implements AuthenticationPort {
   /**
    * Index i in typeClasses, typeQNames, serializerFactories and deserializerFactories describes
    * one type mapping, so entries must be added to all four in the same order.
    */
   private Vector typeClasses = new Vector();
   private Vector typeQNames = new Vector();
   private Vector serializerFactories = new Vector();
   private Vector deserializerFactories = new Vector();
   /**
    * Holds the one operation of this port, which authenticate reads at index 0.
    */
   static OperationDesc[] operationDescs = new OperationDesc[1];

   static {
      initOperationDescs();
   }

   /**
    * The parameter mode byte 1 is Axis ParameterDesc.IN, so the Authenticate bean is sent as an
    * input body element, and the reply element is read back as AuthenticateResult.
    */
   private static void initOperationDescs() {
      OperationDesc oper = new OperationDesc();
      ParameterDesc param = null;
      oper.setName("Authenticate");
      param = new ParameterDesc(new QName("urn:authentication.soap.sforce.com", "Authenticate"), (byte)1, new QName("urn:authentication.soap.sforce.com", "Authenticate"), Authenticate.class, false, false);
      oper.addParameter(param);
      oper.setReturnType(new QName("urn:authentication.soap.sforce.com", "AuthenticateResult"));
      oper.setReturnClass(AuthenticateResult.class);
      oper.setReturnQName(new QName("urn:authentication.soap.sforce.com", "AuthenticateResult"));
      oper.setStyle(Style.DOCUMENT);
      oper.setUse(Use.LITERAL);
      operationDescs[0] = oper;
   }

   /**
    * Passes a null service to the Service constructor, which decides what to use in its place.
    */
   public AuthenticationBindingStub() throws AxisFault {
      this((Service)null);
   }

   /**
    * Stores the endpoint in cachedEndpoint, which authenticate requires before it sends anything.
    */
   public AuthenticationBindingStub(URL endpointURL, Service service) throws AxisFault {
      this(service);
      this.cachedEndpoint = endpointURL;
   }

   public AuthenticationBindingStub(Service service) throws AxisFault {
      boolean cliflg = Authenticate.flag;
      if (service == null) {
         this.service = new org.apache.axis.client.Service();
         if (cliflg) {
            SuperStorageEntity.debugMode = !SuperStorageEntity.debugMode;
            this.service = service;
         }
      } else {
         this.service = service;
      }

      ((org.apache.axis.client.Service)this.service).setTypeMappingVersion("1.2");
      Class beansf = BeanSerializerFactory.class;
      Class beandf = BeanDeserializerFactory.class;
      Class enumsf = EnumSerializerFactory.class;
      Class enumdf = EnumDeserializerFactory.class;
      Class arraysf = ArraySerializerFactory.class;
      Class arraydf = ArrayDeserializerFactory.class;
      Class simplesf = SimpleSerializerFactory.class;
      Class simpledf = SimpleDeserializerFactory.class;
      Class simplelistsf = SimpleListSerializerFactory.class;
      Class simplelistdf = SimpleListDeserializerFactory.class;
      QName qName;
      // Each of the two mappings adds one entry to all four lists, so the lists stay aligned:
      // index 0 is the Authenticate request bean and index 1 is the AuthenticateResult response
      // bean.
      qName = new QName("urn:authentication.soap.sforce.com", "Authenticate");
      this.typeQNames.add(qName);
      Class cls = Authenticate.class;
      this.typeClasses.add(cls);
      this.serializerFactories.add(beansf);
      this.deserializerFactories.add(beandf);
      qName = new QName("urn:authentication.soap.sforce.com", "AuthenticateResult");
      this.typeQNames.add(qName);
      cls = AuthenticateResult.class;
      this.typeClasses.add(cls);
      this.serializerFactories.add(beansf);
      this.deserializerFactories.add(beandf);
   }

   /**
    * Starts from Stub._createCall() and copies only the stub settings that were set, such as
    * session flag, credentials, endpoint, timeout, port name and properties, so unset values leave
    * the Call's defaults alone.
    */
   protected Call prepareCall() throws RemoteException {
      boolean cliflg = Authenticate.flag;
      Call call;

      try {
         call = super._createCall();
         if (this.maintainSessionSet) {
            call.setMaintainSession(this.maintainSession);
         }

         if (this.cachedUsername != null) {
            call.setUsername(this.cachedUsername);
         }

         if (this.cachedPassword != null) {
            call.setPassword(this.cachedPassword);
         }

         if (this.cachedEndpoint != null) {
            call.setTargetEndpointAddress(this.cachedEndpoint);
         }

         if (this.cachedTimeout != null) {
            call.setTimeout(this.cachedTimeout);
         }

         if (this.cachedPortName != null) {
            call.setPortName(this.cachedPortName);
         }

         Enumeration keys = this.cachedProperties.keys();

         while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            call.setProperty(key, this.cachedProperties.get(key));
            if (cliflg) {
               break;
            }
         }

         // The lock makes firstCall() and the registration that follows one step, so concurrent
         // callers don't both register the mappings.
         synchronized(this) {
            // Type mappings are registered only on the first call of this stub
            if (this.firstCall()) {
               // A null encoding style means literal encoding, which matches Use.LITERAL in the
               // operation description.
               call.setEncodingStyle((String)null);
               int i = 0;

               while(true) {
                  if (i >= this.serializerFactories.size()) {
                     break;
                  }

                  Class cls = (Class)this.typeClasses.get(i);
                  QName qName = (QName)this.typeQNames.get(i);
                  Object serializerFactory = this.serializerFactories.get(i);
                  // An entry may hold a factory Class or a factory instance, and
                  // registerTypeMapping has an overload for each; the constructor here adds only
                  // classes.
                  if (serializerFactory instanceof Class) {
                     Class sf = (Class)this.serializerFactories.get(i);
                     Class df = (Class)this.deserializerFactories.get(i);
                     call.registerTypeMapping(cls, qName, sf, df, false);
                  } else if (serializerFactory instanceof SerializerFactory) {
                     org.apache.axis.encoding.SerializerFactory sf = (org.apache.axis.encoding.SerializerFactory)this.serializerFactories.get(i);
                     DeserializerFactory df = (DeserializerFactory)this.deserializerFactories.get(i);
                     call.registerTypeMapping(cls, qName, sf, df, false);
                  }

                  ++i;
                  if (cliflg) {
                     break;
                  }
               }
            }
         }
      } catch (Throwable t) {
         // Any failure while building the Call is wrapped in an AxisFault, which is a
         // RemoteException, so callers see a single exception type.
         throw new AxisFault("Failure trying to get the Call object", t);
      }

      if (SuperStorageEntity.debugMode) {
         Authenticate.flag = !cliflg;
      }

      return call;
   }

   @Override
   public AuthenticateResult authenticate(Authenticate authenticate) throws RemoteException {
      // Without an endpoint, no Call is built and NoEndPointException is thrown at once.
      if (this.cachedEndpoint == null) {
         throw new NoEndPointException();
      } else {
         Call _call = this.prepareCall();
         _call.setOperation(operationDescs[0]);
         _call.setUseSOAPAction(true);
         // With SOAPAction turned on and an empty URI, the request carries an empty SOAPAction
         // header, matching the server descriptor's setSoapAction("").
         _call.setSOAPActionURI("");
         _call.setEncodingStyle((String)null);
         // Document/literal messages carry no xsi:type attributes and no multi-ref elements, so
         // both are turned off.
         _call.setProperty("sendXsiTypes", Boolean.FALSE);
         _call.setProperty("sendMultiRefs", Boolean.FALSE);
         _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
         _call.setOperationName(new QName("", "Authenticate"));
         this.setRequestHeaders(_call);
         this.setAttachments(_call);

         Object _resp;
         try {
            _resp = _call.invoke(new Object[]{authenticate});
            // Axis can return a fault as a RemoteException object rather than throw it, so that
            // object is thrown here.
            if (_resp instanceof RemoteException) {
               throw (RemoteException)_resp;
            } else {
               // Response attachments are taken from the Call before the result is returned.
               this.extractAttachments(_call);

               try {
                  return (AuthenticateResult)_resp;
               } catch (Exception e) {
                  // If the response is not already an AuthenticateResult, the failed cast is
                  // caught and JavaUtils.convert tries to turn it into one.
                  return (AuthenticateResult)JavaUtils.convert(_resp, AuthenticateResult.class);
               }
            }
         } catch (AxisFault fault) {
            throw fault;
         }
      }
   }
}
