/*
 * Exercises InvE without the window. The tests cover writing and restoring the USB backup, the
 * USB-empty rule, the check that keeps the next-number pointer inside the batch without reusing
 * numbers, an upload the service refuses, and a fetch that fails authentication. Each test starts
 * from Env.reset(), and most also from Env.complete().
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The USB write and the restore, which end the program, run as their handlers run them; and the
 * number and upload rules beneath the window.
 */
public class InvETest {

    @BeforeEach
    void setUp() throws Exception {
        Env.reset();
    }

    @Test
    void usbWriteRewritesAnEmptyBackup() throws Exception {
        Env.complete();
        // Emptying the USB after a complete setup makes the write steps below rebuild every backup
        // file from local state alone.
        FileUtils.cleanDirectory(Env.USB);
        InvE inv = Env.invE();
        // Both pointers are loaded before checkLastInvNo, which must pass before anything is
        // written.
        inv.getNextInvNo(true);
        inv.getLastInvNo(true);
        assertTrue(inv.checkLastInvNo());
        inv.setBackupInvData();
        inv.setBackupInvNo();
        inv.setBackupNextInvNo(true);
        inv.writeNextBatchToUSB();
        // A fresh InvE loaded only from the USB must match the writer's store data, batch and next
        // number.
        InvE usb = new InvE();
        usb.getBackupData();
        usb.getBackupInvNo();
        usb.getBackupNextInvNo();
        assertTrue(inv.checkInvData(usb) && inv.checkInvNo(usb));
        assertEquals(inv.getNextInvNo(false), usb.getNextInvNo(false));
    }

    @Test
    void restoreRebuildsTheLocalSettingsFromTheUSB() throws Exception {
        InvE inv = Env.complete();
        new File("invData.txt").delete();
        new File("invNOBE.txt").delete();
        // NextInvNo is cleared as well, so the restore must rebuild it from the USB.
        PosLocal.saveSetting("BK3", "IP", "NextInvNo", "");
        InvE back = new InvE();
        back.getBackupData();
        back.getBackupInvNo();
        back.getBackupNextInvNo();
        // The message is passed so a refusal shows its reason.
        assertTrue(back.checkLastInvNo(), back.getMessage());
        back.restorePosData();
        InvE local = new InvE();
        assertTrue(local.checkInvData(inv) && local.checkInvNo(inv));
        // No number was used, so the restored pointer must be the batch minimum.
        assertEquals(inv.getMinInvNo(), PosLocal.getSetting("BK3", "IP", "NextInvNo", ""));
    }

    @Test
    void backupOfAStoppedSetupCountsAsEmpty() throws Exception {
        InvE inv = Env.invE();
        assertTrue(inv.getStoreInfo());
        assertTrue(new File(Env.USB, "invData.txt").isFile());
        // After getStoreInfo only invData.txt is on the USB and the backup still counts as empty;
        // only the number batch makes it non-empty.
        assertTrue(inv.usbIsEmpty());
        assertTrue(inv.getInvoiceNumber(false));
        assertFalse(inv.usbIsEmpty());
    }

    @Test
    void checkLastInvNoRefusesAPointerThatWouldReuseANumber() throws Exception {
        InvE inv = Env.complete();
        // With next and last both at the batch maximum, the check must refuse because numbers
        // would repeat. Moving LastInvNo back to the minimum lets the same next pointer pass.
        PosLocal.saveSetting("BK3", "IP", "NextInvNo", inv.getMaxInvNo());
        PosLocal.saveSetting("BK3", "IP", "LastInvNo", inv.getMaxInvNo());
        inv.getNextInvNo(true);
        inv.getLastInvNo(true);
        assertFalse(inv.checkLastInvNo());
        assertTrue(inv.getMessage().contains("發票號碼會重複"));
        PosLocal.saveSetting("BK3", "IP", "LastInvNo", inv.getMinInvNo());
        inv.getLastInvNo(true);
        assertTrue(inv.checkLastInvNo());
        // The batch's track letters with 99999999 form a number outside the batch, which must be
        // refused as not in this batch.
        PosLocal.saveSetting("BK3", "IP", "NextInvNo", inv.getMaxInvNo().substring(0, 2) + "99999999");
        inv.getNextInvNo(true);
        assertFalse(inv.checkLastInvNo());
        assertTrue(inv.getMessage().contains("不在本批次"));
    }

    @Test
    void refusedInvoiceStaysWithTheReason() throws Exception {
        Env.complete();
        // ZZ99999999 was never issued to this store, so the service refuses it; the file must stay
        // in InvUpload and the message must name it with the reason.
        Env.writeInvoice("bad.xml", "ZZ99999999");
        InvE inv = Env.invE();
        inv.uploadInvoice();
        assertTrue(new File(Env.USB, "InvUpload/bad.xml").isFile());
        assertTrue(inv.getMessage().contains("bad.xml失敗:發票號碼不屬於本店"));
    }

    @Test
    void fetchWithAWrongPasswordLeavesTheBatch() throws Exception {
        InvE good = Env.complete();
        InvE inv = Env.invE();
        // posid ends with the INI password, so appending a character spoils it. The failed fetch
        // must leave the local batch and NextInvNo unchanged.
        inv.posid += "x";
        assertFalse(inv.getInvoiceNumber(false));
        assertTrue(inv.getMessage().contains("身分驗證失敗"));
        assertEquals(good.getMinInvNo(), new InvE().getMinInvNo());
        assertEquals(good.getMinInvNo(), PosLocal.getSetting("BK3", "IP", "NextInvNo", ""));
    }
}
