/*
 * Builds SOAP client objects for the invoice port. The constructor drops a trailing "?wsdl" (any
 * case) to get the endpoint address. Each getInvoiceAPIPort call then wraps that address, or a
 * given URL, in a new InvoiceAPIPortBindingStub built on this Axis Service.
 */
package com.pritelor.invoice.entitysync;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * The invoice web service at the address of its WSDL URL, reached through Apache Axis.
 */
public class InvoiceAPI_ServiceLocator extends Service implements InvoiceAPI_Service {

    private final String invoiceAPIPortAddress;

    public InvoiceAPI_ServiceLocator(String wsdlUrl) {
        invoiceAPIPortAddress = wsdlUrl.replaceFirst("(?i)\\?wsdl$", "");
    }

    public String getInvoiceAPIPortAddress() {
        return invoiceAPIPortAddress;
    }

    public InvoiceAPI_PortType getInvoiceAPIPort() throws ServiceException {
        try {
            return getInvoiceAPIPort(new URL(invoiceAPIPortAddress));
        } catch (MalformedURLException ex) {
            // A malformed address is only found here, at first use, not in the constructor, and
            // callers see it as a ServiceException.
            throw new ServiceException(ex);
        }
    }

    public InvoiceAPI_PortType getInvoiceAPIPort(URL portAddress) throws ServiceException {
        return new InvoiceAPIPortBindingStub(portAddress, this);
    }
}
