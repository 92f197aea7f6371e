/*
 * Runs a Swing window that waits through a startup countdown and then, every couple of seconds,
 * uploads waiting invoice files and reacts to one-shot commands left in a PosLocal setting, all
 * through one shared InvE object, invPos. The constructor reads the PARAM settings and checks the
 * local invoice data against the USB backup. Each failed check shows a message, saves InvE as N
 * and sets stopWork. It then builds and starts timer1, whose ticks stop the timer, do their work
 * and start it again. The buttons for store info, love codes, number fetches, USB init, backup
 * writing, restore and manual upload refuse to run while timer1 runs, and the service button will
 * not restart timer1 while a worker keeps its button disabled. Other tabs run shell commands and
 * show text files.
 */
import hirondelle.date4j.DateTime;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.TimeZone;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

/**
 * The frame is the whole service. Its fields hold the startup settings and the countdown state.
 * The timer listener and every button handler run on the Swing event thread, so they share these
 * fields without locking; only the SwingWorker bodies run on another thread.
 */
public class FmInvSrv extends javax.swing.JFrame {

    private String applyNumber = "";
    private String msPosNo = "";
    private String msApplyNumber = "";
    private String msBNo = "";
    private String msBackupDir = "";
    private String msCntStr = "";
    private boolean mNoPrice = false;
    private boolean mBuySuppNo = false;
    private String msSinpoTime = "";
    /**
     * Character set name passed to FileUtils.lineIterator by viewTextFile and ShowFileTXT. Nothing
     * in the class changes it, so every viewed file is decoded as big5.
     */
    private String msEncoding = "big5";
    /**
     * Number of timer ticks to wait before the first working tick; with 2000 ms ticks the default
     * 60 holds work back about two minutes. A non-empty InitWait setting replaces it. Zero or a
     * negative value ends the countdown on the first tick, because miWaitCount starts at 0 and 0
     * >= miInitWait then holds.
     */
    int miInitWait = 60;
    /**
     * Countdown state: it climbs from 0 up to miInitWait while waiting and is then set to -1 for
     * good. A value of -1 fails both tests in the tick, so later ticks go straight to work.
     */
    int miWaitCount = 0;
    private String msWorkMode = "";
    /**
     * Holds the minute text of the last tick, taken as characters 11 to 15 of lblDate. A tick in
     * the same minute blanks its local copy, and the first tick of a new minute stores the new
     * text.
     */
    String msLastMinute = "";
    /**
     * Raised by one on every tick before any other check, countdown ticks included.
     */
    private int miCycleCount = 0;
    private int miCycleTime = 0; //資料檢查週期時間
    private String msBeginDate = "";
    boolean mbUploadInv = false;

    /**
     * Service address, either built from HostIP or copied from invPos. It is passed to the InvE
     * made for the manual backup upload, so that upload calls the same host as the ticks.
     */
    private String msHostIP = "";
    /**
     * The one InvE for the local invoice data. Timer ticks, button handlers and SwingWorker bodies
     * all call it, which is why the handlers require the service to be stopped before touching it.
     */
    InvE invPos = null;
    FC mCnt = null;

    /**
     * Set by any failed startup check; when set, the constructor skips its next-term, term and
     * number-fetch steps. The restore and USB write paths set it back to false just before the
     * program exits.
     */
    boolean stopWork = false;
    /**
     * Drives the service, and its running state is what "service on" means. Button handlers test
     * isRunning to refuse work, and each tick stops and restarts it.
     */
    Timer timer1 = null;

