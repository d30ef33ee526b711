/*
 * Holds static registries of standard font names, name mappings and loaded font metrics, filled
 * once by the static initializer, which loads only Helvetica. Any IOException during loading is
 * rethrown unchecked, so the class fails to initialize.
 */
package font;

import Wb.t_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;

public final class Standard14Fonts {
    public static final HashSet names = new HashSet();
    public static final HashMap nameMap = new HashMap();
    public static final HashMap fonts;

    static {
        try {
            fonts = new HashMap();
            loadHelvetica();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void loadHelvetica() throws IOException {
        names.add("Helvetica");
        nameMap.put("Helvetica", "Helvetica");
        HashMap hashMap = fonts;
        if (hashMap.containsKey("Helvetica")) {
            hashMap.put("Helvetica", (Db.e_2) hashMap.get("Helvetica"));
        }
        InputStream openStream;
        // When bc.c_2.a() is true, the resource is opened through bc.c_2.b. Otherwise it comes
        // from t_2's class loader, and a missing resource raises IOException.
        if (bc.c_2.a()) {
            openStream = bc.c_2.b.open("com/tom_roush/pdfbox/resources/afm/Helvetica.afm");
        } else {
            URL resource = t_2.class.getClassLoader().getResource("com/tom_roush/pdfbox/resources/afm/Helvetica.afm");
            if (resource == null) {
                throw new IOException("com/tom_roush/pdfbox/resources/afm/Helvetica.afm not found");
            }
            openStream = resource.openStream();
        }
        // The stream is closed even if parsing fails, and a successful c() result replaces any
        // Helvetica entry in fonts.
        try {
            hashMap.put("Helvetica", new Db.a_2(openStream).c());
        } finally {
            openStream.close();
        }
    }
}
