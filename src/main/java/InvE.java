import com.pritelor.invoice.entitysync.InvoiceAPI_PortType;
import com.pritelor.invoice.entitysync.InvoiceAPI_ServiceLocator;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The e-invoice logic of the POS: the store data and the number batch kept in the local files,
 * their copies on the USB backup, the number pointers in the POS settings, and the calls to the
 * invoice web service. Each step adds its lines to the message that getMessage hands on.
 */
public class InvE {
    public String webserviceurl = "http://invoice.pritelor.com.tw/InvoiceEntitySync/InvoiceAPI?wsdl";
    /**
     * The POS identity sent to the service; FmInvSrv appends the INI APIPassword.
     */
    public String posid = "";
    public String invtype = "";

    private static final String INV_DATA = "invData.txt";
    private static final String INV_NOBE = "invNOBE.txt";
    private static final String INV_NEXT = "invNext.txt";
    private static final String NEXT_INV_NO = "NextInvNo.txt";
    private static final String INV_UPLOAD = "InvUpload";
    private static final String INV_DONE = "InvDone";
    private static final String[] DATA_KEYS = {"BNO", "POSID", "QRCode"};
    private static final String[] NO_KEYS = {"InvMonth", "ApplyNumber", "MinInvNo", "MaxInvNo"};
    private static final String[] NEXT_KEYS = {"NextInvNo", "LastInvNo"};

    private String msOfficeID = "";
    private String msPosNo = "";
    private String msBackupDir = "";
    private String msCntStr = "";
    /**
     * The values held, by their key in the invoice files.
     */
    private final Map<String, String> mData = new HashMap<String, String>();
    private DateTime mOPDate = null;
    private final StringBuilder mMsg = new StringBuilder();

    /**
     * One call to the invoice service.
     */
    private interface Request {
        String send(InvoiceAPI_PortType port) throws Exception;
    }

    public InvE() {
        msOfficeID = FL.getIni("PARAM", "OfficeID");
        msPosNo = FL.getIni("PARAM", "PosNo");
        posid = FL.getIni("PARAM", "PosID");
        msBackupDir = FL.getIni("PARAM", "BackupDir");
        load(new File(INV_DATA), DATA_KEYS);
        load(new File(INV_NOBE), NO_KEYS);
        for (String key : NEXT_KEYS) {
            mData.put(key, "");
        }
    }

    public void setConnectionString(String psCntStr) {
        msCntStr = psCntStr;
    }

    public void setHostIP(String psUrl) {
        webserviceurl = psUrl;
    }

    public String getBackupDir() {
        return msBackupDir;
    }

    public boolean backupDirExists() {
        return !msBackupDir.isEmpty() && new File(msBackupDir).isDirectory();
    }

    /**
     * True when the backup directory holds no backup pointer (NextInvNo.txt), which a finished
     * setup writes last: a backup left by a stopped setup still counts as empty.
     */
    public boolean usbIsEmpty() {
        return !usb(NEXT_INV_NO).isFile();
    }

    public boolean invDataFileExists() {
        return new File(INV_DATA).isFile();
    }

    public boolean invNOBEFileExists() {
        return new File(INV_NOBE).isFile();
    }

    public String getBNO() {
        return mData.get("BNO");
    }

    public String getPOSID() {
        return mData.get("POSID");
    }

    public String getQRCode() {
        return mData.get("QRCode");
    }

    public String getApplyNumber() {
        return mData.get("ApplyNumber");
    }

    public String getInvMonth() {
        return mData.get("InvMonth");
    }

    public String getMinInvNo() {
        return mData.get("MinInvNo");
    }

    public String getMaxInvNo() {
        return mData.get("MaxInvNo");
    }

    /**
     * The next number the POS will issue; pbPos re-reads it from the POS settings first.
     */
    public String getNextInvNo(boolean pbPos) {
        if (pbPos) {
            mData.put("NextInvNo", PosLocal.getSetting("BK3", "IP", "NextInvNo", ""));
        }
        return mData.get("NextInvNo");
    }

    /**
     * The last number the POS issued; pbPos re-reads it from the POS settings first.
     */
    public String getLastInvNo(boolean pbPos) {
        if (pbPos) {
            mData.put("LastInvNo", PosLocal.getSetting("BK3", "IP", "LastInvNo", ""));
        }
        return mData.get("LastInvNo");
    }

    public DateTime getOPDate() {
        return mOPDate;
    }

