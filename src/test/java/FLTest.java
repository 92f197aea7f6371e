/*
 * Checks FL's INI round trip. A missing key reads as empty, and writing it inserts it at the end
 * of its section. Later writes replace it, and writing to an unknown section creates that section.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

public class FLTest {

    @Test
    void iniKeysReadAsWritten() throws Exception {
        File ini = new File("FLTest.ini");
        FileUtils.writeStringToFile(ini, "[PARAM]\nHostIP=127.0.0.1:1\n[OTHER]\nKey = x\n", "big5");
        FL.initAP("FLTest", "FLTest.ini");
        assertEquals("", FL.getIni("PARAM", "APIPassword"));
        FL.putIni("PARAM", "APIPassword", "");
        // The new key must land after HostIP and before [OTHER], with the file still in big5 and
        // \n line ends.
        assertTrue(FileUtils.readFileToString(ini, "big5").contains("HostIP=127.0.0.1:1\nAPIPassword=\n[OTHER]"));
        FL.putIni("PARAM", "APIPassword", "pw");
        FL.putIni("NEW", "Key", "y");
        assertEquals("pw", FL.getIni("PARAM", "APIPassword"));
        // The file holds "Key = x" with spaces, so reading back "x" shows that spaces around "="
        // are trimmed.
        assertEquals("x", FL.getIni("OTHER", "Key"));
        assertEquals("y", FL.getIni("NEW", "Key"));
    }
}
