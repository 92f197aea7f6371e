import java.util.prefs.Preferences;

/**
 * The settings shared with the POS, as VB's GetSetting and SaveSetting: app/section/key values in
 * the user preferences, re-read before each get so that the other program's saves are seen.
 */
public class PosLocal {
    public static String getSetting(String psApp, String psSection, String psKey, String psDefault) {
        Preferences node = Preferences.userRoot().node(psApp).node(psSection);
        try {
            node.sync();
        } catch (Exception ex) {
            FL.writeErr("PosLocal.getSetting", ex);
        }
        return node.get(psKey, psDefault);
    }

    public static void saveSetting(String psApp, String psSection, String psKey, String psValue) {
        Preferences node = Preferences.userRoot().node(psApp).node(psSection);
        node.put(psKey, psValue);
        try {
            node.flush();
        } catch (Exception ex) {
            FL.writeErr("PosLocal.saveSetting", ex);
        }
    }
}
