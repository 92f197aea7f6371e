/*
 * Each of the eleven operation methods hands invoke its operation name, a comma-separated list of
 * parameter names and its arguments, and invoke builds a new Axis Call for that one request. The
 * names become the declared parameters while the values are sent by position, so the two must line
 * up one to one and in the same order. Between calls the stub keeps only the endpoint and service
 * given to the constructor. A failure to create the call is rethrown as a RemoteException, the one
 * checked exception the operation methods declare.
 */
package com.pritelor.invoice.entitysync;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.XMLType;

/**
 * The Axis port of the invoice web service: each call sends its String arguments, named as in
 * InvoiceAPI_PortType, and returns the service's String answer.
 */
public class InvoiceAPIPortBindingStub extends Stub implements InvoiceAPI_PortType {

    /**
     * invoke qualifies every operation name with this namespace.
     */
    private static final String NAMESPACE = "http://entitysync.invoice.pritelor.com/";

    /**
     * Stores the endpoint in the Stub field that invoke reads on every call; nothing is sent here.
     */
    public InvoiceAPIPortBindingStub(URL endpointURL, javax.xml.rpc.Service service) {
        super.cachedEndpoint = endpointURL;
        super.service = service;
    }

    /**
     * Sends operation with the arguments named in names, in order, after each value in values.
     */
    private String invoke(String operation, String names, Object... values) throws RemoteException {
        Call call;
        try {
            // A fresh Call per request keeps the parameters declared for one operation from
            // carrying over to the next.
            call = _createCall();
        } catch (ServiceException ex) {
            // Wrapped so that callers handle a single exception type, whatever step fails.
            throw new RemoteException("createCall", ex);
        }
        call.setTargetEndpointAddress(cachedEndpoint);
        call.setOperationName(new QName(NAMESPACE, operation));
        // For example, "officeId,posNo,posId" splits into three names and declares three
        // xsd:string input parameters.
        for (String name : names.split(",")) {
            call.addParameter(name, XMLType.XSD_STRING, ParameterMode.IN);
        }
        call.setReturnType(XMLType.XSD_STRING);
        // The values are matched to the declared names by position, so their count and order must
        // follow names.
        return (String) call.invoke(values);
    }

    public String uploadInvoice(String invoiceXml, String officeId, String posNo, String posId) throws RemoteException {
        return invoke("uploadInvoice", "invoiceXml,officeId,posNo,posId", invoiceXml, officeId, posNo, posId);
    }

    public String applyInvoiceNumber(String year, String month, String officeId, String posNo, String posId) throws RemoteException {
        return invoke("applyInvoiceNumber", "year,month,officeId,posNo,posId", year, month, officeId, posNo, posId);
    }

    public String uploadCancelAllowance(String allowanceXml, String officeId, String posNo, String posId) throws RemoteException {
        return invoke("uploadCancelAllowance", "allowanceXml,officeId,posNo,posId", allowanceXml, officeId, posNo, posId);
    }

    public String queryOfficeInfo(String officeId, String posNo, String posId) throws RemoteException {
        return invoke("queryOfficeInfo", "officeId,posNo,posId", officeId, posNo, posId);
    }

    public String checkInvoiceNumber(String applyId, String officeId, String posNo, String posId) throws RemoteException {
        return invoke("checkInvoiceNumber", "applyId,officeId,posNo,posId", applyId, officeId, posNo, posId);
    }

    public String uploadAllowance(String allowanceXml, String officeId, String posNo, String posId) throws RemoteException {
        return invoke("uploadAllowance", "allowanceXml,officeId,posNo,posId", allowanceXml, officeId, posNo, posId);
    }

    public String takeInvoiceNumber(String applyId, String officeId, String posNo, String posId) throws RemoteException {
        return invoke("takeInvoiceNumber", "applyId,officeId,posNo,posId", applyId, officeId, posNo, posId);
    }

    /**
     * Unlike the other operations, this one sends no posId; its six names line up with its six
     * values.
     */
    public String registerInvoiceNumber(String year, String month, String invString, String officeInfoXml, String officeId, String posNo) throws RemoteException {
        return invoke("registerInvoiceNumber", "year,month,invString,officeInfoXml,officeId,posNo", year, month, invString, officeInfoXml, officeId, posNo);
    }

    public String uploadCancelInvoice(String invoiceXml, String officeId, String posNo, String posId) throws RemoteException {
        return invoke("uploadCancelInvoice", "invoiceXml,officeId,posNo,posId", invoiceXml, officeId, posNo, posId);
    }

    public String queryLoveCode(String officeId, String posNo, String posId) throws RemoteException {
        return invoke("queryLoveCode", "officeId,posNo,posId", officeId, posNo, posId);
    }

    public String uploadVoidInvoice(String invoiceXml, String officeId, String posNo, String posId) throws RemoteException {
        return invoke("uploadVoidInvoice", "invoiceXml,officeId,posNo,posId", invoiceXml, officeId, posNo, posId);
    }
}
