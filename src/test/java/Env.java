import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.commons.io.FileUtils;

/**
 * The tests' setup in their working directory: the shipped InvSrv.ini with a USB folder usb/, no
 * local invoice files, cleared POS settings; and ways to reach into the window.
 */
public class Env {
    static final File USB = new File("usb");

    static void reset() throws Exception {
        FileUtils.copyFile(new File(System.getProperty("basedir"), "InvSrv.ini"), new File("InvSrv.ini"));
        FL.initAP("InvSrv", "InvSrv.ini");
        FL.putIni("PARAM", "InitWait", "1000");
        for (String name : new String[] {"invData.txt", "invNOBE.txt", "invNext.txt"}) {
            new File(name).delete();
        }
        FileUtils.deleteDirectory(USB);
        USB.mkdirs();
        for (String key : new String[] {"NextInvNo", "LastInvNo", "POS"}) {
            PosLocal.saveSetting("BK3", "IP", key, "");
        }
        PosLocal.saveSetting("BK3", "SYS", "InvE", "");
    }

    /**
     * An InvE with the INI's service address and password, as FmInvSrv sets them.
     */
    static InvE invE() {
        InvE inv = new InvE();
        inv.setHostIP("http://" + FL.getIni("PARAM", "HostIP") + "/InvoiceEntitySync/InvoiceAPI?wsdl");
        inv.posid += FL.getIni("PARAM", "APIPassword");
        return inv;
    }

    /**
     * A complete setup, as 電子發票初始化設定 leaves it: store data, a batch, local and on the USB.
     */
    static InvE complete() {
        InvE inv = invE();
        if (!inv.getStoreInfo() || !inv.getInvoiceNumber(false)) {
            throw new IllegalStateException(inv.getMessage());
        }
        inv.getMessage();
        return inv;
    }

    static void writeInvoice(String psFile, String psNumber) throws Exception {
        FileUtils.writeStringToFile(new File(USB, "InvUpload/" + psFile),
                "<Invoice><InvoiceNumber>" + psNumber + "</InvoiceNumber></Invoice>", "UTF-8");
    }

    /**
     * The window as InvSrv builds it, with the service stopped by its button.
     */
    static FmInvSrv window() throws Exception {
        FmInvSrv fm = new FmInvSrv();
        click(fm, "btnService");
        return fm;
    }

    static Object field(Object o, String psName) throws Exception {
        Field f = o.getClass().getDeclaredField(psName);
        f.setAccessible(true);
        return f.get(o);
    }

    static void click(FmInvSrv fm, String psButton) throws Exception {
        final AbstractButton button = (AbstractButton) field(fm, psButton);
        SwingUtilities.invokeAndWait(button::doClick);
    }

    static String text(FmInvSrv fm, String psName) throws Exception {
        return ((JTextComponent) field(fm, psName)).getText();
    }

    /**
     * Waits up to 30 seconds for the condition; false when it never holds.
     */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
