/*
 * Locates and reads the character lists that make up the app's books, and saves user-built lists
 * to external storage. getBooks merges user .txt files from the CalliPlus/charlist folder with
 * five built-in entries. getCharDataList resolves a file name against that list to choose a
 * source: assets for rule and none books, and the user folder for user books. The class also
 * caches typefaces by path, lists local font files, deletes saved lists and converts dp to pixels.
 */
package info.syvara.calliplus.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.model.CharDataList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceUtils {
  private final static String CHARLIST_DIR = "charlist";

  public static final String BOOKTYPE_SANXI = "sanxi";
  public static final String BOOKTYPE_POEM = "poem";
  public static final String BOOKTYPE_RULE = "rule";
  public static final String BOOKTYPE_USER = "user";
  public static final String BOOKTYPE_NONE = "none";

  /**
   * Each entry is {title, file name, book type}. User files come first, most recently modified
   * first, with the file name serving as both title and file name. The built-in books follow in
   * fixed order, and the sanxi and poem entries have an empty file name.
   */
  public static List<String[]> getBooks() {
    String[] sanxi = {"三希堂字帖列表", "", BOOKTYPE_SANXI};
    String[] poem = {"唐詩三百首", "", BOOKTYPE_POEM};
    String[] rule = {"間架九十二法 (黃自元)", "92_huang.txt", BOOKTYPE_RULE};
    String[] rule_ou = {"大楷習字帖 (歐陽詢)", "20_ou.txt", BOOKTYPE_RULE};
    String[] none = {"心經 (綜合)", "kai_xinjing.txt", BOOKTYPE_NONE};
    String[][] books = new String[][]{sanxi, poem, rule, rule_ou, none};

    ArrayList<String[]> bookList = new ArrayList<>();
    // check user folder
    File userSaveFile = new File(ResourceUtils.getSavedFileDir());
    if (userSaveFile.exists()) {
      File[] fList = userSaveFile.listFiles();
      // listFiles returns null when the folder cannot be listed, so an empty array keeps the sort
      // and the loop working.
      if (fList == null) {
        fList = new File[0];
      }
      Arrays.sort(fList, new Comparator<File>(){
        public int compare(File f1, File f2)
        {
          // Comparing f2 with f1 sorts by last-modified time in descending order.
          return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
        } });

      for (int i=0; i< fList.length; i++) {
        File file = fList[i];
        // Only regular files ending in .txt count as books; folders and other files are skipped.
        if (file.isFile() && file.getName().endsWith(".txt")) {
          bookList.add(new String[]{file.getName(), file.getName(), BOOKTYPE_USER});
        }
      }
    }

    for (String[] book : books) {
      bookList.add(book);
    }
    return bookList;
  }

  /**
   * Returns the first book whose file name matches, so a user file that shares a built-in name
   * such as 20_ou.txt is matched first and read from the user folder. Returns null when no book
   * has that name.
   */
  public static CharDataList getCharDataList(Context context, String fileName) {
    for (String[] b : getBooks()) {
      if (b[1].equals(fileName)) {
        return getCharDataList(context, fileName, b[2]);
      }
    }
    return null;
  }

  /**
   * Typefaces cached by file path and filled by getTypeface, so each font file is created once.
   */
  private static Map<String, Typeface> typefaceList = new HashMap<>();

  // build the character list of a book; a repeated character takes its next occurrence in the input file.
  public static CharDataList getCharDataList(Context context, String fileName, String bookType) {
    CharDataList charDataList = new CharDataList();

    // Counts, for each character as a string, how many of its variant runs have already been used.
    HashMap<String, Integer> occurrenceMap = new HashMap<>();
    BufferedReader in = null;
    try {
      // Rule and none books are read from the app's assets, and user books from the charlist
      // folder.
      if (bookType.equals(BOOKTYPE_NONE)||bookType.equals(BOOKTYPE_RULE)) {
        in = new BufferedReader(new InputStreamReader((context.getAssets().open(fileName))));
      } else if (bookType.equals(BOOKTYPE_USER)) {
        File file = new File(ResourceUtils.getSavedFileDir() + File.separator + fileName);
        in = new BufferedReader(new FileReader(file));
      }

      String line, nextline;
      line = in.readLine();
      readLoop:
      while (line != null) {
        // skip comment lines
        if (line.startsWith("#")) {
          line = in.readLine();
          continue;
        }

        // Each non-comment line becomes one CharData. One line of lookahead in nextline tells
        // whether the next line is another variant of the same character.
        CharData data = new CharData(line);
        // read next line
        nextline = in.readLine();
        CharData nextData;
        if (nextline != null) {
          nextData = new CharData(nextline);
          // User books keep every line in file order, variants included.
          if (bookType.equals(BOOKTYPE_USER)) { // add all
            charDataList.getList().add(data);
          } else if (nextData.character == data.character) {
            // test occurence count of this character
            Integer occurence = occurrenceMap.get("" + data.character);
            // On the character's first appearance, keep its first variant, then read past the rest
            // of its run so that line lands on the next different character.
            if (occurence == null) { //  first time
              occurrenceMap.put("" + data.character, 1);
              charDataList.getList().add(data);
              // read until next char
              do {
                line = in.readLine();
              } while (line != null && new CharData(line).character == data.character);
              continue;
            } else { // skip occurrence to find next appropriate order
              // With occurence = k, k - 1 further lines are skipped so nextline holds variant k +
              // 1. Example: for the run A1, A2, A3, data = A1 and nextline = A2. At the second
              // appearance k = 1, nothing is skipped and A2 is added; at the third, k = 2 and one
              // more read moves nextline to A3.
              CharData newData;
              for (int oi=1;oi<occurence; oi++) {
                nextline = in.readLine();
              }
              line = in.readLine();
              occurrenceMap.put("" + data.character, occurence+1);
              newData = new CharData(nextline);

              charDataList.getList().add(newData);
              // Reads past the rest of the run. The first line with a different character goes
              // back to the outer loop as the next line to process.
              do {
                CharData curData = new CharData(line);
                if (newData.character != curData.character)
                  continue readLoop;

                // read until next char
                line = in.readLine();
              } while (line != null);
              // The run went on to the end of the file: nextline is already added.
              continue;
            }
          } else {
            // A character with a single line in the file is added directly.
            charDataList.getList().add(data);
          }
          // The lookahead becomes the current line, so the next iteration does not read it again.
          line = nextline;
        } else {
          // On the last line of the file there is nothing to compare with, so it is added as is.
          charDataList.getList().add(data);
          break;
        }
      }

    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // On an exception the reader is closed too, and the partial list is still returned with its
      // total set.
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    // The total is the number of entries actually added.
    charDataList.setTotal(charDataList.getList().size());
    return charDataList;
  }

  /**
   * Returns null when the font folder does not exist, and otherwise the result of listFiles for
   * it.
   */
  public static File[] getLocalFontFiles() {
    File folder = new File(EnvironmentInfoUtils.LOCAL_FONT_PATH);
    if (!folder.exists()) {
      return null;
    }

    return folder.listFiles();
  }

  public static Typeface getTypeface(final String filePath) {
    if (filePath == null) {
      return null;
    }

    // Returns the cached typeface when this path was loaded before; otherwise it creates the font
    // from the file and caches it.
    if (typefaceList.get(filePath) != null) {
      return typefaceList.get(filePath);
    }

    File file = new File(filePath);
    Typeface font = Typeface.createFromFile(file);
    typefaceList.put(filePath, font);
    return font;
  }

  public static String getSavedImagePath() {
    // The base folder CalliPlus sits at the root of external storage, and saved lists live in its
    // charlist subfolder.
    return Environment.getExternalStorageDirectory() + File.separator + "CalliPlus";
  }

  private static String getSavedFileDir() {
    return getSavedImagePath() + File.separator + CHARLIST_DIR;
  }

  public static boolean deleteUserSavedFile(String filePath) {
    // The argument is a file name inside the charlist folder, not a full path, and the result is
    // File.delete's success flag.
    File file = new File(getSavedFileDir() + File.separator + filePath);
    return file.delete();
  }

  public static void saveCharToFile(Context context, String filename, List<CharData> charDataList) {
    // Nothing is written for a null name or for a null or empty list.
    if (filename == null || charDataList == null || charDataList.size() == 0) {
      return;
    }

    File dir = new File(getSavedImagePath());
    if (!dir.exists()) {
      dir.mkdirs();
    }
    File charlistDir = new File(getSavedFileDir());
    if (!charlistDir.exists()) {
      charlistDir.mkdirs();
    }
    // The .txt suffix is added here and matches the filter getBooks uses to list user files, so
    // callers pass the name without it.
    filename = filename + ".txt";
    File file = new File(getSavedFileDir() + File.separator + filename);
    try {
      // createNewFile returns false when the file already exists, so an existing list with that
      // name is left untouched and nothing is written.
      if (!file.createNewFile()) {
        Log.e("SAVE", "create file failed.");
        return ;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    StringBuilder sbText = new StringBuilder();
    // Writes one CharData per line using its toString. sbText collects the same strings with no
    // separator to use as the tracking label.
    try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file))) {
      for (CharData chardata:charDataList) {
        out.write(chardata.toString() + "\n");
        sbText.append(chardata.toString());
      }
      out.close();
      Toast.makeText(context, "saved", Toast.LENGTH_LONG).show();
    }
    catch (IOException e) {
      e.printStackTrace();
      Log.e("Exception", "File write failed: " + e.toString());
    }
    // This runs after the try block, so the event is also sent when writing failed, carrying
    // whatever text was gathered.
    TrackerUtils.trackEvent("save", "file", sbText.toString());
  }

  public static int dpToPx(float dp, Context context){
    // Scales by densityDpi / 160 and truncates toward zero: 16 dp at 480 dpi gives 48 px, and 10
    // dp at 120 dpi gives 7.5, which becomes 7.
    float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    return (int) px;
  }
}