    /**
     * Reads the settings, checks invPos against the USB backup, writes status lines to txtMsg and
     * finally starts timer1. The settings are read only here, so changes need a restart. Every
     * check runs even after an earlier one fails, so txtMsg can list several problems at once.
     */
    public FmInvSrv() {
        String sTemp = "";

        initComponents();
        // invPos must exist before the settings below are applied to it and before timer1 can
        // fire.
        invPos = new InvE();

        lblDate.setText(FL.getDate());

        // Picks the invoice type by comparing today, in the default time zone, with a fixed
        // midnight cutoff built here. Days strictly before the cutoff give 03; the cutoff day
        // itself and later days give 07, because lt is a strict comparison.
        DateTime d2015Day1 = new DateTime(2015, 1, 1, 0, 0, 0, 0);
        DateTime dToDay = DateTime.now(TimeZone.getDefault());
        if (dToDay.lt(d2015Day1)) {
            invPos.invtype = "03";
        } else {
            invPos.invtype = "07";
        }

        // An empty InitWait keeps the default of 60 ticks; otherwise the result of FL.str2Int on
        // the text replaces it.
        sTemp = FL.getIni("PARAM", "InitWait");
        if (!sTemp.isEmpty()) {
            this.miInitWait = FL.str2Int(sTemp);
        }

        // CntStr is kept as read, even when empty, both in msCntStr for the manual-upload InvE and
        // in invPos.
        sTemp = FL.getIni("PARAM", "CntStr");
        msCntStr = sTemp;
        invPos.setConnectionString(sTemp);

        // With HostIP set, the host is wrapped into a service address with the http scheme and a
        // fixed InvoiceAPI path, and invPos uses that address. Without HostIP, msHostIP copies
        // whatever address invPos started with, so the two InvE objects still agree.
        sTemp = FL.getIni("PARAM", "HostIP");
        if (!sTemp.isEmpty()) {
            msHostIP = "http://" + sTemp + "/InvoiceEntitySync/InvoiceAPI?wsdl";
            invPos.webserviceurl = msHostIP;
        } else {
            msHostIP = invPos.webserviceurl;
        }

        // A non-empty APIPassword is appended to invPos.posid, so the id shown below, and the one
        // copied into the manual-upload InvE, both carry it. When it is empty, FL.putIni is called
        // with an empty value for that key.
        sTemp = FL.getIni("PARAM", "APIPassword");
        if (!sTemp.isEmpty()) {
            invPos.posid = (invPos.posid + sTemp);
        } else {
            FL.putIni("PARAM", "APIPassword", "");
        }

        // CycleTime is trimmed before FL.str2Int, and the class only shows the result in txtMsg
        // below.
        sTemp = FL.getIni("PARAM", "CycleTime").trim();
        miCycleTime = FL.str2Int(sTemp);

        // These lines read the values back from invPos after the settings above were applied, so
        // they show what the object holds at this point, not what the settings said.
        txtMsg.append("發票上傳網址:" + invPos.webserviceurl + "\n");
        txtMsg.append("發票型別:" + invPos.invtype + "\n");
        txtMsg.append("發票資料備份路徑:" + invPos.getBackupDir() + "\n");
        txtMsg.append("商家統編:" + invPos.getBNO() + "\n");
        txtMsg.append("收銀機碼:" + invPos.getPOSID() + "\n");
        txtMsg.append("申請編號:" + invPos.getApplyNumber() + "\n");
        txtMsg.append("發票期別:" + invPos.getInvMonth() + "\n");
        txtMsg.append("本批次發票起號:" + invPos.getMinInvNo() + "\n");
        txtMsg.append("本批次發票迄號:" + invPos.getMaxInvNo() + "\n");
        txtMsg.append("當前可用發票:" + invPos.getNextInvNo(true) + "\n");
        txtMsg.append("上一張開立發票:" + invPos.getLastInvNo(true) + "\n");
        txtMsg.append("QRCode:" + invPos.getQRCode() + "\n");
        txtMsg.append("ID_APIPassword:" + invPos.posid + "\n");

        // Each failed check shows a line, saves InvE as N through PosLocal.saveSetting and sets
        // stopWork. None of them returns, so every later check still runs.
        if (!invPos.backupDirExists()) {
            txtMsg.append("未設定電子發票備份路徑,無法開立電子發票" + "\n");
            PosLocal.saveSetting("BK3", "SYS", "InvE", "N");
            stopWork = true;
        }
        if (invPos.getQRCode().isEmpty()) {
            txtMsg.append("本機電子發票設定未完成,無法開立電子發票" + "\n");
            PosLocal.saveSetting("BK3", "SYS", "InvE", "N");
            stopWork = true;
        }
        if (!invPos.invDataFileExists()) {
            txtMsg.append("電子發票基本資料檔(invData.txt)不存在" + "\n");
            PosLocal.saveSetting("BK3", "SYS", "InvE", "N");
            stopWork = true;
        }
        if (!invPos.invNOBEFileExists()) {
            txtMsg.append("電子發票號碼檔(invNOBE.txt)不存在" + "\n");
            PosLocal.saveSetting("BK3", "SYS", "InvE", "N");
            stopWork = true;
        }
        // These checks run only when the backup folder exists. An empty USB is reported, and
        // invUSB is loaded from the backup and compared with invPos, first for settings and then
        // for the current number batch. The comparisons run even when the USB was just found
        // empty.
        if (invPos.backupDirExists()) {
            if (invPos.usbIsEmpty()) {
                txtMsg.append("備份USB未準備好,無法開立電子發票" + "\n");
                PosLocal.saveSetting("BK3", "SYS", "InvE", "N");
                stopWork = true;
            }
            InvE invUSB = new InvE();
            invUSB.getBackupData();
            invUSB.getBackupInvNo();
            if (!invPos.checkInvData(invUSB)) {
                txtMsg.append("發票設定與USB備份不符,無法開立電子發票" + "\n");
                PosLocal.saveSetting("BK3", "SYS", "InvE", "N");
                stopWork = true;
            }
            if (!invPos.checkInvNo(invUSB)) {
                txtMsg.append("本期發票批次設定與USB備份不符,無法開立電子發票" + "\n");
                PosLocal.saveSetting("BK3", "SYS", "InvE", "N");
                stopWork = true;
            }
        }
        // This block runs only when every check passed: next-term loading, the term check and a
        // number fetch with true, in that order, each message going to txtMsg. InvE is saved as Y
        // only here, so Y always follows a clean run of all the checks.
        if (!stopWork) {
            FL.writeLog("檢查是否要預抓下一期的發票");
            invPos.checkNextTermAndLoad();
            FL.writeLog("檢查發票是否要換期了");
            invPos.checkInvTerm();
            txtMsg.append(invPos.getMessage());
            PosLocal.saveSetting("BK3", "SYS", "InvE", "Y");
            //上次結束時,最後一批配號是否有沒用完的.
            FL.writeLog("啟動時檢查下一批發票號碼");
            invPos.getInvoiceNumber(true);
            txtMsg.append(invPos.getMessage());
        }
        // The init button is enabled only when the backup folder exists and is empty. With no
        // folder, the write and restore buttons are disabled instead; with a folder, they stay
        // enabled whether it is empty or not.
        btnInitUSB.setEnabled(false);
        if (invPos.backupDirExists()) {
            if (invPos.usbIsEmpty()) {
                btnInitUSB.setEnabled(true);
            }
        } else {
            btnWriteUSB.setEnabled(false);
            btnRestorePOS.setEnabled(false);
            FL.writeLog("備份目錄不存在!!");
        }

        FL.writeLog("啟定作業完成...");
        txtMsg.append("----------------------------------------------" + "\n");

        txtMsg.append("參數設定檔: " + FL.getIniFile() + "\n");
        txtMsg.append("作業記錄檔: " + FL.getLogFile() + "\n");
        txtMsg.append("錯誤記錄檔: " + FL.getErrFile() + "\n");
        txtMsg.append("----------------------------------------------" + "\n");

        txtMsg.append("等待啟動秒數:" + miInitWait + "*" + "\n");
        txtMsg.append("BKSQL連線設定:" + msCntStr + "\n");
        txtMsg.append("資料檢查時間:" + miCycleTime + "\n");

        //計時器
        ActionListener t1Task = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                lblDate.setText(FL.now());
                miCycleCount += 1;

                //啟動等待倒數,倒數結束後 miWaitCount 固定為 -1
                if (miWaitCount >= miInitWait) {
                    miWaitCount = -1;
                    txtMsg.append("----------------------------------------------" + "\n");
                } else {
                    if (miWaitCount >= 0) {
                        miWaitCount += 1;
                        lblMode.setText("倒數Wait:" + (miInitWait - miWaitCount));
                        return;
                    }
                }
                // Reached only after the countdown; blanks the countdown text in lblMode.
                lblMode.setText("");
                FL.getTime();
                // Takes characters 11 to 15 of the label text just set from FL.now(), so that text
                // must be at least 16 characters long. This step runs before the try below and is
                // not covered by its catch.
                String sMinute = lblDate.getText().substring(11, 16);
                if (sMinute.equalsIgnoreCase(msLastMinute)) {
                    sMinute = "";
                } else {
                    msLastMinute = sMinute;
                }
                try {
                    // The timer is stopped while this tick works and restarted at the end. No tick
                    // events fire during a long upload, and the next tick comes 2000 ms after this
                    // one finishes. After an exception the catch below restarts it.
                    timer1.stop();

                    // With no backup folder, nothing else happens this tick. timer1 is restarted
                    // before returning; a return without start would end the service, since
                    // nothing else restarts the timer on its own.
                    if (!invPos.backupDirExists()) {
                        timer1.start();
                        return;
                    }
                    // Both numbers are refreshed with true on every working tick. Files are
                    // uploaded only when getFileCount is above zero, and then the upload time and
                    // invPos's message are appended.
                    invPos.getNextInvNo(true);
                    invPos.getLastInvNo(true);
                    if (invPos.getFileCount() > 0) {
                        Thread.yield();
                        FL.writeLog("上傳發票...");
                        invPos.uploadInvoice();
                        FL.writeLog("上傳發票完成.");
                        txtMsg.append("上傳完成時間:" + FL.now() + "\n");
                        txtMsg.append(invPos.getMessage());
                        txtMsg.append("\n----------------------------------------------" + "\n");
                    }

                    // Reads a one-shot command from the BK3 IP POS setting, with XX as the
                    // default, and writes XX back right away, so each command value is acted on by
                    // one tick only. If the action below throws, the command is already cleared
                    // and is not tried again. Matching ignores case, so invout is treated like
                    // InvOut.
                    String code = PosLocal.getSetting("BK3", "IP", "POS", "XX");
                    Thread.yield();
                    PosLocal.saveSetting("BK3", "IP", "POS", "XX");
                    if (code.equalsIgnoreCase("InvOut")) {
                        Thread.yield();

                        FL.writeLog("開始取得新號碼");
                        // This is a fetch with false, the same form the USB init button uses;
                        // startup and the manual fetch button use true.
                        invPos.getInvoiceNumber(false);
                        txtMsg.append("取號時間:" + FL.now() + "\n");
                        txtMsg.append(invPos.getMessage());
                        txtMsg.append("\n----------------------------------------------" + "\n");
                        FL.writeLog("已取得新號碼");
                    }

                    if (code.equalsIgnoreCase("InvNextTerm")) {
                        invPos.checkInvTerm();
                    }

                    timer1.start();
                } catch (Exception ex) {
                    FL.writeErr(ex);
                    timer1.start();
                }
            }
        };
        // Started last, after every check and label above, so the first tick sees a finished
        // setup. It starts whatever the value of stopWork.
        timer1 = new Timer(2000, t1Task);
        timer1.start();
    }

    /**
     * Appends the path and then each line of the file, decoded with msEncoding, to txtMsg3;
     * callers clear txtMsg3 first. Open and read errors are thrown to the caller. The finally
     * block closes the iterator even when a read fails partway through, and the lines shown so far
     * stay in place.
     */
    private void viewTextFile(String psFileName) throws Exception {
        File file = new File(psFileName);
        LineIterator it = FileUtils.lineIterator(file, msEncoding);
        txtMsg3.append("開啟檔案 = [" + psFileName + "]" + "\n");
        try {
            while (it.hasNext()) {
                String line = it.nextLine();
                txtMsg3.append(line + "\n");
            }
        } finally {
            LineIterator.closeQuietly(it);
        }
    }

    /**
     * Builds the window: a header with the title and clock; four tabs holding the work page with
     * its log area, status fields and buttons, the command page, the file viewer and a test area;
     * and a footer with the mode label and the exit button. Each button is wired to its
     * ActionPerformed method. The constructor calls this first because it writes to txtMsg,
     * lblDate and lblMode right after.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jpHead = new javax.swing.JPanel();
        lblHead = new javax.swing.JLabel();
        lblDate = new javax.swing.JLabel();
        jpMain = new javax.swing.JPanel();
        pageMain = new javax.swing.JTabbedPane();
        jpage1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtMsg = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        cmdNetView = new javax.swing.JButton();
        cmdCmd = new javax.swing.JButton();
        cmdSetINI = new javax.swing.JButton();
        btnService = new javax.swing.JButton();
        btnQueryStoreInfo = new javax.swing.JButton();
        btnDownloadLoveCode = new javax.swing.JButton();
        btnSendInv = new javax.swing.JButton();
        btnCheckParam = new javax.swing.JButton();
        btnGetInvoiceNumber = new javax.swing.JButton();
        btnGetNextInvTerm = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        txtWorkTime = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        txtWorkingMode = new javax.swing.JTextField();
        btnInitUSB = new javax.swing.JButton();
        btnWriteUSB = new javax.swing.JButton();
        btnRestorePOS = new javax.swing.JButton();
        jpage2 = new javax.swing.JPanel();
        cmd2txtMsg2 = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        lsCmd = new javax.swing.JList<>();
        jScrollPane3 = new javax.swing.JScrollPane();
        txtMsg2 = new javax.swing.JTextArea();
        txtCmd = new javax.swing.JTextField();
        jpage3 = new javax.swing.JPanel();
        cboFile = new javax.swing.JComboBox<>();
        jScrollPane4 = new javax.swing.JScrollPane();
        txtMsg3 = new javax.swing.JTextArea();
        cmdOpenFile = new javax.swing.JButton();
        cmdSelectFile = new javax.swing.JButton();
        jpage4 = new javax.swing.JPanel();
        jScrollPane5 = new javax.swing.JScrollPane();
        txtMsg4 = new javax.swing.JTextArea();
        jPanel1 = new javax.swing.JPanel();
        cmdExit = new javax.swing.JButton();
        lblMode = new javax.swing.JLabel();

        // Closing the window ends the whole program, the same as the exit button.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("InvSrv");
        setBounds(new java.awt.Rectangle(0, 0, 0, 0));
        // The icon is looked up on the classpath in the imgs folder beside this class.
        setIconImage(Toolkit.getDefaultToolkit().getImage(FmInvSrv.class.getResource("imgs/logo.jpg")));
        setMinimumSize(new java.awt.Dimension(666, 450));

        jpHead.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        lblHead.setBackground(new java.awt.Color(255, 255, 204));
        lblHead.setFont(new java.awt.Font("新細明體", 0, 14)); // NOI18N
        lblHead.setForeground(new java.awt.Color(0, 51, 255));
        lblHead.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lblHead.setText("電子發票上傳服務[20140710]");
        lblHead.setToolTipText("lable header");
        lblHead.setBorder(javax.swing.BorderFactory.createBevelBorder(0));
        lblHead.setOpaque(true);

        lblDate.setText("lblDate");

        javax.swing.GroupLayout jpHeadLayout = new javax.swing.GroupLayout(jpHead);
        jpHead.setLayout(jpHeadLayout);
        jpHeadLayout.setHorizontalGroup(
            jpHeadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpHeadLayout.createSequentialGroup()
                .addGap(200, 200, 200)
                .addComponent(lblHead, javax.swing.GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE)
                .addGap(52, 52, 52)
                .addComponent(lblDate, javax.swing.GroupLayout.PREFERRED_SIZE, 117, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(24, 24, 24))
        );
        jpHeadLayout.setVerticalGroup(
            jpHeadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpHeadLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(lblHead, javax.swing.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                .addComponent(lblDate))
        );

        jpMain.setBackground(new java.awt.Color(255, 255, 255));

        pageMain.setFont(new java.awt.Font("新細明體", 0, 14)); // NOI18N
        pageMain.setOpaque(true);

        jpage1.setFont(new java.awt.Font("新細明體", 0, 14)); // NOI18N

        txtMsg.setColumns(20);
        txtMsg.setFont(new java.awt.Font("細明體", 0, 14)); // NOI18N
        txtMsg.setRows(5);
        // A double click empties the log area through txtMsgMouseClicked; single clicks do
        // nothing.
        txtMsg.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtMsgMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(txtMsg);

        jPanel2.setBorder(javax.swing.BorderFactory.createBevelBorder(0));

        cmdNetView.setText("Net View");
        cmdNetView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdNetViewActionPerformed(evt);
            }
        });

        cmdCmd.setText("cmd視窗");
        cmdCmd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCmdActionPerformed(evt);
            }
        });

        cmdSetINI.setText("設定(ini)");
        cmdSetINI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdSetINIActionPerformed(evt);
            }
        });

        btnService.setText("暫停服務");
        btnService.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnServiceActionPerformed(evt);
            }
        });

        btnQueryStoreInfo.setText("取得店家資訊");
        btnQueryStoreInfo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnQueryStoreInfoActionPerformed(evt);
            }
        });

        btnDownloadLoveCode.setText("下載愛心碼");
        btnDownloadLoveCode.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDownloadLoveCodeActionPerformed(evt);
            }
        });

        btnSendInv.setText("備份交易手動上傳");
        btnSendInv.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSendInvActionPerformed(evt);
            }
        });

        btnCheckParam.setText("參數檢查");
        btnCheckParam.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCheckParamActionPerformed(evt);
            }
        });

        btnGetInvoiceNumber.setText("手動取號");
        btnGetInvoiceNumber.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnGetInvoiceNumberActionPerformed(evt);
            }
        });

        btnGetNextInvTerm.setText("切換下一期的發票");
        btnGetNextInvTerm.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnGetNextInvTermActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(btnService, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cmdSetINI, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cmdCmd, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cmdNetView, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnQueryStoreInfo, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnDownloadLoveCode, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnSendInv, javax.swing.GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                    .addComponent(btnGetInvoiceNumber, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnGetNextInvTerm, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(btnCheckParam, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(cmdSetINI)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnQueryStoreInfo, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnDownloadLoveCode)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnSendInv, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnGetInvoiceNumber, javax.swing.GroupLayout.PREFERRED_SIZE, 24, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnCheckParam, javax.swing.GroupLayout.PREFERRED_SIZE, 33, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnGetNextInvTerm, javax.swing.GroupLayout.PREFERRED_SIZE, 35, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(btnService, javax.swing.GroupLayout.PREFERRED_SIZE, 32, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdCmd)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cmdNetView)
                .addContainerGap())
        );

        jPanel3.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        jLabel1.setFont(new java.awt.Font("新細明體", 0, 14)); // NOI18N
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel1.setText("作業時間:");

        txtWorkTime.setEditable(false);
        txtWorkTime.setBackground(new java.awt.Color(255, 204, 204));
        txtWorkTime.setFont(new java.awt.Font("新細明體", 0, 14)); // NOI18N
        txtWorkTime.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);

        jLabel2.setFont(new java.awt.Font("新細明體", 0, 14)); // NOI18N
        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jLabel2.setText("作業模式:");

        txtWorkingMode.setEditable(false);
        txtWorkingMode.setBackground(new java.awt.Color(255, 204, 204));
        txtWorkingMode.setFont(new java.awt.Font("新細明體", 0, 14)); // NOI18N
        txtWorkingMode.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(txtWorkingMode, javax.swing.GroupLayout.PREFERRED_SIZE, 137, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(txtWorkTime, javax.swing.GroupLayout.PREFERRED_SIZE, 85, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(110, 110, 110))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap(31, Short.MAX_VALUE)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtWorkTime, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(txtWorkingMode, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        btnInitUSB.setText("電子發票初始化設定");
        btnInitUSB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnInitUSBActionPerformed(evt);
            }
        });

        btnWriteUSB.setText("重新寫入USB備份");
        btnWriteUSB.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnWriteUSBActionPerformed(evt);
            }
        });

        btnRestorePOS.setText("復原本機發票設定(從USB)");
        btnRestorePOS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRestorePOSActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpage1Layout = new javax.swing.GroupLayout(jpage1);
        jpage1.setLayout(jpage1Layout);
        jpage1Layout.setHorizontalGroup(
            jpage1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpage1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpage1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1)
                    .addComponent(jPanel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(jpage1Layout.createSequentialGroup()
                        .addComponent(btnInitUSB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnWriteUSB)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnRestorePOS)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        jpage1Layout.setVerticalGroup(
            jpage1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpage1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpage1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpage1Layout.createSequentialGroup()
                        .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(jpage1Layout.createSequentialGroup()
                        .addComponent(jPanel3, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 243, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jpage1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(btnInitUSB, javax.swing.GroupLayout.DEFAULT_SIZE, 33, Short.MAX_VALUE)
                            .addComponent(btnWriteUSB, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(btnRestorePOS, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addGap(0, 0, Short.MAX_VALUE))))
        );

        pageMain.addTab("作業", jpage1);

        cmd2txtMsg2.setText("Run");
        cmd2txtMsg2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmd2txtMsg2ActionPerformed(evt);
            }
        });

        lsCmd.setBackground(new java.awt.Color(255, 255, 204));
        lsCmd.setFont(new java.awt.Font("新細明體", 0, 14)); // NOI18N
        lsCmd.setForeground(new java.awt.Color(0, 51, 153));
        lsCmd.setModel(new javax.swing.AbstractListModel() {
            // Fixed command presets. Picking one copies its text into txtCmd, where it can be
            // edited before Run; the blank entries copy a blank.
            String[] strings = { "Ping 203.0.113.37", " ", "Dir C:\\BK35\\DAT", "Dir C:\\BK35\\EXE", "Dir C:\\BK35\\SQLData", "Dir D:\\BK35_SD", " ", "Ping 192.168.1.101", "Ping 192.168.1.102", " ", "Ping 192.168.1.61", "Ping 192.168.1.62", "Ping 192.168.1.63", " " };
            public int getSize() { return strings.length; }
            public Object getElementAt(int i) { return strings[i]; }
        });
        lsCmd.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        lsCmd.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                lsCmdValueChanged(evt);
            }
        });
        jScrollPane2.setViewportView(lsCmd);

        txtMsg2.setColumns(20);
        txtMsg2.setFont(new java.awt.Font("細明體", 0, 14)); // NOI18N
        txtMsg2.setRows(5);
        txtMsg2.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                txtMsg2MouseClicked(evt);
            }
        });
        jScrollPane3.setViewportView(txtMsg2);

        txtCmd.setBackground(new java.awt.Color(255, 255, 204));
        // Starting text of the command field, kept until a list pick or typing replaces it.
        txtCmd.setText("Dir C:\\JPAuto");

        javax.swing.GroupLayout jpage2Layout = new javax.swing.GroupLayout(jpage2);
        jpage2.setLayout(jpage2Layout);
        jpage2Layout.setHorizontalGroup(
            jpage2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpage2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpage2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpage2Layout.createSequentialGroup()
                        .addComponent(txtCmd, javax.swing.GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmd2txtMsg2, javax.swing.GroupLayout.PREFERRED_SIZE, 63, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE))
                .addContainerGap())
        );
        jpage2Layout.setVerticalGroup(
            jpage2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpage2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpage2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(txtCmd, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmd2txtMsg2))
                .addGap(1, 1, 1)
                .addGroup(jpage2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane3, javax.swing.GroupLayout.DEFAULT_SIZE, 328, Short.MAX_VALUE)
                    .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 328, Short.MAX_VALUE))
                .addContainerGap())
        );

        pageMain.addTab("常用指令", jpage2);

        cboFile.setFont(new java.awt.Font("新細明體", 0, 14)); // NOI18N
        cboFile.setForeground(new java.awt.Color(0, 0, 204));
        // Bare file names with no folder, so cmdOpenFile resolves them against the program's
        // working directory.
        cboFile.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "STKAuto.log", "STKAuto.err", " " }));

        txtMsg3.setColumns(20);
        txtMsg3.setFont(new java.awt.Font("細明體", 0, 14)); // NOI18N
        txtMsg3.setForeground(new java.awt.Color(0, 0, 255));
        txtMsg3.setRows(5);
        jScrollPane4.setViewportView(txtMsg3);

        cmdOpenFile.setText("查看檔案");
        cmdOpenFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOpenFileActionPerformed(evt);
            }
        });

        cmdSelectFile.setText("選擇檔案");
        cmdSelectFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdSelectFileActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jpage3Layout = new javax.swing.GroupLayout(jpage3);
        jpage3.setLayout(jpage3Layout);
        jpage3Layout.setHorizontalGroup(
            jpage3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpage3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpage3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jpage3Layout.createSequentialGroup()
                        .addComponent(cboFile, javax.swing.GroupLayout.PREFERRED_SIZE, 227, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cmdOpenFile, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdSelectFile)
                        .addGap(0, 285, Short.MAX_VALUE))
                    .addComponent(jScrollPane4))
                .addContainerGap())
        );
        jpage3Layout.setVerticalGroup(
            jpage3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpage3Layout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(jpage3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cboFile, javax.swing.GroupLayout.PREFERRED_SIZE, 30, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmdOpenFile)
                    .addComponent(cmdSelectFile))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, javax.swing.GroupLayout.DEFAULT_SIZE, 315, Short.MAX_VALUE)
                .addContainerGap())
        );

        pageMain.addTab("Log檔案", jpage3);

        txtMsg4.setColumns(20);
        txtMsg4.setRows(5);
        jScrollPane5.setViewportView(txtMsg4);

        javax.swing.GroupLayout jpage4Layout = new javax.swing.GroupLayout(jpage4);
        jpage4.setLayout(jpage4Layout);
        jpage4Layout.setHorizontalGroup(
            jpage4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpage4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 690, Short.MAX_VALUE)
                .addContainerGap())
        );
        jpage4Layout.setVerticalGroup(
            jpage4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpage4Layout.createSequentialGroup()
                .addGap(58, 58, 58)
                .addComponent(jScrollPane5, javax.swing.GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                .addContainerGap())
        );

        pageMain.addTab("測試", jpage4);

        javax.swing.GroupLayout jpMainLayout = new javax.swing.GroupLayout(jpMain);
        jpMain.setLayout(jpMainLayout);
        jpMainLayout.setHorizontalGroup(
            jpMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(pageMain, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
        );
        jpMainLayout.setVerticalGroup(
            jpMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpMainLayout.createSequentialGroup()
                .addComponent(pageMain)
                .addGap(0, 0, 0))
        );

        jPanel1.setBackground(new java.awt.Color(153, 255, 153));

        cmdExit.setText("離開");
        cmdExit.setName("cmdExit");
        cmdExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdExitActionPerformed(evt);
            }
        });

        lblMode.setFont(new java.awt.Font("新細明體", 0, 14)); // NOI18N
        lblMode.setForeground(new java.awt.Color(0, 0, 255));
        lblMode.setText("lblMode");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(lblMode, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(cmdExit, javax.swing.GroupLayout.PREFERRED_SIZE, 72, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(cmdExit, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(lblMode, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jpMain, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jpHead, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jpHead, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jpMain, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(6, 6, 6))
        );

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the fixed 723 by 522 window. On a 1920 by 1080 screen it sits at x = (1920 -
        // 723) / 2 = 598 and y = (1080 - 522) / 2 = 279, with integer division dropping the half
        // pixel.
        setBounds((screenSize.width-723)/2, (screenSize.height-522)/2, 723, 522);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Lists the hosts from Net View, with their addresses, in txtMsg; every line also goes to the
     * console. It runs on the event thread, so the window waits for the command and for every name
     * lookup.
     */
    private void cmdNetViewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdNetViewActionPerformed
        String line;
        try {
            Process p = new ProcessBuilder("cmd", "/c", "Net", "View").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader bri = new BufferedReader
                    (new InputStreamReader(p.getInputStream()));
            BufferedReader bre = new BufferedReader
                    (new InputStreamReader(p.getErrorStream()));
            this.txtMsg.append("\n" + "------------- Net View -------------");
            while ((line = bri.readLine()) != null) {
                // Only lines starting with two backslashes are host entries. The name is taken
                // from index 2 up to the first space, so a line with no space throws, and the
                // catch then ends the whole listing.
                if (line.regionMatches(0, "\\\\", 0, 2)) {
                    this.txtMsg.append("\n" + line);
                    String sHost = line.substring(2, line.indexOf(" "));
                    InetAddress[] ipAll = InetAddress.getAllByName(sHost);
                    for (InetAddress address : ipAll) {
                        String sIP = address.getHostAddress();
                        System.out.println("IP: " + sIP);
                        // Addresses whose last two characters are .1, or whose first two are fe,
                        // are skipped. For an address shorter than two characters, the first test
                        // gets a negative offset, regionMatches returns false, and the address is
                        // shown.
                        if (!sIP.regionMatches(sIP.length() - 2, ".1", 0, 2)
                                && !sIP.regionMatches(0, "fe", 0, 2)) {
                            this.txtMsg.append("\n" + "     IP  = " + sIP);
                        }
                    }
                }
                System.out.println(line);
            }
            bri.close();
            this.txtMsg.append("\n" + "------------------------------------");
            // waitFor comes only after the output has been read to its end, so the process cannot
            // block on a full output pipe while this method waits.
            p.waitFor();
            System.out.println("Done.");
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }//GEN-LAST:event_cmdNetViewActionPerformed

    private void cmdExitActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdExitActionPerformed
        // Ends the JVM at once; a tick or worker in progress is cut off.
        System.exit(0);
    }//GEN-LAST:event_cmdExitActionPerformed

    private void txtMsgMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtMsgMouseClicked
        if (evt.getClickCount() == 2) {
            this.txtMsg.setText("");
        }
    }//GEN-LAST:event_txtMsgMouseClicked

    /**
     * Runs the text field's command on the event thread, so the window waits until the command
     * ends and its output has been read.
     */
    private void cmd2txtMsg2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmd2txtMsg2ActionPerformed
        String sCmd = this.txtCmd.getText();
        this.run2txtMsg(sCmd, this.txtMsg2);
    }//GEN-LAST:event_cmd2txtMsg2ActionPerformed

    private void lsCmdValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_lsCmdValueChanged
        // With single selection, getSelectedValue is the clicked item, and its text replaces
        // txtCmd.
        String sItem = this.lsCmd.getSelectedValue().toString();
        this.txtCmd.setText(sItem);
    }//GEN-LAST:event_lsCmdValueChanged

    private void txtMsg2MouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_txtMsg2MouseClicked
        if (evt.getClickCount() == 2) {
            this.txtMsg2.setText("");
        }
    }//GEN-LAST:event_txtMsg2MouseClicked

    private void cmdOpenFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdOpenFileActionPerformed
        // The combo value is a bare file name read relative to the working directory. The viewer
        // is cleared first so the file replaces any earlier one; errors reach only the console.
        String sFile = (String) this.cboFile.getSelectedItem();
        this.txtMsg3.setText("");
        try {
            viewTextFile(sFile);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }//GEN-LAST:event_cmdOpenFileActionPerformed

    private void cmdSelectFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdSelectFileActionPerformed
        // Opens in a fixed folder and lists only txt, log, err and ini files.
        JFileChooser chooser = new JFileChooser("C:\\BK35");
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Log & Err 檔案", "txt", "log", "err", "ini");
        chooser.setFileFilter(filter);
        int returnVal = chooser.showOpenDialog(this);
        String sFile = "";
        // On cancel, sFile stays empty and viewTextFile is still called. Its exception is printed
        // to the console, and txtMsg3 stays blank because the reader throws before the first
        // append.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            sFile = chooser.getSelectedFile().getPath();
            System.out.println("You chose to open this file: "
                    + sFile);
        }
        this.txtMsg3.setText("");
        try {
            viewTextFile(sFile);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }//GEN-LAST:event_cmdSelectFileActionPerformed

    private void cmdCmdActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdCmdActionPerformed
        try {
            // Opens a separate console window through start; nothing waits for it.
            Runtime.getRuntime().exec("cmd /c start ");
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }//GEN-LAST:event_cmdCmdActionPerformed

    private void cmdSetINIActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cmdSetINIActionPerformed
        try {
            // Passes the settings file path to cmd and waits for that cmd process to end before
            // showing the restart notice. The constructor reads these settings only once, so edits
            // take effect only after a restart.
            Process p = Runtime.getRuntime().exec("cmd /c " + FL.getIniFile());
            p.waitFor();
            frmSure.showMsg("如果有修改設, 需重新啟動程式");
        } catch (Exception ex) {
            FL.writeErr("cmdSetINI", ex);
        }
    }//GEN-LAST:event_cmdSetINIActionPerformed

    /**
     * Wraps psData in a start tag and an end tag named psTag, inserting the data as given:
     * writeLineXML("No", "12") returns "<No>12</No>".
     */
    private String writeLineXML(String psTag, String psData) {
        return "<" + psTag + ">" + psData + "</" + psTag + ">";
    }


    private void testString(String pa, String pb) {
        pa = "AAAA";
        pb = "BBBB";
    }

    /**
     * Toggles the service. Because a tick runs on the event thread just like this handler,
     * stopping takes effect between ticks: stop only prevents later ticks.
     */
    private void btnServiceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnServiceActionPerformed
        if (timer1.isRunning()) {
            timer1.stop();
            this.btnService.setText("啟動服務");
        } else if (!btnQueryStoreInfo.isEnabled() || !btnDownloadLoveCode.isEnabled()
                || !btnGetInvoiceNumber.isEnabled() || !btnSendInv.isEnabled()) {
            // A worker below still runs; a tick beside it would use invPos or the USB uploads too.
            frmSure.showMsg("作業進行中,請稍後再啟動服務");
        } else {
            timer1.start();
            this.btnService.setText("暫停服務");
        }
    }//GEN-LAST:event_btnServiceActionPerformed

    /**
     * Needs the service stopped, so a timer tick and this worker do not use invPos together; the
     * service button does not start the timer while this button is disabled, that is, while the
     * worker runs.
     */
    private void btnQueryStoreInfoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnQueryStoreInfoActionPerformed
        // Disabling the button before execute marks the worker as running for
        // btnServiceActionPerformed and keeps a second click from starting another worker.
        if (timer1.isRunning()) {
            frmSure.showMsg("請先停止服務");
            return;
        }

        this.btnQueryStoreInfo.setEnabled(false);
        // doInBackground calls getStoreInfo off the event thread. done runs back on the event
        // thread and re-enables the button even if that call threw, because get is never called on
        // the worker; it then shows invPos's message in place of the log.
        SwingWorker worker = new SwingWorker<Long, Void>() {
            @Override
            protected Long doInBackground() {
                invPos.getStoreInfo();
                return 100L;
            }

            @Override
            protected void done() {
                btnQueryStoreInfo.setEnabled(true);
                txtMsg.setText(invPos.getMessage());
            }
        };
        worker.execute();
    }//GEN-LAST:event_btnQueryStoreInfoActionPerformed

    /**
     * Follows the same pattern as the store-info button: refuse while the service runs, disable
     * the button, call getLoveCode on a worker thread, then re-enable the button and show the
     * message with a completion note.
     */
    private void btnDownloadLoveCodeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDownloadLoveCodeActionPerformed
        if (timer1.isRunning()) {
            frmSure.showMsg("請先停止服務");
            return;
        }

        this.btnDownloadLoveCode.setEnabled(false);
        SwingWorker worker = new SwingWorker<Long, Void>() {
            @Override
            protected Long doInBackground() {
                invPos.getLoveCode();
                return 100L;
            }

            @Override
            protected void done() {
                btnDownloadLoveCode.setEnabled(true);
                txtMsg.setText(invPos.getMessage());
                txtMsg.append("下載完成");
            }
        };
        worker.execute();
    }//GEN-LAST:event_btnDownloadLoveCodeActionPerformed

    /**
     * First-time setup onto an empty USB, run entirely on the event thread: store info, an
     * operating-date check, a fresh number fetch, then the next number written to the backup and
     * InvE saved as Y. Any failed step returns with its message and leaves InvE as it was.
     */
    private void btnInitUSBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnInitUSBActionPerformed
        if (timer1.isRunning()) {
            frmSure.showMsg("請先停止服務");
            return;
        }

        // Init refuses a backup folder that has content, so an existing backup is never
        // overwritten here; the write and restore buttons have their own rules about emptiness.
        if (!invPos.usbIsEmpty()) {
            txtMsg.setText("備份路徑不是空的,無法進行初始化工作");
            return;
        }
        txtMsg.setText("");

        // getStoreInfo must succeed before anything else, and its message explains a failure.
        if (!invPos.getStoreInfo()) {
            txtMsg.append(invPos.getMessage());
            return;
        }


        //檢查是否為當期的發票.
        DateTime opDate = invPos.getOPDate();
        DateTime now = DateTime.now(TimeZone.getDefault());
        if (opDate == null) {
            txtMsg.append("連線失敗,無法取得OPDate");
            return;
        }
        String opDateString = "";
        try {
            opDateString = FL.format(opDate);
        } catch (Exception ex) {
            txtMsg.append("format OPDate失敗");
            return;
        }
        // Only the year and month are compared, year first. An operating date in December against
        // a computer date in the following January asks about the year; the same year with months
        // 3 and 4 asks about the month; the day is never compared. Declining any question ends
        // setup before any setting changes.
        int opDateYear = opDate.getYear();
        int nowYear = now.getYear();
        int opDateMonth = opDate.getMonth();
        int nowMonth = now.getMonth();
        if (opDateYear != nowYear) {
            if (!frmSure.sure("營業日" + opDateString + "年份和電腦日期不同,是否要繼續作業?")) {
                return;
            }
        } else {
            if (opDateMonth != nowMonth) {
                if (!frmSure.sure("營業日" + opDateString + "月份和電腦日期不同,是否要繼續作業?")) {
                    return;
                }
            }
        }

        // The NextInvNo setting is blanked just before the fetch. This is the first step here that
        // changes stored state, and the setting stays blank if the fetch then fails.
        PosLocal.saveSetting("BK3", "IP", "NextInvNo", "");

        if (!invPos.getInvoiceNumber(false)) {
            txtMsg.append(invPos.getMessage());
            return;
        }
        txtMsg.append(invPos.getMessage());
        Thread.yield();

        // Reached only after a successful fetch: the backup gets the next number, and InvE becomes
        // Y.
        invPos.setBackupNextInvNo(true);
        PosLocal.saveSetting("BK3", "SYS", "InvE", "Y");


    }//GEN-LAST:event_btnInitUSBActionPerformed

    /**
     * Rebuilds the USB backup from the local data and then exits the program. Like init, it needs
     * the service stopped and an empty backup folder. The early returns, for a folder with content
     * or a failed checkLastInvNo, leave the program running.
     */
    private void btnWriteUSBActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnWriteUSBActionPerformed
        if (timer1.isRunning()) {
            frmSure.showMsg("請先停止服務");
            return;
        }
        txtMsg.setText("");
        if (!invPos.usbIsEmpty()) {
            txtMsg.setText("備份路徑不是空的,無法寫入USB備份碟\n");
            return;
        }
        frmSure.showMsg("開始將發票設定寫入USB碟,寫入完成後,程式會關閉,請重開");

        // Both numbers are refreshed just before checkLastInvNo and before they are written out
        // below.
        invPos.getNextInvNo(true);
        invPos.getLastInvNo(true);
        if (!invPos.checkLastInvNo()) {
            txtMsg.append(invPos.getMessage());
            return;
        }

        // The settings, number batch, next number and next batch are written in that order, and
        // checkParam then compares the local data with the newly written backup. Whatever it
        // finds, the program exits next, and what was written stays written.
        invPos.setBackupInvData();
        invPos.setBackupInvNo();
        invPos.setBackupNextInvNo(true);

        invPos.writeNextBatchToUSB();
        if (checkParam()) {
            txtMsg.append("復原完成" + "\n");
            PosLocal.saveSetting("BK3", "SYS", "InvE", "Y");
            stopWork = false;
        } else {
            txtMsg.append("復原失敗" + "\n");
        }
        System.exit(0);
    }//GEN-LAST:event_btnWriteUSBActionPerformed

    /**
     * checkParam fills txtMsg with its side-by-side report; a mismatch adds a summary line at the
     * end.
     */
    private void btnCheckParamActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnCheckParamActionPerformed
        if (timer1.isRunning()) {
            frmSure.showMsg("請先停止服務");
            return;
        }
        txtMsg.setText("");
        if (!checkParam()) {
            txtMsg.append("系統參數檢查:本機與備份不相同" + "\n");
        }
    }//GEN-LAST:event_btnCheckParamActionPerformed

    /**
     * Uploads the invoices held on the USB backup through a separate InvE, so invPos is not used
     * for it. Needs the service stopped and a backup folder that exists and has content.
     */
    private void btnSendInvActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSendInvActionPerformed
        if (timer1.isRunning()) {
            frmSure.showMsg("請先停止服務");
            return;
        }

        if (!invPos.backupDirExists()) {
            frmSure.showMsg("備份USB碟不存在");
            return;
        }

        if (invPos.usbIsEmpty()) {
            frmSure.showMsg("備份USB碟是空的");
            return;
        }

        txtMsg.setText("");
        // invBack takes the same connection string, host and posid as invPos, then loads the
        // backup numbers. It is final so the worker below can capture it.
        final InvE invBack = new InvE();
        invBack.setConnectionString(msCntStr);
        invBack.setHostIP(msHostIP);
        invBack.posid = invPos.posid;
        invBack.getBackupInvNo();
        invBack.getBackupInvNo();
        invBack.getBackupNextInvNo();
        // With no files a note is shown, yet the upload still runs; done then replaces the note
        // with invBack's message.
        if (invBack.getFileCount() == 0) {
            txtMsg.append("沒有要上傳的發票資料" + "\n");
        }
        this.btnSendInv.setEnabled(false);
        SwingWorker worker = new SwingWorker<Long, Void>() {
            @Override
            protected Long doInBackground() {
                invBack.uploadInvoice();
                return 100L;
            }

            @Override
            protected void done() {
                btnSendInv.setEnabled(true);
                txtMsg.setText(invBack.getMessage());
            }
        };
        worker.execute();
    }//GEN-LAST:event_btnSendInvActionPerformed

    /**
     * Copies the USB backup onto the local settings and exits. Unlike init and write, it needs the
     * backup folder to have content. A failed checkLastInvNo on the backup returns with its
     * message before anything is written, and the program keeps running.
     */
    private void btnRestorePOSActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRestorePOSActionPerformed

        if (timer1.isRunning()) {
            frmSure.showMsg("請先停止服務");
            return;
        }

        txtMsg.setText("");
        if (invPos.usbIsEmpty()) {
            txtMsg.setText("備份路徑是空的,無法進行復原工作\n");
            return;
        }

        frmSure.showMsg("開始復原本機發票設定,復原完成後,程式會關閉,請重開");
        InvE invBack = new InvE();

        invBack.getBackupData();
        invBack.getBackupInvNo();
        invBack.getBackupNextInvNo();

        if (!invBack.checkLastInvNo()) {
            txtMsg.append(invBack.getMessage());
            return;
        }

        // restorePosData writes the backup into the local data. checkParam then loads the backup
        // again into its own InvE and compares it with invPos. Y is saved only on a match, and the
        // program exits either way.
        invBack.restorePosData();
        if (checkParam()) {
            txtMsg.append("復原完成" + "\n");
            PosLocal.saveSetting("BK3", "SYS", "InvE", "Y");
            stopWork = false;
        } else {
            txtMsg.append("復原失敗" + "\n");
        }
        System.exit(0);
    }//GEN-LAST:event_btnRestorePOSActionPerformed

    /**
     * A manual fetch with true, the same call startup makes, run on a worker thread. The disabled
     * button blocks both a second click and a service restart until done runs.
     */
    private void btnGetInvoiceNumberActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnGetInvoiceNumberActionPerformed
        if (timer1.isRunning()) {
            frmSure.showMsg("請先停止服務");
            return;
        }

        this.btnGetInvoiceNumber.setEnabled(false);
        SwingWorker worker = new SwingWorker<Long, Void>() {
            @Override
            protected Long doInBackground() {
                invPos.getInvoiceNumber(true);
                return 100L;
            }

            @Override
            protected void done() {
                btnGetInvoiceNumber.setEnabled(true);
                txtMsg.setText(invPos.getMessage());
                txtMsg.append("下載完成");
            }
        };
        worker.execute();

    }//GEN-LAST:event_btnGetInvoiceNumberActionPerformed

    /**
     * Runs checkInvTerm on the event thread, the same call a tick makes for the InvNextTerm
     * command, and appends its message without clearing the log.
     */
    private void btnGetNextInvTermActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnGetNextInvTermActionPerformed
        if (timer1.isRunning()) {
            frmSure.showMsg("請先停止服務");
            return;
        }
        invPos.checkInvTerm();
        txtMsg.append(invPos.getMessage());
    }//GEN-LAST:event_btnGetNextInvTermActionPerformed

    /**
     * Compares nine values of invPos with a fresh InvE loaded from the backup, ignoring case, and
     * writes one line for each to a cleared txtMsg. Every line is written even after a mismatch,
     * and the result is true only if all nine match. Local numbers are read with true, backup
     * numbers with false.
     */
    private boolean checkParam() {
        txtMsg.setText("");

        // A missing backup folder is reported, but the comparison still runs against whatever the
        // fresh InvE loads.
        if (!invPos.backupDirExists()) {
            txtMsg.setText("未設定電子發票備份路徑,無法進行檢查\n");
        }

        InvE invBack = new InvE();
        invBack.getBackupData();

        invBack.getBackupInvNo();
        invBack.getBackupNextInvNo();

        boolean ok = true;
        txtMsg.append("參數檢查(本機設定#USB備份)\n");
        if (invPos.getBNO().equalsIgnoreCase(invBack.getBNO())) {
            txtMsg.append("商家統編:" + invPos.getBNO() + "\n");
        } else {
            // A mismatch prints local#backup: with a local BNO of A1 and a backup BNO of B2, the
            // line ends in A1#B2, and ok becomes false.
            txtMsg.append("商家統編:" + invPos.getBNO() + "#" + invBack.getBNO() + "\n");
            ok = false;
        }
        if (invPos.getPOSID().equalsIgnoreCase(invBack.getPOSID())) {
            txtMsg.append("收銀機碼:" + invPos.getPOSID() + "\n");
        } else {
            txtMsg.append("收銀機碼:" + invPos.getPOSID() + "#" + invBack.getPOSID() + "\n");
            ok = false;
        }
        if (invPos.getApplyNumber().equalsIgnoreCase(invBack.getApplyNumber())) {
            txtMsg.append("申請編號:" + invPos.getApplyNumber() + "\n");
        } else {
            txtMsg.append("申請編號:" + invPos.getApplyNumber() + "#" + invBack.getApplyNumber() + "\n");
            ok = false;
        }
        if (invPos.getInvMonth().equalsIgnoreCase(invBack.getInvMonth())) {
            txtMsg.append("發票期別:" + invPos.getInvMonth() + "\n");
        } else {
            txtMsg.append("發票期別:" + invPos.getInvMonth() + "#" + invBack.getInvMonth() + "\n");
            ok = false;
        }
        if (invPos.getMinInvNo().equalsIgnoreCase(invBack.getMinInvNo())) {
            txtMsg.append("本批次發票起號:" + invPos.getMinInvNo() + "\n");
        } else {
            txtMsg.append("本批次發票起號:" + invPos.getMinInvNo() + "#" + invBack.getMinInvNo() + "\n");
            ok = false;
        }
        if (invPos.getMaxInvNo().equalsIgnoreCase(invBack.getMaxInvNo())) {
            txtMsg.append("本批次發票迄號:" + invPos.getMaxInvNo() + "\n");
        } else {
            txtMsg.append("本批次發票迄號:" + invPos.getMaxInvNo() + "#" + invBack.getMaxInvNo() + "\n");
            ok = false;
        }
        if (invPos.getNextInvNo(true).equalsIgnoreCase(invBack.getNextInvNo(false))) {
            txtMsg.append("當前可用發票:" + invPos.getNextInvNo(true) + "\n");
        } else {
            txtMsg.append("當前可用發票:" + invPos.getNextInvNo(true) + "#" + invBack.getNextInvNo(false) + "\n");
            ok = false;
        }
        if (invPos.getLastInvNo(true).equalsIgnoreCase(invBack.getLastInvNo(false))) {
            txtMsg.append("上一張開立發票:" + invPos.getLastInvNo(true) + "\n");
        } else {
            txtMsg.append("上一張開立發票:" + invPos.getLastInvNo(true) + "#" + invBack.getLastInvNo(false) + "\n");
            ok = false;
        }
        if (invPos.getQRCode().equalsIgnoreCase(invBack.getQRCode())) {
            txtMsg.append("QRCode:" + invPos.getQRCode() + "\n");
        } else {
            txtMsg.append("QRCode:" + invPos.getQRCode() + "#" + invBack.getQRCode() + "\n");
            ok = false;
        }
        return ok;
    }

    /**
     * Works like viewTextFile but writes to any text area and never throws. Open errors are logged
     * under ShowFileTXT and read errors under ShowFileTXT_while, and lines appended before a read
     * error stay in the area. The inner finally block always closes the iterator.
     */
    private void ShowFileTXT(String psFileName, JTextArea txtArea) {
        try {
            File file = new File(psFileName);
            LineIterator it = FileUtils.lineIterator(file, msEncoding);
            txtArea.append("開啟檔案 = [" + psFileName + "]" + "\n");
            try {
                while (it.hasNext()) {
                    String line = it.nextLine();
                    txtArea.append(line + "\n");
                }
            } catch (Exception ex) {
                FL.writeErr("ShowFileTXT_while", ex);
            } finally {
                LineIterator.closeQuietly(it);
            }
        } catch (Exception ex) {
            FL.writeErr("ShowFileTXT", ex);
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCheckParam;
    private javax.swing.JButton btnDownloadLoveCode;
    private javax.swing.JButton btnGetInvoiceNumber;
    private javax.swing.JButton btnGetNextInvTerm;
    private javax.swing.JButton btnInitUSB;
    private javax.swing.JButton btnQueryStoreInfo;
    private javax.swing.JButton btnRestorePOS;
    private javax.swing.JButton btnSendInv;
    private javax.swing.JButton btnService;
    private javax.swing.JButton btnWriteUSB;
    private javax.swing.JComboBox cboFile;
    private javax.swing.JButton cmd2txtMsg2;
    private javax.swing.JButton cmdCmd;
    private javax.swing.JButton cmdExit;
    private javax.swing.JButton cmdNetView;
    private javax.swing.JButton cmdOpenFile;
    private javax.swing.JButton cmdSelectFile;
    private javax.swing.JButton cmdSetINI;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JPanel jpHead;
    private javax.swing.JPanel jpMain;
    private javax.swing.JPanel jpage1;
    private javax.swing.JPanel jpage2;
    private javax.swing.JPanel jpage3;
    private javax.swing.JPanel jpage4;
    private javax.swing.JLabel lblDate;
    private javax.swing.JLabel lblHead;
    private javax.swing.JLabel lblMode;
    private javax.swing.JList lsCmd;
    private javax.swing.JTabbedPane pageMain;
    private javax.swing.JTextField txtCmd;
    private javax.swing.JTextArea txtMsg;
    private javax.swing.JTextArea txtMsg2;
    private javax.swing.JTextArea txtMsg3;
    private javax.swing.JTextArea txtMsg4;
    private javax.swing.JTextField txtWorkTime;
    private javax.swing.JTextField txtWorkingMode;
    // End of variables declaration//GEN-END:variables

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // Nimbus is used when it is installed; any failure to set it is logged, and the
            // default look stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(FmInvSrv.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(FmInvSrv.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(FmInvSrv.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(FmInvSrv.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The frame is built on the event thread, where its constructor starts timer1 and
                // where the ticks later run.
                new FmInvSrv().setVisible(true);
            }
        });
    }

    /**
     * Runs sCmd through "cmd /c" on the calling thread; from a button, the window waits for the
     * command. Output lines go to txtArea and the console. Error lines go straight to the console's
     * error output, so they cannot fill a pipe while the output is read. Failures are printed to
     * the console only.
     */
    public void run2txtMsg(String sCmd, JTextArea txtArea) {
        String line;
        try {
            // The command line is split on runs of whitespace, so "Dir X" becomes cmd, /c, Dir and
            // X as four arguments. A quoted argument that contains spaces is split as well, and
            // cmd receives the pieces.
            Process p = new ProcessBuilder(("cmd /c " + sCmd).split("\\s+")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader bri = new BufferedReader
                    (new InputStreamReader(p.getInputStream()));
            BufferedReader bre = new BufferedReader
                    (new InputStreamReader(p.getErrorStream()));
            txtArea.append("\n" + "---------------------------------------------------------" + "\n");
            while ((line = bri.readLine()) != null) {
                txtArea.append(line + "\n");
                System.out.println(line);
            }
            bri.close();
            // Because the error stream is redirected to the console, getErrorStream returns a
            // stream that is already at its end, so this loop ends at once.
            while ((line = bre.readLine()) != null) {
                System.out.println(line);
            }
            bre.close();
            txtArea.append("\n" + "------------------------------------");
            p.waitFor();
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }
}
