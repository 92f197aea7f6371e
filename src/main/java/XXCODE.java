/*
 * Maps rows of the XXCODE table, grouped by codetype and identified by the numeric rno, to plain
 * objects. addNew and update build SQL text from the public fields and run it through an FC
 * connection, with each string value passed through FL.trimQuot. getObjectByRS and
 * getCodeListByType turn query results back into objects. For a new record addNew must succeed
 * before update is used, because only the insert sets rno, which update matches in its where
 * clause.
 */
import java.sql.ResultSet;
import java.util.Objects;
import java.util.Vector;

public class XXCODE  implements IDataObject {
	public long rno = 0;
	public String codetype = "";
	public String code = "";
	public String dscp = "";
  public String progcode = "";
  public String dscpe = "";
  public String remark = "";
  public String filedate = "";
	public String upddate = "";
  public XXCODE(){
  }

    /**
     * Returns false when execute throws (recCount stays -1) or reports no affected row; only on
     * success is rno refreshed from pCnt.getNewRNo().
     */
    public boolean addNew(FC pCnt){
      StringBuilder buf = new StringBuilder();
      //檢查標題長度，最長20
      if (!dscp.isEmpty() && dscp.length() > 20) {
         // A 25-character dscp is replaced by FL.left(dscp, 20), so the caller's object keeps the
         // shortened value; update applies no such limit.
         dscp = FL.left(dscp,20);
      }

    	buf.append("Insert into XXCODE ( ");
	    	buf.append("codetype");
	    	buf.append(",");
	    	buf.append("code");
	    	buf.append(",");
	    	buf.append("dscp");
        buf.append(",");
	    	buf.append("progcode");
        buf.append(",");
	    	buf.append("dscpe");
        buf.append(",");
	    	buf.append("remark");
        buf.append(",");
	    	buf.append("filedate");
        buf.append(",");
	    	buf.append("upddate");
    	buf.append(" ) values ( ");

			buf.append(FL.trimQuot(codetype));
	    buf.append(",");
	    	buf.append(FL.trimQuot(code));
	    buf.append(",");  
	    	buf.append(FL.trimQuot(dscp));
        buf.append(",");
	    	buf.append(FL.trimQuot(progcode));
        buf.append(",");
	    	buf.append(FL.trimQuot(dscpe));
        buf.append(",");
	    	buf.append(FL.trimQuot(remark));
        buf.append(",");
	    	// filedate and upddate each get their own FL.now() call; the filedate field itself is
	    	// not inserted.
	    	buf.append(pCnt.quotDate(FL.now()));
        buf.append(",");
	    	buf.append(pCnt.quotDate(FL.now()));    	buf.append(" ) ");
      int recCount = -1;
     	try {
      	recCount = pCnt.execute(buf.toString());
	    }catch(Exception ex){
	    	FL.writeErr(ex);
	    }
      if (recCount > 0){
      		rno = pCnt.getNewRNo();
          return true;
      }else{
         return false;
      }
    }

    /**
     * Returns true whenever execute does not throw, even when no row has this rno (count 0);
     * filedate is not written, so the insert time stays.
     */
    public boolean update(FC pCnt){
      StringBuilder buf = new StringBuilder();

    	buf.append("update XXCODE set ");
			buf.append("rno=").append(rno);
	    buf.append(",");
	    buf.append("codetype=").append(FL.trimQuot(codetype));
	    buf.append(",");
	    buf.append("code=").append(FL.trimQuot(code));
	    buf.append(",");
	    buf.append("dscp=").append(FL.trimQuot(dscp));
        buf.append(",");
	    buf.append("progcode=").append(FL.trimQuot(progcode));
        buf.append(",");
	    buf.append("dscpe=").append(FL.trimQuot(dscpe));
        buf.append(",");
	    buf.append("remark=").append(FL.trimQuot(remark));
        buf.append(",");
	    buf.append("upddate=").append(pCnt.quotDate(FL.now()));
	    buf.append(" where rno =  ").append(rno);

      int recCount = -1;
      try {
	      recCount = pCnt.execute(buf.toString());
      }catch(Exception ex){
	    	FL.writeErr(ex);
	    }
      if ( recCount >= 0){
         return true;
      }else{
        return false;
      }
    }


    /**
     * Reads only the row the cursor is on. For codetype and code, + "" turns a SQL NULL into the
     * text "null", while the other columns fall back to an empty string; any read error is logged
     * and yields null.
     */
    public static XXCODE getObjectByRS(ResultSet pRsq){
    	if (pRsq == null) return null;
      XXCODE obj;
	    try {
        obj = new XXCODE();
	    	obj.rno = pRsq.getLong("rno");
	    	obj.codetype = pRsq.getString("codetype") + "";
	    	obj.code = pRsq.getString("code") + "";
	    	obj.dscp = Objects.toString(pRsq.getString("dscp"), "");
	    	obj.progcode = Objects.toString(pRsq.getString("progcode"), "");
	    	obj.dscpe = Objects.toString(pRsq.getString("dscpe"), "");
	    	obj.remark = Objects.toString(pRsq.getString("remark"), "");
	    	obj.filedate = Objects.toString(pRsq.getString("filedate"), "");
        if (obj.filedate.length() > 19){
          obj.filedate = obj.filedate.substring(0,19);
        }
	    	obj.upddate = Objects.toString(pRsq.getString("upddate"), "");
        if (obj.upddate.length() > 19){
          obj.upddate = obj.upddate.substring(0,19);
        }
	    	return obj;
	    }catch(Exception ex){
	    	FL.writeErr(ex);
      	return null;
	    }
    }

    /**
    * 取得某分類的代碼
    */
    public static Vector<XXCODE> getCodeListByType(String psCodeType, FC pCnt){
    // If query returns null, rs.next() throws, the error is logged and the empty list comes back;
    // a failure mid-loop returns the rows read so far, and a row getObjectByRS cannot read is
    // added as null.
    Vector<XXCODE> list = new Vector<XXCODE>();
    String sql = " Select * from xxcode where codetype =   " +
                FL.trimQuot(psCodeType) ;
    sql += "  order by code ";
    ResultSet rs = pCnt.query(sql);
    XXCODE item;
    try{
    while (rs.next()) {
    	//從resultset 取得object
    	item = getObjectByRS (rs);
    	//加入集合
    	list.add(item);
    }
    rs.close();
    }catch(Exception ex){
      FL.writeErr(ex);
    }
    return list;
  }
}
