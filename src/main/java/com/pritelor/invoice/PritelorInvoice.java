/*
 * Wraps each operation of the invoice web service in a method that returns the service's reply as
 * a string. Every method builds a fresh InvoiceAPI_ServiceLocator from webserviceurl, asks it for
 * the port, and calls one operation with the caller's data followed by officeid, posno and posid.
 * No client is kept between calls, so each method stands alone and they share only the final
 * fields. On RemoteException or ServiceException the error text is printed to standard output and
 * "localerrormsg" is returned in place of a reply.
 */
package com.pritelor.invoice;

import com.pritelor.invoice.entitysync.InvoiceAPI_PortType;
import com.pritelor.invoice.entitysync.InvoiceAPI_Service;
import com.pritelor.invoice.entitysync.InvoiceAPI_ServiceLocator;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class PritelorInvoice {
    /**
     * WSDL address given to the locator on every call, so changing it moves all methods at once.
     */
    private final String webserviceurl = "http://invoice.pritelor.com.tw/InvoiceEntitySync/InvoiceAPI?wsdl";
    
    /**
     * These three identifiers are sent as the trailing arguments of every operation below.
     */
    private final String officeid = "YOUR_OFFICE_ID";
    private final String posno = "YOUR_POS_NO";
    private final String posid = "YOUR_POS_ID";

    /**
     * year and month are passed through untouched, and the reply is returned as is, so callers
     * tell a local failure apart only by comparing the result with "localerrormsg".
     */
    public String ApplyInvoiceNumber(String year, String month){
        String result = "";
        InvoiceAPI_Service ws = new InvoiceAPI_ServiceLocator(webserviceurl);
        InvoiceAPI_PortType client;
        
        try{
            // Creating the port can throw ServiceException and the remote call RemoteException;
            // other runtime exceptions are not caught and reach the caller.
            client = ws.getInvoiceAPIPort();
            result = client.applyInvoiceNumber(year, month, officeid, posno, posid);
        } catch (RemoteException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        } catch (ServiceException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        }
        return result;
    }
    
    /**
     * Same shape as ApplyInvoiceNumber, but sends applyid in place of year and month.
     */
    public String TakeInvoiceNumber(String applyid){
        String result = "";
        InvoiceAPI_Service ws = new InvoiceAPI_ServiceLocator(webserviceurl);
        InvoiceAPI_PortType client;
        
        try{
            client = ws.getInvoiceAPIPort();
            result = client.takeInvoiceNumber(applyid, officeid, posno, posid);
        } catch (RemoteException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        } catch (ServiceException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        }
        return result;
    }
    
    /**
     * Needs no caller input; only the three identifiers are sent.
     */
    public String QueryLoveCode(){
        String result = "";
        InvoiceAPI_Service ws = new InvoiceAPI_ServiceLocator(webserviceurl);
        InvoiceAPI_PortType client;
        
        try{
            client = ws.getInvoiceAPIPort();
            result = client.queryLoveCode(officeid, posno, posid);
        } catch (RemoteException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        } catch (ServiceException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        }
        return result;
    }
    
    public String QueryOfficeInfo(){
        String result = "";
        InvoiceAPI_Service ws = new InvoiceAPI_ServiceLocator(webserviceurl);
        InvoiceAPI_PortType client;
        
        try{
            client = ws.getInvoiceAPIPort();
            result = client.queryOfficeInfo(officeid, posno, posid);
        } catch (RemoteException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        } catch (ServiceException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        }
        return result;
    }
    
    /**
     * invoicexml is sent as given; no XML is built or checked here.
     */
    public String UploadInvoice(String invoicexml){
        String result = "";
        InvoiceAPI_Service ws = new InvoiceAPI_ServiceLocator(webserviceurl);
        InvoiceAPI_PortType client;
        
        try{
            client = ws.getInvoiceAPIPort();
            result = client.uploadInvoice(invoicexml, officeid, posno, posid);
        } catch (RemoteException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        } catch (ServiceException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        }
        return result;
    }
    
    /**
     * Cancelling uses its own operation, uploadCancelInvoice, rather than UploadInvoice.
     */
    public String UploadCancelInvoice(String invoicexml){
        String result = "";
        InvoiceAPI_Service ws = new InvoiceAPI_ServiceLocator(webserviceurl);
        InvoiceAPI_PortType client;
        
        try{
            client = ws.getInvoiceAPIPort();
            result = client.uploadCancelInvoice(invoicexml, officeid, posno, posid);
        } catch (RemoteException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        } catch (ServiceException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        }
        return result;
    }
    
    /**
     * allowancexml is passed through untouched, as with the invoice uploads.
     */
    public String UploadAllowance(String allowancexml){
        String result = "";
        InvoiceAPI_Service ws = new InvoiceAPI_ServiceLocator(webserviceurl);
        InvoiceAPI_PortType client;
        
        try{
            client = ws.getInvoiceAPIPort();
            result = client.uploadAllowance(allowancexml, officeid, posno, posid);
        } catch (RemoteException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        } catch (ServiceException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        }
        return result;
    }
    
    public String UploadCancelAllowance(String allowancexml){
        String result = "";
        InvoiceAPI_Service ws = new InvoiceAPI_ServiceLocator(webserviceurl);
        InvoiceAPI_PortType client;
        
        try{
            client = ws.getInvoiceAPIPort();
            result = client.uploadCancelAllowance(allowancexml, officeid, posno, posid);
        } catch (RemoteException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        } catch (ServiceException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        }
        return result;
    }
    
    /**
     * Takes the same applyid argument as TakeInvoiceNumber but calls checkInvoiceNumber.
     */
    public String CheckInvoiceNumber(String applyid){
        String result = "";
        InvoiceAPI_Service ws = new InvoiceAPI_ServiceLocator(webserviceurl);
        InvoiceAPI_PortType client;
        
        try{
            client = ws.getInvoiceAPIPort();
            result = client.checkInvoiceNumber(applyid, officeid, posno, posid);
        } catch (RemoteException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        } catch (ServiceException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        }
        return result;
    }
    
    /**
     * Here the method name differs from the operation it calls: VoidInvoice sends to
     * uploadVoidInvoice.
     */
    public String VoidInvoice(String invoicexml){
        String result = "";
        InvoiceAPI_Service ws = new InvoiceAPI_ServiceLocator(webserviceurl);
        InvoiceAPI_PortType client;
        
        try{
            client = ws.getInvoiceAPIPort();
            result = client.uploadVoidInvoice(invoicexml, officeid, posno, posid);
        } catch (RemoteException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        } catch (ServiceException ex){
            System.out.print(ex.toString());
            result = "localerrormsg";
        }
        return result;
    }
}
