package hl.productor.aveditor.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class MediaUtils {

    /**
     * Returns the index of the last dot when it lies after the last slash, else -1. For
     * "dir/clip.mp4" the dot is at 8 and the slash at 3, so 8 is returned; for "dir.v2/clip" the
     * dot at 3 precedes the slash at 6 and the result is -1. A leading dot counts, so ".hidden"
     * gives 0.
     */
    public static int getExtensionDotIndex(String s){
        int index = -1;
        if(!TextUtils.isEmpty(s)){
            index = s.lastIndexOf('.');
            int index1 = s.lastIndexOf('/');
            // Once the slash is known to precede the dot it is treated as absent, so the
            // comparison below only rejects dots that sit inside a directory name, or the case
            // where neither character exists.
            if ( (index1 < index))
                index1 = -1;
            // A trailing dot still qualifies: "clip." yields index 4, so the extension without the
            // dot is empty.
            if ((index > index1) && (index <= (s.length()-1)))
                return index;
        }
        return -1;
    }

    /**
     * Keeps the dot: "clip.mp4" gives ".mp4", and a path with no qualifying dot gives "".
     */
    public static String getExtensionWithdot(String s){
        String  extension = "";
        int index = getExtensionDotIndex(s);
        if(index >= 0){
            extension= s.substring(index);
        }
        return extension;
    }

    /**
     * Same split with the dot dropped; this is the form the is*Type checks compare against.
     */
    public static String getExtensionWithoutdot(String s){
        String  extension = "";
        int index = getExtensionDotIndex(s);
        if(index >= 0){
            extension= s.substring(index+1);
        }
        return extension;
    }

    /**
     * Takes the text between the last slash and the extension dot. With no extension the end of
     * the string is used, so "dir/clip" gives "clip", while "dir/" and ".hidden" give "" because
     * the start would not lie before the end.
     */
    public static String getName(String s){
        String name = "";
        if(!TextUtils.isEmpty(s)){
            int index = getExtensionDotIndex(s);
            if(index < 0)
                index = s.length();
            int index1 = s.lastIndexOf('/');
            if ((index1 <= -1) || (index1 >= s.length()))
                index1 = -1;

            if ((index1+1) < index){
                name = s.substring(index1+1, index);
            }
        }
        return name;
    }

    /**
     * Everything after the last slash, or the whole string when there is none; a path ending in
     * '/' gives "".
     */
    public static String getNameWithExtension(String s){
        String name = "";
        if(!TextUtils.isEmpty(s)){
            int index = s.lastIndexOf('/');
            if ((index <= -1) || (index >= s.length()))
                index = -1;
            name = s.substring(index+1);
        }
        return name;
    }

    /**
     * Matching is by extension only and file contents are never read. "3gp" is also in the music
     * list, so such a file passes both isVideoType and isMusicType.
     */
    public static boolean isVideoType(String s){
        if(TextUtils.isEmpty(s)){
            return false;
        }
        String extension = getExtensionWithoutdot(s.toLowerCase());
        if(    extension.equalsIgnoreCase("3gp")
                || extension.equalsIgnoreCase("mp4")
                || extension.equalsIgnoreCase("avi")
                || extension.equalsIgnoreCase("mov")
                || extension.equalsIgnoreCase("flv")
                || extension.equalsIgnoreCase("rmvb")
                || extension.equalsIgnoreCase("mkv")
                || extension.equalsIgnoreCase("rm")){
            return true;
        }
        return false;
    }

    public static boolean isMusicType(String s){
        if(TextUtils.isEmpty(s)){
            return false;
        }
        String extension = getExtensionWithoutdot(s.toLowerCase());
        if(    extension.equalsIgnoreCase("mp3")
                || extension.equalsIgnoreCase("aac")
                || extension.equalsIgnoreCase("3ga")
                || extension.equalsIgnoreCase("m4a")
                || extension.equalsIgnoreCase("3gp")
                || extension.equalsIgnoreCase("wav")
                || extension.equalsIgnoreCase("ape")
                || extension.equalsIgnoreCase("flac")
                || extension.equalsIgnoreCase("ogg")
                || extension.equalsIgnoreCase("vqf")
                || extension.equalsIgnoreCase("mod")
                || extension.equalsIgnoreCase("aiff")
                || extension.equalsIgnoreCase("au")
                || extension.equalsIgnoreCase("wma")
                || extension.equalsIgnoreCase("ac3")
                || extension.equalsIgnoreCase("amr")){
            return true;
        }
        return false;
    }

    public static boolean isPictrueType(String s){
        if(TextUtils.isEmpty(s)){
            return false;
        }
        String extension = getExtensionWithoutdot(s.toLowerCase());
        if(    extension.equalsIgnoreCase("jpg")
                || extension.equalsIgnoreCase("jpeg")
                || extension.equalsIgnoreCase("png")
                || extension.equalsIgnoreCase("bmp")
                || extension.equalsIgnoreCase("heif")
                || extension.equalsIgnoreCase("heic")
                || extension.equalsIgnoreCase("gif")
            ){
            return true;
        }
        return false;
    }

    public static boolean isContentPath(String s){
        if(TextUtils.isEmpty(s)){
            return false;
        }
        if(s.startsWith("content://")){
            return true;
        }
        return false;
    }

    /**
     * Copies the whole object graph by serializing it into a byte array and reading it back, so
     * oInObject and everything it references must be Serializable, and transient fields come back
     * with default values. Any serialization or class-loading failure is printed and the method
     * returns null, as it also does for a null input.
     */
    public static Object deepCopyObject(Object oInObject) {
        Object oOutObject = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(oInObject);

            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
            ObjectInputStream ois = new ObjectInputStream(bais);
            oOutObject = ois.readObject();
            baos.close();
            oos.close();
            bais.close();
            ois.close();
        }
        catch (OptionalDataException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return oOutObject;
    }

}
