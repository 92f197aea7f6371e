/*
 * Drives the FmInvSrv window as a user would. Each test starts from Env.reset(), builds the
 * window, presses buttons through reflection on the Swing event thread, and checks the txtMsg log,
 * local files, the usb/ folder and POS settings. Env.window() stops the service timer first, so
 * only tests that want ticks get them. Background results are awaited with Env.waitFor, which
 * polls for up to 30 seconds. tearDown stops timer1 and disposes the window so nothing carries
 * into the next test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.time.LocalDate;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The window's buttons, timer and tabs, used as a user uses them: against the invoice service
 * stand-in, PostgreSQL and stubs/cmd, under Xvfb.
 */
public class FmInvSrvTest {
    /**
     * JUnit makes a fresh instance for each test, so this stays null until the test builds a
     * window, and tearDown skips null.
     */
    private FmInvSrv fm;

    @BeforeEach
    void setUp() throws Exception {
        Env.reset();
    }

    @AfterEach
    void tearDown() {
        if (fm != null) {
            // Stops the timer before dispose so no tick of this window runs while the next test's
            // Env.reset deletes and rewrites the files.
            fm.timer1.stop();
            fm.dispose();
        }
    }

    /**
     * The log text is also passed as each assertion's message, so a failure shows what the window
     * reported.
     */
    private String msg() throws Exception {
        return Env.text(fm, "txtMsg");
    }

    @Test
    void startupOnACompleteSetupTurnsInvoicingOn() throws Exception {
        // The setup must be complete before the window exists because the checks asserted below
        // come from the constructor.
        InvE inv = Env.complete();
        fm = new FmInvSrv();
        assertEquals("Y", PosLocal.getSetting("BK3", "SYS", "InvE", ""));
        assertTrue(msg().contains("當前可用發票:" + inv.getMinInvNo()), msg());
        assertTrue(msg().contains("BKSQL連線設定:" + FL.getIni("PARAM", "CntStr")), msg());
        assertFalse(((JButton) Env.field(fm, "btnInitUSB")).isEnabled());
        assertTrue(fm.timer1.isRunning());
    }

    @Test
    void startupWithoutInvDataTurnsInvoicingOff() throws Exception {
        Env.complete();
        // Removing only the local invData.txt after a complete setup is expected to be enough for
        // startup to switch InvE to N.
        new File("invData.txt").delete();
        fm = new FmInvSrv();
        assertEquals("N", PosLocal.getSetting("BK3", "SYS", "InvE", ""));
        assertTrue(msg().contains("電子發票基本資料檔(invData.txt)不存在"), msg());
    }

    @Test
    void tickUploadsAndServesTheNumberRequest() throws Exception {
        // Replaces the 1000 that Env.reset writes for InitWait with 0, for this test that depends
        // on the timer ticking.
        FL.putIni("PARAM", "InitWait", "0");
        final InvE inv = Env.complete();
        Env.writeInvoice("inv1.xml", inv.getMinInvNo());
        // POS=InvOut is the request the tick should serve. The wait needs three things: the file
        // moved to InvDone, POS turned to XX, and the local batch minimum changed, meaning a new
        // batch was fetched.
        PosLocal.saveSetting("BK3", "IP", "POS", "InvOut");
        fm = new FmInvSrv();
        assertTrue(Env.waitFor(() -> new File(Env.USB, "InvDone/inv1.xml").isFile()
                && "XX".equals(PosLocal.getSetting("BK3", "IP", "POS", ""))
                && !inv.getMinInvNo().equals(new InvE().getMinInvNo())), msg());
        // After the new batch, NextInvNo must point at that batch's minimum.
        assertEquals(new InvE().getMinInvNo(), PosLocal.getSetting("BK3", "IP", "NextInvNo", ""));
    }

