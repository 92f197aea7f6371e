/*
 * Runs PritelorInvoice against the invoice service through a local HTTP proxy. The service port
 * comes from HostIP in basedir's InvSrv.ini. A loopback ServerSocket on a free port is set as the
 * JVM's HTTP proxy, and a daemon thread relays each accepted connection to the service over two
 * pipe threads. After an apply, take, check, upload and void round trip, the proxy is closed, and
 * the next call must return "localerrormsg".
 */
package com.pritelor.invoice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/**
 * PritelorInvoice's fixed address is reached through the JVM proxy settings, as in its example.
 * The proxy here relays to the invoice service stand-in until it is closed.
 */
public class PritelorInvoiceTest {

    @Test
    void callsReachTheServiceAndFailLocallyWithoutIt() throws Exception {
        String sHostIP = "";
        for (String line : Files.readAllLines(Paths.get(System.getProperty("basedir"), "InvSrv.ini"))) {
            // The last HostIP= line wins; other lines keep the value found so far.
            sHostIP = line.startsWith("HostIP=") ? line.substring(7).trim() : sHostIP;
        }
        // The port is the text after the first ':'; for example "h:8080" gives 8080.
        final int port = Integer.parseInt(sHostIP.substring(sHostIP.indexOf(':') + 1));
        // Port 0 lets the OS choose a free port, and binding to loopback keeps the proxy local.
        final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // These JVM-wide properties route PritelorInvoice's HTTP through the relay below.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        Thread relay = new Thread(() -> {
            try {
                while (true) {
                    Socket client = proxy.accept();
                    Socket server = new Socket("127.0.0.1", port);
                    // One thread per direction; each shuts down its target's output when its
                    // source ends, so both sides see end of stream.
                    pipe(client, server);
                    pipe(server, client);
                }
            } catch (IOException closed) {
                // The proxy is closed: nothing answers any more.
            }
        });
        relay.setDaemon(true);
        relay.start();

        PritelorInvoice invoice = new PritelorInvoice();
        LocalDate today = LocalDate.now();
        String applyId = tag(invoice.ApplyInvoiceNumber(String.valueOf(today.getYear()), String.format("%02d", today.getMonthValue())), "ApplyID");
        String batch = invoice.TakeInvoiceNumber(applyId);
        assertTrue(batch.contains("<MinInvNo>"), batch);
        // Checking the same application must return exactly the batch text the take returned.
        assertEquals(batch, invoice.CheckInvoiceNumber(applyId));
        String xml = "<Invoice><InvoiceNumber>" + tag(batch, "MinInvNo") + "</InvoiceNumber></Invoice>";
        assertTrue(invoice.UploadInvoice(xml).contains("<Code>0</Code>"));
        assertTrue(invoice.VoidInvoice(xml).contains("<Code>0</Code>"));

        // Once closed, accept throws and the relay loop ends, so the call cannot connect;
        // PritelorInvoice must then answer with its local error text instead of throwing.
        proxy.close();
        assertEquals("localerrormsg", invoice.QueryOfficeInfo());
    }

    private static void pipe(final Socket from, final Socket to) {
        Thread t = new Thread(() -> {
            try {
                IOUtils.copy(from.getInputStream(), to.getOutputStream());
                // shutdownOutput signals end of stream without closing the socket, so the reverse
                // pipe can still finish.
                to.shutdownOutput();
            } catch (IOException ex) {
                // The other side has gone.
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private static String tag(String xml, String name) {
        // The non-greedy group stops at the first closing tag; a missing tag gives "", which fails
        // the later assertions rather than throwing here.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}
