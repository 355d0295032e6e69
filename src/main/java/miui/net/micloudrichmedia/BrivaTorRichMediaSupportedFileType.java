/*
 * Whitelist check: only the five type strings mms, ico, rec, mixin and note_img are accepted, and
 * null or any other string is rejected.
 */
package miui.net.micloudrichmedia;

public class BrivaTorRichMediaSupportedFileType {

    public static boolean isSupported(String type) {
        if(("mms".equals(type)) || ("ico".equals(type)) 
               || ("rec".equals(type)) || ("mixin".equals(type)) 
               || ("note_img".equals(type)))
        {
           return true;
        } else {
           return false;
        }
    }
}