    public void getBackupData() {
        load(usb(INV_DATA), DATA_KEYS);
    }

    public void getBackupInvNo() {
        load(usb(INV_NOBE), NO_KEYS);
    }

    public void getBackupNextInvNo() {
        load(usb(NEXT_INV_NO), NEXT_KEYS);
    }

    public boolean checkInvData(InvE o) {
        return same(o, DATA_KEYS);
    }

    public boolean checkInvNo(InvE o) {
        return same(o, NO_KEYS);
    }

    /**
     * False, with the reason in the message, when the held NextInvNo lies outside the batch or
     * LastInvNo of the same track is not below it: the POS would issue a number again.
     */
    public boolean checkLastInvNo() {
        String sNext = getNextInvNo(false);
        String sLast = getLastInvNo(false);
        if (!inBatch(sNext)) {
            addMsg("當前可用發票[" + sNext + "]不在本批次" + getMinInvNo() + "~" + getMaxInvNo() + "內");
            return false;
        }
        if (sLast.length() == sNext.length() && sLast.regionMatches(0, sNext, 0, 2) && sLast.compareTo(sNext) >= 0) {
            addMsg("上一張開立發票[" + sLast + "]不小於當前可用發票[" + sNext + "],發票號碼會重複");
            return false;
        }
        return true;
    }

    /**
     * Fetches a batch of today's term and makes it current, NextInvNo at its first number. With
     * pbIfUsedUp the fetch happens only when NextInvNo is empty or outside the current batch.
     */
    public boolean getInvoiceNumber(boolean pbIfUsedUp) {
        if (pbIfUsedUp && inBatch(getNextInvNo(true))) {
            addMsg("本批次發票尚未用完,當前可用發票:" + getNextInvNo(false));
            return true;
        }
        Map<String, String> batch = fetchBatch(term(0));
        if (batch == null) {
            return false;
        }
        setBatch(batch);
        return true;
    }

    /**
     * In a term's second month, fetches the next term's batch into invNext.txt once.
     */
    public void checkNextTermAndLoad() {
        if (DateTime.today(TimeZone.getDefault()).getMonth() % 2 == 1 || new File(INV_NEXT).isFile()) {
            return;
        }
        Map<String, String> batch = fetchBatch(term(1));
        if (batch != null) {
            write(new File(INV_NEXT), batch, NO_KEYS);
            copyToUSB(INV_NEXT);
            addMsg("已預抓下一期(" + batch.get("InvMonth") + ")的發票");
        }
    }

    /**
     * When the current batch is not of today's term, switches to the preloaded batch of today's
     * term, or else to a newly fetched one.
     */
    public void checkInvTerm() {
        String sTerm = term(0);
        if (sTerm.equals(getInvMonth())) {
            addMsg("發票期別" + sTerm + ",不需換期");
            return;
        }
        Map<String, String> batch = read(new File(INV_NEXT));
        if (sTerm.equals(batch.get("InvMonth"))) {
            new File(INV_NEXT).delete();
            if (backupDirExists()) {
                usb(INV_NEXT).delete();
            }
        } else {
            batch = fetchBatch(sTerm);
            if (batch == null) {
                return;
            }
        }
        setBatch(batch);
        addMsg("已切換到" + sTerm + "期的發票");
    }

    /**
     * Queries the store data, keeps it in invData.txt and its USB copy, and holds the OPDate.
     */
    public boolean getStoreInfo() {
        Element result = call("取得店家資訊", p -> p.queryOfficeInfo(msOfficeID, msPosNo, posid));
        if (result == null) {
            return false;
        }
        for (String key : DATA_KEYS) {
            mData.put(key, tag(result, key));
            addMsg(key + ":" + mData.get(key));
        }
        mOPDate = new DateTime(tag(result, "OPDate"));
        addMsg("OPDate:" + tag(result, "OPDate"));
        write(new File(INV_DATA), mData, DATA_KEYS);
        copyToUSB(INV_DATA);
        return true;
    }

