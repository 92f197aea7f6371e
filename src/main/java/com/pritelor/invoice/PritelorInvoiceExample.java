package com.pritelor.invoice;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Calls the ten methods of PritelorInvoice in a working order and prints each answer: a batch of
 * numbers is applied for, taken and checked, its first number is uploaded, given an allowance,
 * the allowance cancelled, and the invoice voided; a second invoice, its last number, is uploaded
 * and cancelled.
 */
public class PritelorInvoiceExample {

    public static void main(String[] args) {
        PritelorInvoice invoice = new PritelorInvoice();
        Calendar today = Calendar.getInstance();
        String apply = print("ApplyInvoiceNumber", invoice.ApplyInvoiceNumber(
                String.valueOf(today.get(Calendar.YEAR)), String.format("%02d", today.get(Calendar.MONTH) + 1)));
        String applyId = tag(apply, "ApplyID");
        String batch = print("TakeInvoiceNumber", invoice.TakeInvoiceNumber(applyId));
        print("CheckInvoiceNumber", invoice.CheckInvoiceNumber(applyId));
        String invoiceXml = "<Invoice><InvoiceNumber>" + tag(batch, "MinInvNo") + "</InvoiceNumber></Invoice>";
        String allowanceXml = "<Allowance><AllowanceNumber>AL" + tag(batch, "MinInvNo")
                + "</AllowanceNumber><InvoiceNumber>" + tag(batch, "MinInvNo") + "</InvoiceNumber></Allowance>";
        String cancelXml = "<Invoice><InvoiceNumber>" + tag(batch, "MaxInvNo") + "</InvoiceNumber></Invoice>";
        print("QueryOfficeInfo", invoice.QueryOfficeInfo());
        print("QueryLoveCode", invoice.QueryLoveCode());
        print("UploadInvoice", invoice.UploadInvoice(invoiceXml));
        print("UploadInvoice", invoice.UploadInvoice(cancelXml));
        print("UploadAllowance", invoice.UploadAllowance(allowanceXml));
        print("UploadCancelAllowance", invoice.UploadCancelAllowance(allowanceXml));
        print("VoidInvoice", invoice.VoidInvoice(invoiceXml));
        print("UploadCancelInvoice", invoice.UploadCancelInvoice(cancelXml));
    }

    private static String print(String name, String answer) {
        System.out.println(name + ": " + answer);
        return answer;
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
