/*
 * Describes one character entry: the character, its page and image URLs, a description and a type.
 * It moves between a semicolon-separated text line, an Android Parcel and its toString form. The
 * five-field line read by the String constructor has the same shape toString writes, while the
 * Parcel form adds type as a sixth string.
 */
package info.syvara.calliplus.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class CharData implements Parcelable {

    public static final int TYPE_FONT = 1;
    public static final int TYPE_IMAGE = 0;

    public static final Parcelable.Creator<CharData> CREATOR = new Parcelable.Creator<CharData>() {
        public CharData createFromParcel(Parcel in) {
            return new CharData(in);
        }

        public CharData[] newArray(int size) {
            return new CharData[size];
        }
    };
    public char character;
    public String description; // includes author/source information
    public String smallImageUrl;
    public String largeImageUrl;
    public String url;
    public int type;

    public CharData() {

    }

    public CharData(char c, String url, String des) {
        this(c, url, url, des);
    }

    public CharData(char c, String sUrl, String lUrl, String des) {
        character = c;
        smallImageUrl = sUrl;
        largeImageUrl = lUrl;
        description = des;
    }

    /**
     * Reads the six strings in the order writeToParcel writes them, and the character is the first
     * char of the first string.
     */
    public CharData(Parcel in) {
        String[] data = new String[6];

        in.readStringArray(data);
        character = data[0].charAt(0);
        url = data[1];
        smallImageUrl = data[2];
        largeImageUrl = data[3];
        description = data[4];
        type = Integer.valueOf(data[5]);
    }

    /**
     * A null line, or one that does not split into exactly five pieces, leaves every field at its
     * default. Type is never set here, so it stays 0 (TYPE_IMAGE).
     */
    public CharData(String line) {
        if (line == null) {
            return;
        }

        // split the line into 5 pieces
        String[] pieces = line.split(";");
        if (pieces.length == 5) {
            int index = 0;
            character = pieces[index++].charAt(0);
            url = pieces[index++];
            smallImageUrl = pieces[index++];
            largeImageUrl = pieces[index++];
            // A literal "null" large URL is rebuilt from the small one: "img?png=k.png&size=120"
            // is cut after its last "png" to "img?png=k.png", which then becomes "img?file=k.png".
            if (largeImageUrl.equals("null")) {
                largeImageUrl = smallImageUrl.substring(0,
                        smallImageUrl.lastIndexOf("png") + 3);
                largeImageUrl = largeImageUrl.replaceFirst("png=", "file=");
            }
            description = pieces[index];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthor() {
        if (description == null) {
            Log.w("CharData", "no description" + character);
            return null;
        }

        // The author is the text before the first dash. A description made only of dashes splits
        // to nothing and is returned whole.
        String[] src = description.split("-");
        if (src.length > 0) {
            return src[0];
        }

        return description;

    }

    public String getSource() {
        String[] src = description.split("-");
        if (src.length > 1) {
            return src[1];
        }

        return "";
    }

    public String toString() {
        return character + ";" + url + ";" + smallImageUrl + ";" + largeImageUrl + ";" + description;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{character + "", url, smallImageUrl, largeImageUrl,
                description, "" + type});
    }
}