    /**
     * Downloads the love codes into XXCODE, codetype LoveCode: known codes are updated, new ones
     * added.
     */
    public boolean getLoveCode() {
        Element result = call("下載愛心碼", p -> p.queryLoveCode(msOfficeID, msPosNo, posid));
        if (result == null) {
            return false;
        }
        FC cnt;
        try {
            cnt = new FC(msCntStr);
        } catch (Exception ex) {
            FL.writeErr("getLoveCode", ex);
            addMsg("資料庫連線失敗:" + ex.getMessage());
            return false;
        }
        Map<String, XXCODE> codes = new HashMap<String, XXCODE>();
        for (XXCODE item : XXCODE.getCodeListByType("LoveCode", cnt)) {
            codes.put(item.code, item);
        }
        NodeList list = result.getElementsByTagName("LoveCode");
        int iCount = 0;
        for (int i = 0; i < list.getLength(); i++) {
            Element love = (Element) list.item(i);
            String sCode = tag(love, "Code");
            XXCODE item = codes.containsKey(sCode) ? codes.get(sCode) : new XXCODE();
            item.codetype = "LoveCode";
            item.code = sCode;
            // XXCODE holds names of up to 20 characters.
            item.dscp = FL.left(tag(love, "Name"), 20);
            if (item.rno > 0 ? item.update(cnt) : item.addNew(cnt)) {
                iCount++;
            }
        }
        cnt.close();
        addMsg("愛心碼:" + iCount + "/" + list.getLength() + "筆");
        return true;
    }

    /**
     * The number of invoice files waiting in the USB InvUpload folder.
     */
    public int getFileCount() {
        return uploadFiles().length;
    }

    /**
     * Sends each waiting invoice; an accepted one moves to InvDone, a refused one stays with the
     * reason in the message. Then the held number pointers go to the USB.
     */
    public void uploadInvoice() {
        File[] files = uploadFiles();
        int iDone = 0;
        for (File file : files) {
            try {
                final String sXml = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                if (call(file.getName(), p -> p.uploadInvoice(sXml, msOfficeID, msPosNo, posid)) != null) {
                    FileUtils.moveFileToDirectory(file, usb(INV_DONE), true);
                    iDone++;
                }
            } catch (Exception ex) {
                FL.writeErr("uploadInvoice", ex);
                addMsg(file.getName() + "上傳失敗:" + ex.getMessage());
            }
        }
        addMsg("發票上傳:" + iDone + "/" + files.length + "張");
        setBackupNextInvNo(false);
    }

    public void setBackupInvData() {
        copyToUSB(INV_DATA);
    }

    public void setBackupInvNo() {
        copyToUSB(INV_NOBE);
    }

    /**
     * Writes NextInvNo and LastInvNo to the USB; pbPos re-reads them from the POS settings first.
     */
    public void setBackupNextInvNo(boolean pbPos) {
        getNextInvNo(pbPos);
        getLastInvNo(pbPos);
        if (backupDirExists()) {
            write(usb(NEXT_INV_NO), mData, NEXT_KEYS);
        }
    }

    public void writeNextBatchToUSB() {
        if (new File(INV_NEXT).isFile()) {
            copyToUSB(INV_NEXT);
        }
    }

    /**
     * Writes the held values, loaded from the USB, back to the local files and the POS settings.
     */
    public void restorePosData() {
        write(new File(INV_DATA), mData, DATA_KEYS);
        write(new File(INV_NOBE), mData, NO_KEYS);
        PosLocal.saveSetting("BK3", "IP", "NextInvNo", getNextInvNo(false));
        PosLocal.saveSetting("BK3", "IP", "LastInvNo", getLastInvNo(false));
        try {
            if (usb(INV_NEXT).isFile()) {
                FileUtils.copyFile(usb(INV_NEXT), new File(INV_NEXT));
            }
        } catch (Exception ex) {
            FL.writeErr("restorePosData", ex);
            addMsg(INV_NEXT + "復原失敗:" + ex.getMessage());
        }
        addMsg("已從USB復原本機發票設定");
    }

    /**
     * The lines gathered since the last call.
     */
    public String getMessage() {
        String sMsg = mMsg.toString();
        mMsg.setLength(0);
        return sMsg;
    }

    private void addMsg(String psMsg) {
        mMsg.append(psMsg).append("\n");
    }

    private File usb(String psName) {
        return new File(msBackupDir, psName);
    }

