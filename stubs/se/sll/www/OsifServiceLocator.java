// Stand-in for se.sll.www.OsifServiceLocator of the Axis 1.4 client of the Osif e-ID web service
// (served by no registry): hands out an Osif port that sends each call as a SOAP 1.1
// document/literal message over Axis 1.4 to the configured endpoint. The body element is the
// request bean (namespace http://www.sll.se, element named after the class, one child element per
// bean property in the same namespace, repeated for arrays); the reply body is the response bean.
package se.sll.www;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

public class OsifServiceLocator extends Service {
    private static final long serialVersionUID = 1L;

    static final String NAMESPACE = "http://www.sll.se";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";
    private static final Class<?>[] BEANS = {Status.class, Property.class,
            GenerateChallengeRequest.class, GenerateChallengeResponse.class,
            EncodeTBSRequest.class, EncodeTBSResponse.class,
            VerifyCertificateRequest.class, VerifyCertificateResponse.class,
            VerifyAuthenticationRequest.class, VerifyAuthenticationResponse.class,
            VerifySignatureRequest.class, VerifySignatureResponse.class};

    static {
        for (Class<?> bean : BEANS) {
            TypeDesc desc = new TypeDesc(bean, true);
            desc.setXmlType(xmlType(bean));
            for (Field field : bean.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Class<?> type = field.getType();
                ElementDesc element = new ElementDesc();
                element.setFieldName(field.getName());
                element.setXmlName(new QName(NAMESPACE, field.getName()));
                element.setXmlType(xmlType(type.isArray() ? type.getComponentType() : type));
                element.setMinOccurs(0);
                element.setNillable(!type.isPrimitive());
                element.setMaxOccursUnbounded(type.isArray());
                desc.addFieldDesc(element);
            }
            TypeDesc.registerTypeDescForClass(bean, desc);
        }
    }

    private String osifAddress;

    public void setosifEndpointAddress(String address) {
        osifAddress = address;
    }

    public Osif getosif() throws ServiceException {
        try {
            return new Port(new URL(osifAddress));
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
    }

    private static QName xmlType(Class<?> type) {
        if (type == int.class) {
            return new QName(XSD, "int");
        }
        if (type == String.class) {
            return new QName(XSD, "string");
        }
        return new QName(NAMESPACE, type.getSimpleName());
    }

    private final class Port implements Osif {
        private final URL endpoint;

        Port(URL endpoint) {
            this.endpoint = endpoint;
        }

        public GenerateChallengeResponse generateChallenge(GenerateChallengeRequest request) throws RemoteException {
            return invoke("generateChallenge", request, GenerateChallengeResponse.class);
        }

        public EncodeTBSResponse encodeTBS(EncodeTBSRequest request) throws RemoteException {
            return invoke("encodeTBS", request, EncodeTBSResponse.class);
        }

        public VerifyCertificateResponse verifyCertificate(VerifyCertificateRequest request) throws RemoteException {
            return invoke("verifyCertificate", request, VerifyCertificateResponse.class);
        }

        public VerifyAuthenticationResponse verifyAuthentication(VerifyAuthenticationRequest request)
                throws RemoteException {
            return invoke("verifyAuthentication", request, VerifyAuthenticationResponse.class);
        }

        public VerifySignatureResponse verifySignature(VerifySignatureRequest request) throws RemoteException {
            return invoke("verifySignature", request, VerifySignatureResponse.class);
        }

        private <T> T invoke(String operation, Object request, Class<T> responseClass) throws RemoteException {
            Call call;
            try {
                call = (Call) createCall();
            } catch (ServiceException e) {
                throw new RemoteException("cannot create call", e);
            }
            QName requestName = xmlType(request.getClass());
            QName responseName = xmlType(responseClass);
            OperationDesc desc = new OperationDesc();
            desc.setName(operation);
            desc.addParameter(new ParameterDesc(requestName, ParameterDesc.IN, requestName, request.getClass(),
                    false, false));
            desc.setReturnQName(responseName);
            desc.setReturnType(responseName);
            desc.setReturnClass(responseClass);
            desc.setStyle(Style.DOCUMENT);
            desc.setUse(Use.LITERAL);
            call.setOperation(desc);
            call.setTargetEndpointAddress(endpoint);
            call.setUseSOAPAction(true);
            call.setSOAPActionURI(NAMESPACE + "/" + operation);
            call.setEncodingStyle(null);
            call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
            call.setOperationName(new QName(NAMESPACE, operation));
            for (Class<?> bean : BEANS) {
                call.registerTypeMapping(bean, xmlType(bean), BeanSerializerFactory.class,
                        BeanDeserializerFactory.class);
            }
            return responseClass.cast(call.invoke(new Object[] {request}));
        }
    }
}
