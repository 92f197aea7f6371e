/*
 * InvoiceService: a stand-in for the e-invoice web service
 * (/InvoiceEntitySync/InvoiceAPI, SOAP 1.1, Axis RPC/encoded style) used by
 * InvSrv and PritelorInvoice, for use where the real service cannot be reached.
 * Offices and love codes come from the data file; everything else (applications,
 * number batches, uploaded invoices and allowances) is kept in memory and lost
 * when the process ends. JDK only.
 *
 * Start:  java stubs/InvoiceService.java PORT DATAFILE
 *   e.g.  java stubs/InvoiceService.java 18099 stubs/InvoiceService.txt
 * It listens on 127.0.0.1:PORT and answers any path, including absolute URIs
 * sent through it as an HTTP proxy (POST http://host/InvoiceEntitySync/InvoiceAPI).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class InvoiceService {
    static final String SOAPENV = "http://schemas.xmlsoap.org/soap/envelope/";
    static final int BATCH = 50;

    static class Office { String officeId, posNo, posId, bno, posIdCode, qrCode; }
    static class Apply { String id, office, term, min, max; }

    static final List<Office> offices = new ArrayList<Office>();
    static final List<String[]> loveCodes = new ArrayList<String[]>();
    static final Map<String, Apply> applies = new HashMap<String, Apply>();
    static final Map<String, Integer> termCounters = new HashMap<String, Integer>();
    static final Map<String, String> numberOwner = new HashMap<String, String>();   // number -> office
    static final Map<String, String> invoiceState = new HashMap<String, String>();  // number -> uploaded/cancelled/voided
    static final Map<String, String> allowanceOffice = new HashMap<String, String>();
    static final Map<String, String> allowanceState = new HashMap<String, String>(); // number -> uploaded/cancelled
    static int applySeq = 0;

    /** A refusal: Code 1 with the reason as Message. */
    static class Refuse extends Exception { Refuse(String m) { super(m); } }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/InvoiceService.java PORT DATAFILE");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        loadData(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", InvoiceService::handle);
        server.setExecutor(null); // requests are handled one at a time on the dispatcher thread
        server.start();
        System.out.println("InvoiceService listening on 127.0.0.1:" + port);
    }

    static void loadData(String file) throws Exception {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("\uFEFF")) line = line.substring(1);
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("office") && f.length == 7) {
                Office o = new Office();
                o.officeId = f[1]; o.posNo = f[2]; o.posId = f[3];
                o.bno = f[4]; o.posIdCode = f[5]; o.qrCode = f[6];
                offices.add(o);
            } else if (f[0].equals("lovecode") && f.length == 3) {
                loveCodes.add(new String[] {f[1], f[2]});
            } else {
                throw new IllegalArgumentException("bad line in " + file + ": " + line);
            }
        }
    }

    static synchronized void handle(HttpExchange ex) {
        try {
            byte[] body;
            int status = 200;
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                status = 405;
                ex.getResponseHeaders().set("Allow", "POST");
                body = fault("only POST is supported").getBytes(StandardCharsets.UTF_8);
            } else {
                byte[] req;
                try (InputStream in = ex.getRequestBody()) { req = in.readAllBytes(); }
                String resp;
                try {
                    resp = soap(req);
                } catch (Exception e) {
                    status = 500;
                    resp = fault("cannot parse SOAP request: " + e.getMessage());
                }
                body = resp.getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.getResponseHeaders().set("Connection", "close");
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    static String soap(byte[] req) throws Exception {
        Element body = null;
        for (Element e : children(parse(req).getDocumentElement()))
            if ("Body".equals(e.getLocalName())) body = e;
        if (body == null) throw new IllegalArgumentException("no Body");
        List<Element> ops = children(body);
        if (ops.isEmpty()) throw new IllegalArgumentException("empty Body");
        Element op = ops.get(0);
        Map<String, String> p = new LinkedHashMap<String, String>();
        for (Element e : children(op)) p.put(e.getLocalName(), e.getTextContent());
        String result;
        try {
            result = "<Result><Code>0</Code><Message>成功</Message>" + operate(op.getLocalName(), p) + "</Result>";
        } catch (Refuse r) {
            result = "<Result><Code>1</Code><Message>" + esc(r.getMessage()) + "</Message></Result>";
        }
        String ns = op.getNamespaceURI(), name = (ns == null ? "" : "ns1:") + op.getLocalName() + "Response";
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAPENV
            + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
            + "<soapenv:Body><" + name + " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
            + (ns == null ? "" : " xmlns:ns1=\"" + esc(ns) + "\"") + "><return xsi:type=\"xsd:string\">" + esc(result)
            + "</return></" + name + "></soapenv:Body></soapenv:Envelope>";
    }

    static String operate(String op, Map<String, String> p) throws Refuse {
        if (op.equals("registerInvoiceNumber")) throw new Refuse("不支援的作業");
        Office who = identify(p);
        String office = who.officeId;
        switch (op) {
        case "applyInvoiceNumber": {
            String year = val(p, "year"), month = val(p, "month");
            if (!year.matches("\\d{4}")) throw new Refuse("年份格式錯誤");
            int m = month.matches("\\d{1,2}") ? Integer.parseInt(month) : 0;
            if (m < 1 || m > 12) throw new Refuse("月份格式錯誤");
            Apply a = new Apply();
            a.id = "AP" + String.format("%06d", ++applySeq);
            a.office = office;
            a.term = year + String.format("%02d", m % 2 == 1 ? m + 1 : m);
            applies.put(a.id, a);
            return el("ApplyID", a.id);
        }
        case "takeInvoiceNumber":
        case "checkInvoiceNumber": {
            Apply a = applies.get(val(p, "applyId"));
            if (a == null || !a.office.equals(office)) throw new Refuse("申請編號不存在");
            if (a.min == null) {
                if (op.equals("checkInvoiceNumber")) throw new Refuse("尚未取號");
                int next = termCounters.containsKey(a.term) ? termCounters.get(a.term) : 0;
                if (next + BATCH > 100000000) throw new Refuse("本期發票號碼已用完");
                String track = track(a.term);
                for (int i = next; i < next + BATCH; i++) numberOwner.put(track + String.format("%08d", i), office);
                a.min = track + String.format("%08d", next);
                a.max = track + String.format("%08d", next + BATCH - 1);
                termCounters.put(a.term, next + BATCH);
            }
            return el("InvMonth", a.term) + el("MinInvNo", a.min) + el("MaxInvNo", a.max);
        }
        case "queryOfficeInfo":
            return el("BNO", who.bno) + el("POSID", who.posIdCode) + el("QRCode", who.qrCode)
                + el("OPDate", LocalDate.now().toString());
        case "queryLoveCode": {
            StringBuilder sb = new StringBuilder();
            for (String[] c : loveCodes) sb.append("<LoveCode>").append(el("Code", c[0])).append(el("Name", c[1])).append("</LoveCode>");
            return sb.toString();
        }
        case "uploadInvoice": {
            String no = field(val(p, "invoiceXml"), "InvoiceNumber");
            if (!office.equals(numberOwner.get(no))) throw new Refuse("發票號碼不屬於本店");
            if (invoiceState.containsKey(no)) throw new Refuse("發票已上傳過");
            invoiceState.put(no, "uploaded");
            return el("InvoiceNumber", no);
        }
        case "uploadCancelInvoice":
        case "uploadVoidInvoice": {
            String no = field(val(p, "invoiceXml"), "InvoiceNumber");
            String state = invoiceState.get(no);
            if (state == null || !office.equals(numberOwner.get(no))) throw new Refuse("發票尚未上傳");
            if (state.equals("cancelled")) throw new Refuse("發票已作廢");
            if (state.equals("voided")) throw new Refuse("發票已註銷");
            invoiceState.put(no, op.equals("uploadCancelInvoice") ? "cancelled" : "voided");
            return el("InvoiceNumber", no);
        }
        case "uploadAllowance": {
            String xml = val(p, "allowanceXml");
            String no = field(xml, "AllowanceNumber"), inv = field(xml, "InvoiceNumber");
            if (allowanceState.containsKey(no)) throw new Refuse("折讓單號已存在");
            if (!invoiceState.containsKey(inv) || !office.equals(numberOwner.get(inv))) throw new Refuse("發票尚未上傳");
            allowanceOffice.put(no, office);
            allowanceState.put(no, "uploaded");
            return el("AllowanceNumber", no);
        }
        case "uploadCancelAllowance": {
            String no = field(val(p, "allowanceXml"), "AllowanceNumber");
            if (!office.equals(allowanceOffice.get(no))) throw new Refuse("折讓單不存在");
            if ("cancelled".equals(allowanceState.get(no))) throw new Refuse("折讓單已作廢");
            allowanceState.put(no, "cancelled");
            return el("AllowanceNumber", no);
        }
        default:
            throw new Refuse("不支援的作業");
        }
    }

    static Office identify(Map<String, String> p) throws Refuse {
        for (Office o : offices)
            if (o.officeId.equals(p.get("officeId")) && o.posNo.equals(p.get("posNo")) && o.posId.equals(p.get("posId")))
                return o;
        throw new Refuse("身分驗證失敗");
    }

    /** Two uppercase letters, different for every term within 104 years. */
    static String track(String term) {
        int year = Integer.parseInt(term.substring(0, 4)), half = Integer.parseInt(term.substring(4)) / 2 - 1;
        return "" + (char) ('A' + year % 26) + (char) ('A' + (year / 26) % 4 * 6 + half);
    }

    static String val(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    /** Text of the first element named name inside an XML argument. */
    static String field(String xml, String name) throws Refuse {
        Document d;
        try {
            d = parse(xml.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new Refuse("XML 格式錯誤");
        }
        Node n = d.getDocumentElement().getElementsByTagNameNS("*", name).item(0);
        if (n == null) n = d.getDocumentElement().getElementsByTagName(name).item(0);
        String v = n == null ? "" : n.getTextContent().trim();
        if (v.isEmpty()) throw new Refuse("缺少 " + name);
        return v;
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(null);
        return b.parse(new ByteArrayInputStream(xml));
    }

    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) l.add((Element) n);
        return l;
    }

    static String fault(String msg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAPENV + "\">"
            + "<soapenv:Body><soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + esc(msg)
            + "</faultstring></soapenv:Fault></soapenv:Body></soapenv:Envelope>";
    }

    static String el(String name, String v) { return "<" + name + ">" + esc(v) + "</" + name + ">"; }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