    private File[] uploadFiles() {
        File[] files = backupDirExists() ? usb(INV_UPLOAD).listFiles((dir, name) -> name.toLowerCase().endsWith(".xml")) : null;
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private boolean same(InvE o, String[] keys) {
        for (String key : keys) {
            if (!mData.get(key).equals(o.mData.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when psNo is a number of the current batch.
     */
    private boolean inBatch(String psNo) {
        String sMin = getMinInvNo();
        return !psNo.isEmpty() && psNo.length() == sMin.length() && psNo.regionMatches(0, sMin, 0, 2)
                && psNo.compareTo(sMin) >= 0 && psNo.compareTo(getMaxInvNo()) <= 0;
    }

    /**
     * Today's term, or the one piAfter terms later, as yyyyMM with the term's even month.
     */
    private static String term(int piAfter) {
        DateTime dToday = DateTime.today(TimeZone.getDefault());
        int iMonth = dToday.getMonth() + dToday.getMonth() % 2 + 2 * piAfter;
        return String.format("%04d%02d", dToday.getYear() + (iMonth - 1) / 12, (iMonth - 1) % 12 + 1);
    }

    /**
     * Applies for a batch of the term and takes it; null when the service refuses.
     */
    private Map<String, String> fetchBatch(String psTerm) {
        final String sYear = psTerm.substring(0, 4);
        final String sMonth = psTerm.substring(4);
        Element result = call("申請發票號碼", p -> p.applyInvoiceNumber(sYear, sMonth, msOfficeID, msPosNo, posid));
        if (result == null) {
            return null;
        }
        final String sApplyID = tag(result, "ApplyID");
        result = call("取得發票號碼", p -> p.takeInvoiceNumber(sApplyID, msOfficeID, msPosNo, posid));
        if (result == null) {
            return null;
        }
        Map<String, String> batch = new HashMap<String, String>();
        batch.put("ApplyNumber", sApplyID);
        for (String key : new String[] {"InvMonth", "MinInvNo", "MaxInvNo"}) {
            batch.put(key, tag(result, key));
        }
        addMsg("取得" + batch.get("InvMonth") + "期發票:" + batch.get("MinInvNo") + "~" + batch.get("MaxInvNo"));
        return batch;
    }

    /**
     * Makes the batch current in invNOBE.txt and its USB copy, with NextInvNo at its first number.
     */
    private void setBatch(Map<String, String> batch) {
        mData.putAll(batch);
        write(new File(INV_NOBE), mData, NO_KEYS);
        copyToUSB(INV_NOBE);
        mData.put("NextInvNo", getMinInvNo());
        PosLocal.saveSetting("BK3", "IP", "NextInvNo", getMinInvNo());
        setBackupNextInvNo(false);
    }

    /**
     * Sends one request; the answer's Result element when its Code is 0, else null with the
     * reason in the message.
     */
    private Element call(String psName, Request request) {
        try {
            String sXml = request.send(new InvoiceAPI_ServiceLocator(webserviceurl).getInvoiceAPIPort());
            Element result = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(sXml))).getDocumentElement();
            if ("0".equals(tag(result, "Code"))) {
                return result;
            }
            addMsg(psName + "失敗:" + tag(result, "Message"));
        } catch (Exception ex) {
            FL.writeErr(psName, ex);
            addMsg(psName + "失敗:" + ex.getMessage());
        }
        return null;
    }

    private static String tag(Element e, String psTag) {
        NodeList list = e.getElementsByTagName(psTag);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
    }

    private void copyToUSB(String psName) {
        if (!backupDirExists()) {
            return;
        }
        try {
            FileUtils.copyFileToDirectory(new File(psName), new File(msBackupDir));
        } catch (Exception ex) {
            FL.writeErr("copyToUSB", ex);
            addMsg(psName + "備份失敗:" + ex.getMessage());
        }
    }

    /**
     * The key=value lines of a file; empty when it is missing.
     */
    private static Map<String, String> read(File file) {
        Map<String, String> values = new HashMap<String, String>();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.indexOf('=') > 0) {
                    values.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                }
            }
        } catch (Exception ex) {
            // A missing file holds no values.
        }
        return values;
    }

    /**
     * Holds the keys' values from the file, "" for each one it lacks.
     */
    private void load(File file, String[] keys) {
        Map<String, String> values = read(file);
        for (String key : keys) {
            mData.put(key, values.containsKey(key) ? values.get(key) : "");
        }
    }

    private void write(File file, Map<String, String> values, String[] keys) {
        StringBuilder buf = new StringBuilder();
        for (String key : keys) {
            buf.append(key).append("=").append(values.get(key)).append("\n");
        }
        try {
            Files.write(file.toPath(), buf.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            FL.writeErr("write " + file, ex);
            addMsg(file + "寫入失敗:" + ex.getMessage());
        }
    }
}