    @Test
    void tickRunsOnAfterAnError() throws Exception {
        FL.putIni("PARAM", "InitWait", "0");
        final AtomicInteger calls = new AtomicInteger();
        fm = new FmInvSrv();
        // The object the tick uses is swapped on the event thread for an InvE whose getFileCount
        // always throws.
        SwingUtilities.invokeAndWait(() -> fm.invPos = new InvE() {
            @Override
            public int getFileCount() {
                calls.incrementAndGet();
                throw new IllegalStateException("USB");
            }
        });
        // Two or more calls show the tick caught the first exception and fired again, rather than
        // stopping the timer.
        assertTrue(Env.waitFor(() -> calls.get() >= 2));
    }

    @Test
    void serviceButtonStopsAndStartsTheTimer() throws Exception {
        fm = new FmInvSrv();
        Env.click(fm, "btnService");
        assertFalse(fm.timer1.isRunning());
        // After one click the button offers to start the service again; the second click restarts
        // the timer.
        assertEquals("啟動服務", ((JButton) Env.field(fm, "btnService")).getText());
        Env.click(fm, "btnService");
        assertTrue(fm.timer1.isRunning());
    }

    @Test
    void storeInfoComesFromTheService() throws Exception {
        fm = Env.window();
        Env.click(fm, "btnQueryStoreInfo");
        // The test polls the log rather than checking once right after the click; the query must
        // also write invData.txt locally.
        assertTrue(Env.waitFor(() -> msg().contains("BNO:53212539")), msg());
        assertTrue(new File("invData.txt").isFile());
    }

    @Test
    void loveCodesLandInXXCODE() throws Exception {
        fm = Env.window();
        Env.click(fm, "btnDownloadLoveCode");
        assertTrue(Env.waitFor(() -> msg().contains("下載完成")), msg());
        // Reads back through FC with the INI's connection string, the database the download is
        // expected to fill.
        FC cnt = new FC(FL.getIni("PARAM", "CntStr"));
        Vector<XXCODE> codes = XXCODE.getCodeListByType("LoveCode", cnt);
        cnt.close();
        assertEquals(6, codes.size());
        // Checking get(3) relies on getCodeListByType returning the codes in a stable order.
        assertEquals("5299", codes.get(3).code);
        assertEquals("財團法人台灣兒童暨家庭扶助基金會附設台北", codes.get(3).dscp);
    }

    @Test
    void manualUploadSendsTheUSBInvoices() throws Exception {
        InvE inv = Env.complete();
        // The invoice carries the batch minimum, so it belongs to this store; the window must
        // report 1 of 1 uploaded and move the file to InvDone.
        Env.writeInvoice("inv1.xml", inv.getMinInvNo());
        fm = Env.window();
        Env.click(fm, "btnSendInv");
        assertTrue(Env.waitFor(() -> msg().contains("發票上傳:1/1張")), msg());
        assertTrue(new File(Env.USB, "InvDone/inv1.xml").isFile());
    }

    @Test
    void paramCheckComparesAllFieldsWithTheUSB() throws Exception {
        Env.complete();
        fm = Env.window();
        Env.click(fm, "btnCheckParam");
        // Right after Env.complete the local and USB copies agree. Then only the USB BNO is
        // changed, and the message must show the pair as local#USB.
        assertFalse(msg().contains("本機與備份不相同"), msg());
        File usbData = new File(Env.USB, "invData.txt");
        FileUtils.writeStringToFile(usbData, FileUtils.readFileToString(usbData, "UTF-8").replace("BNO=53212539", "BNO=99999999"), "UTF-8");
        Env.click(fm, "btnCheckParam");
        assertTrue(msg().contains("商家統編:53212539#99999999"), msg());
        assertTrue(msg().contains("系統參數檢查:本機與備份不相同"), msg());
    }

    @Test
    void manualFetchReplacesAUsedUpBatch() throws Exception {
        InvE inv = Env.complete();
        fm = Env.window();
        // The batch's two track letters plus 99999999 lie outside the batch, so it counts as used
        // up; the button must fetch a new batch and reset NextInvNo to its minimum.
        PosLocal.saveSetting("BK3", "IP", "NextInvNo", inv.getMaxInvNo().substring(0, 2) + "99999999");
        Env.click(fm, "btnGetInvoiceNumber");
        assertTrue(Env.waitFor(() -> msg().contains("下載完成")), msg());
        String sMin = new InvE().getMinInvNo();
        assertNotEquals(inv.getMinInvNo(), sMin);
        assertEquals(sMin, PosLocal.getSetting("BK3", "IP", "NextInvNo", ""));
    }

