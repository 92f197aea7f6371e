/*
 * JAX-RPC service interface that hands out InvoiceAPI_PortType clients, either at its default port
 * address or at a given URL.
 */
package com.pritelor.invoice.entitysync;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface InvoiceAPI_Service extends Service {

    public String getInvoiceAPIPortAddress();

    public InvoiceAPI_PortType getInvoiceAPIPort() throws ServiceException;

    public InvoiceAPI_PortType getInvoiceAPIPort(URL portAddress) throws ServiceException;
}
