import javax.swing.JOptionPane;

/**
 * Modal dialogs: a message to acknowledge, and a yes/no question.
 */
public class frmSure {
    public static void showMsg(String psText) {
        JOptionPane.showMessageDialog(null, psText, "InvSrv", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * True when the answer is yes.
     */
    public static boolean sure(String psText) {
        return JOptionPane.showConfirmDialog(null, psText, "InvSrv", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