    @Test
    void termSwitchButtonMovesToTodaysTerm() throws Exception {
        LocalDate today = LocalDate.now();
        // The term is the even month closing the two-month period. Month 3 gives 3 + 3 % 2 = 4,
        // and month 4 gives 4 + 0 = 4, so the term is the year followed by "04".
        String sTerm = String.format("%d%02d", today.getYear(), today.getMonthValue() + today.getMonthValue() % 2);
        Env.complete();
        // The local batch of an old term no longer matches the USB, so the startup leaves it.
        File nobe = new File("invNOBE.txt");
        FileUtils.writeStringToFile(nobe, FileUtils.readFileToString(nobe, "UTF-8").replace("InvMonth=" + sTerm, "InvMonth=200012"), "UTF-8");
        fm = Env.window();
        Env.click(fm, "btnGetNextInvTerm");
        assertTrue(msg().contains("已切換到" + sTerm + "期的發票"), msg());
        // A fresh InvE reads the local files, so this checks that the switch was saved and not
        // only reported.
        assertEquals(sTerm, new InvE().getInvMonth());
    }

    @Test
    void usbInitSetsUpAnEmptyBackup() throws Exception {
        fm = Env.window();
        // On a reset setup the USB folder is empty, so the init button is enabled; after the click
        // all three backup files must exist and InvE must be Y.
        assertTrue(((JButton) Env.field(fm, "btnInitUSB")).isEnabled());
        Env.click(fm, "btnInitUSB");
        for (String name : new String[] {"invData.txt", "invNOBE.txt", "NextInvNo.txt"}) {
            assertTrue(new File(Env.USB, name).isFile(), name + "\n" + msg());
        }
        assertEquals("Y", PosLocal.getSetting("BK3", "SYS", "InvE", ""));
    }

    @Test
    void runButtonShowsTheCommandOutput() throws Exception {
        File dir = new File("dirtest");
        FileUtils.forceMkdir(dir);
        FileUtils.touch(new File(dir, "listed.txt"));
        fm = Env.window();
        ((JTextField) Env.field(fm, "txtCmd")).setText("Dir " + dir.getAbsolutePath());
        // The command's output goes to txtMsg2, and the touched file name appearing there shows
        // the directory was really listed.
        Env.click(fm, "cmd2txtMsg2");
        assertTrue(Env.text(fm, "txtMsg2").contains("listed.txt"), Env.text(fm, "txtMsg2"));
    }

    @Test
    void netViewListsThisMachineAndDoubleClickClears() throws Exception {
        fm = Env.window();
        Env.click(fm, "cmdNetView");
        // Expects a line starting with two backslashes, then this machine's host name and a space.
        assertTrue(msg().contains("\n\\\\" + InetAddress.getLocalHost().getHostName() + " "), msg());
        final JTextArea txtMsg = (JTextArea) Env.field(fm, "txtMsg");
        // A MOUSE_CLICKED event with click count 2 acts as a double-click, which must empty the
        // log.
        SwingUtilities.invokeAndWait(() -> txtMsg.dispatchEvent(
                new MouseEvent(txtMsg, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 2, false)));
        assertEquals("", msg());
    }

    @Test
    void logTabShowsTheChosenFile() throws Exception {
        // The log is written in big5, the encoding the tab is expected to read it in; the Chinese
        // line would not match otherwise.
        FileUtils.writeStringToFile(new File("STKAuto.log"), "測試記錄一行\n", "big5");
        fm = Env.window();
        Env.click(fm, "cmdOpenFile");
        assertTrue(Env.text(fm, "txtMsg3").contains("測試記錄一行"), Env.text(fm, "txtMsg3"));
    }
}
