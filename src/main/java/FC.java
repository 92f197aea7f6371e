import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A connection to the POS database, made from a JDBC URL such as INI CntStr.
 */
public class FC {
    private final Connection mCnt;

    public FC(String psCntStr) throws SQLException {
        mCnt = DriverManager.getConnection(psCntStr);
    }

    /**
     * Runs an insert, update or delete and gives the number of rows changed.
     */
    public int execute(String psSql) throws SQLException {
        try (Statement st = mCnt.createStatement()) {
            return st.executeUpdate(psSql);
        }
    }

    /**
     * Runs a select; null, with the error logged, when it fails.
     */
    public ResultSet query(String psSql) {
        try {
            return mCnt.createStatement().executeQuery(psSql);
        } catch (SQLException ex) {
            FL.writeErr("FC.query", ex);
            return null;
        }
    }

    /**
     * The SQL literal of a date or timestamp given as text.
     */
    public String quotDate(String psDate) {
        return FL.trimQuot(psDate);
    }

    /**
     * The rno the database gave the row just inserted on this connection; 0 when unknown.
     */
    public long getNewRNo() {
        try (Statement st = mCnt.createStatement(); ResultSet rs = st.executeQuery("select lastval()")) {
            return rs.next() ? rs.getLong(1) : 0;
        } catch (SQLException ex) {
            FL.writeErr("FC.getNewRNo", ex);
            return 0;
        }
    }

    public void close() {
        try {
            mCnt.close();
        } catch (SQLException ex) {
            FL.writeErr("FC.close", ex);
        }
    }
}
