/*
 * Declares the remote operations of the invoice web service as an RMI-style interface; every
 * operation returns a String and may throw RemoteException, and PritelorInvoice obtains an
 * implementation through InvoiceAPI_Service.
 */
package com.pritelor.invoice.entitysync;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface InvoiceAPI_PortType extends Remote {
    public String uploadInvoice(String invoiceXml, String officeId, String posNo, String posId) throws RemoteException;
    /**
     * Takes year and month ahead of the three identifiers.
     */
    public String applyInvoiceNumber(String year, String month, String officeId, String posNo, String posId) throws RemoteException;
    public String uploadCancelAllowance(String allowanceXml, String officeId, String posNo, String posId) throws RemoteException;
    public String queryOfficeInfo(String officeId, String posNo, String posId) throws RemoteException;
    public String checkInvoiceNumber(String applyId, String officeId, String posNo, String posId) throws RemoteException;
    public String uploadAllowance(String allowanceXml, String officeId, String posNo, String posId) throws RemoteException;
    public String takeInvoiceNumber(String applyId, String officeId, String posNo, String posId) throws RemoteException;
    /**
     * Unlike the other operations it takes no posId, and it sends an invoice string and office
     * info XML along with year and month.
     */
    public String registerInvoiceNumber(String year, String month, String invString, String officeInfoXml, String officeId, String posNo) throws RemoteException;
    public String uploadCancelInvoice(String invoiceXml, String officeId, String posNo, String posId) throws RemoteException;
    public String queryLoveCode(String officeId, String posNo, String posId) throws RemoteException;
    public String uploadVoidInvoice(String invoiceXml, String officeId, String posNo, String posId) throws RemoteException;
}
