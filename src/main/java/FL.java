import hirondelle.date4j.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shared helpers: the application root and its INI, log and error files, dates and strings.
 * Before initAP the root is the working directory and there is no INI.
 */
public class FL {
    /**
     * Character set of the INI, log and error files; the Log tab reads them in it.
     */
    private static final Charset mCharset = Charset.forName("big5");
    private static String msIniFile = "";
    private static String msLogFile = new File("FL.log").getAbsolutePath();
    private static String msErrFile = new File("FL.err").getAbsolutePath();

    /**
     * Records the working directory as the application root, with the INI psIni and the log and
     * error files psApp.log and psApp.err in it.
     */
    public static void initAP(String psApp, String psIni) {
        msIniFile = new File(psIni).getAbsolutePath();
        msLogFile = new File(psApp + ".log").getAbsolutePath();
        msErrFile = new File(psApp + ".err").getAbsolutePath();
    }

    public static String getIniFile() {
        return msIniFile;
    }

    public static String getLogFile() {
        return msLogFile;
    }

    public static String getErrFile() {
        return msErrFile;
    }

    private static List<String> readIni() {
        try {
            return new ArrayList<String>(Files.readAllLines(new File(msIniFile).toPath(), mCharset));
        } catch (Exception ex) {
            return new ArrayList<String>();
        }
    }

    private static boolean isKey(String psLine, String psKey) {
        return psLine.indexOf('=') > 0 && psLine.substring(0, psLine.indexOf('=')).trim().equalsIgnoreCase(psKey);
    }

    /**
     * The value of psKey in [psSection], trimmed; "" when the INI, the section or the key is missing.
     */
    public static String getIni(String psSection, String psKey) {
        boolean inSection = false;
        for (String line : readIni()) {
            line = line.trim();
            if (line.startsWith("[")) {
                inSection = line.equalsIgnoreCase("[" + psSection + "]");
            } else if (inSection && isKey(line, psKey)) {
                return line.substring(line.indexOf('=') + 1).trim();
            }
        }
        return "";
    }

    /**
     * Sets psKey in [psSection] to psValue; a missing key goes at the end of its section, a missing
     * section at the end of the INI.
     */
    public static void putIni(String psSection, String psKey, String psValue) {
        if (msIniFile.isEmpty()) {
            return;
        }
        List<String> lines = readIni();
        String sLine = psKey + "=" + psValue;
        int iSection = -1;
        int i = 0;
        for (; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.startsWith("[")) {
                if (iSection >= 0) {
                    break;
                }
                if (line.equalsIgnoreCase("[" + psSection + "]")) {
                    iSection = i;
                }
            } else if (iSection >= 0 && isKey(line, psKey)) {
                lines.remove(i);
                break;
            }
        }
        if (iSection < 0) {
            lines.add(i++, "[" + psSection + "]");
        }
        lines.add(i, sLine);
        try {
            Files.write(new File(msIniFile).toPath(), lines, mCharset);
        } catch (Exception ex) {
            writeErr("putIni", ex);
        }
    }

    private static void append(String psFile, String psText) {
        try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(psFile, true), mCharset))) {
            out.println(now() + " " + psText);
        } catch (Exception ex) {
            System.out.println(psText);
        }
    }

    public static void writeLog(String psMsg) {
        append(msLogFile, psMsg);
    }

    public static void writeErr(Exception ex) {
        append(msErrFile, ex.toString());
    }

    public static void writeErr(String psTag, Exception ex) {
        append(msErrFile, psTag + ": " + ex.toString());
    }

    /**
     * The clock as "yyyy-MM-dd HH:mm:ss".
     */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String getDate() {
        return now().substring(0, 10);
    }

    public static String getTime() {
        return now().substring(11);
    }

    /**
     * The date as "yyyy-MM-dd".
     */
    public static String format(DateTime pDate) {
        return pDate.format("YYYY-MM-DD");
    }

    /**
     * The whole number in psText, or 0 when it is not one.
     */
    public static int str2Int(String psText) {
        try {
            return Integer.parseInt(psText.trim());
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String left(String psText, int piLen) {
        return psText.length() > piLen ? psText.substring(0, piLen) : psText;
    }

    /**
     * The SQL string literal of psText: quoted, with each quote inside doubled.
     */
    public static String trimQuot(String psText) {
        return "'" + psText.replace("'", "''") + "'";
    }
}
