import java.awt.Frame;

import javax.swing.UIManager;

public class InvSrv {
	public InvSrv(){
	}
	public static void main(String[] args){
			// Set the Application Root Path
		FL.initAP("InvSrv", "InvSrv.ini");
		FL.writeLog("InvSrv");
		try {
  			// Use the Windows look and feel
		  javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}catch (Exception ex) {
  		 FL.writeErr("Set Look and Feel", ex);
		}
		FmInvSrv fm = new FmInvSrv();
		fm.setVisible(true);
		fm.setState(Frame.ICONIFIED);
	}
}
