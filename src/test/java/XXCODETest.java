/*
 * Round-trips XXCODE rows through FC against the INI's database. Each test uses its own code type,
 * a letter plus the current milliseconds, so rows from earlier runs stay out of its list.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Vector;

import org.junit.jupiter.api.Test;

public class XXCODETest {

    @Test
    void addNewUpdateAndListThroughFC() throws Exception {
        Env.reset();
        FC cnt = new FC(FL.getIni("PARAM", "CntStr"));
        String sType = "T" + System.currentTimeMillis();
        XXCODE item = new XXCODE();
        item.codetype = sType;
        item.code = "A1";
        // Has quotes for the insert and update to carry. The description is 24 characters, and
        // reading it back is expected to give only the first 20, ending at 社區服.
        item.dscp = "O'Brien's 愛心基金會附設社區服務中心";
        assertTrue(item.addNew(cnt));
        // addNew must fill rno with the new key, which the update and the list check then rely on.
        assertTrue(item.rno > 0);
        item.remark = "it's";
        assertTrue(item.update(cnt));
        Vector<XXCODE> list = XXCODE.getCodeListByType(sType, cnt);
        cnt.close();
        assertEquals(1, list.size());
        assertEquals(item.rno, list.get(0).rno);
        assertEquals("O'Brien's 愛心基金會附設社區服", list.get(0).dscp);
        assertEquals("it's", list.get(0).remark);
    }

    @Test
    void nullColumnsLoadAndSaveAsEmpty() throws Exception {
        Env.reset();
        FC cnt = new FC(FL.getIni("PARAM", "CntStr"));
        String sType = "N" + System.currentTimeMillis();
        XXCODE item = new XXCODE();
        item.codetype = sType;
        item.code = "B1";
        assertTrue(item.addNew(cnt));
        try (Connection db = DriverManager.getConnection(FL.getIni("PARAM", "CntStr"));
                PreparedStatement st = db.prepareStatement("update xxcode set progcode = null, dscpe = null, remark = null where rno = ?")) {
            st.setLong(1, item.rno);
            st.executeUpdate();
        }
        XXCODE loaded = XXCODE.getCodeListByType(sType, cnt).get(0);
        assertEquals("", loaded.remark);
        assertTrue(loaded.update(cnt));
        XXCODE saved = XXCODE.getCodeListByType(sType, cnt).get(0);
        cnt.close();
        // The null columns must load as empty strings and be saved back as empty, so the joined
        // text is "" and not "nullnullnull".
        assertEquals("", saved.progcode + saved.dscpe + saved.remark);
    }
}
