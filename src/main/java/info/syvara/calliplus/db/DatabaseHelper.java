/*
 * Gives the app read-only access to a prebuilt SQLite database shipped as an asset. createDatabase
 * copies the asset into the app's database path unless a copy holding the CharBooks table is
 * already there. openDatabase then keeps one read-only handle that every query method reuses, and
 * getInstance runs these two steps once to hand out a shared helper. Queries turn rows of the
 * Poems, Authors, CharBooks, CharDatas and Mapping tables into lists, lookup maps, PoemData,
 * SimpleBook and CharData objects, or return raw cursors for list views. The four lookup maps are
 * built on first call and kept for the helper's lifetime.
 */
package info.syvara.calliplus.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import info.syvara.calliplus.PoemData;
import info.syvara.calliplus.UILApplication;
import info.syvara.calliplus.model.CharData;
import info.syvara.calliplus.model.SimpleBook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Base that parseCharDataRow puts in front of the image path stored in CharDatas to form each
     * full image url.
     */
    private static final String IMG_URL_PREFIX = "https://www.cns11643.gov.tw/FONT/";
    private static final String IMG_URL_POSTFIX = "";

    private static final String DATABASE_NAME = "map.db";
    // database version: needs to be increased every time updating the database.
    public static final int DATABASE_VERSION = 1;

    /**
     * Read-only handle cached by openDatabase and reset by closeDataBase; it is separate from the
     * handles SQLiteOpenHelper manages through getReadableDatabase.
     */
    private SQLiteDatabase myDataBase; 

    private final Context myContext;

    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     */
    public DatabaseHelper(Context context) {

        // The version passed here is compared with the one stored in the file; a higher value
        // makes the superclass call onUpgrade on the next open, which deletes the file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;

    }

    public enum SORTBY {
        BOOK, AUTHOR
    }

    public enum SEARCHBY {
        CHARACTER, BOOK_ID, AUTHOR_ID
    }

    /**
     * Shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static DatabaseHelper helper;

    /**
     * Builds the helper from the application context, so it does not hold on to an activity. It
     * then makes sure the file exists and opens it before any caller queries. Later calls return
     * the same helper without touching the file again.
     */
    public static DatabaseHelper getInstance() {
        if (helper == null) {
            helper = new DatabaseHelper(UILApplication.Companion.getInstance());
            helper.createDatabase();
            try {
                helper.openDatabase();
            } catch (SQLException sqle) {
                throw sqle;
            }
        }
        return helper;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     * */
    public void createDatabase() {
        // Only the presence of the file is checked here; an existing file without the CharBooks
        // table is still overwritten below.
        boolean dbExist = checkDataBase();

        if (dbExist) {
            // keep the existing database if it already contains the CharBooks table
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db
                    .rawQuery(
                            "select DISTINCT tbl_name from sqlite_master where tbl_name = 'CharBooks'",
                            null);
            // A count above zero means the table exists, so the existing file is kept and no copy
            // happens.
            if (c != null) {
                int count = c.getCount();
                c.close();
                if (count > 0) {
                    return;
                }
            }
            db.close();

        }

        // By calling this method and empty database will be created into the
        // default system path
        // of your application so we are gonna be able to overwrite that
        // database with our database.
        this.getReadableDatabase();

        try {
            // The helper's own handle is closed before the copy writes over the file it points at.
            // An IOException during the copy is rethrown as an Error, so a failed copy stops the
            // caller instead of leaving a half-written file unnoticed.
            close();
            copyDataBase();
        } catch (IOException e) {
            throw new Error("Error copying database");
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each
     * time you open the application.
     * 
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        String myPath = getDBPath();
        File db = new File(myPath);
        return db.exists();
    }

    /**
     * Copies your database from your local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled. This is done by transferring bytestream.
     * */
    private void copyDataBase() throws IOException {

        // Path to the just created empty db
        String outFileName = getDBPath();

        // Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // The asset has the same name as the target file in the database directory.
        InputStream myInput = myContext.getAssets().open(DATABASE_NAME);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at the end of the stream, which ends the loop; each chunk of up to 1024
        // bytes is written as it arrives.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        // Close the streams
        myInput.close();
        myOutput.flush();
        myOutput.close();

    }

    /**
     * Path the system uses for this app's database named DATABASE_NAME; createDatabase,
     * copyDataBase, checkDataBase, db_delete and openDatabase all work on this same file.
     */
    private String getDBPath() {
        return myContext.getDatabasePath(DATABASE_NAME).getPath();
    }

    /**
     * Once the file is gone, checkDataBase reports false, so a later createDatabase copies the
     * asset again.
     */
    public void db_delete() {
        File file = new File(getDBPath());
        if (file.exists()) {
            file.delete();
            System.out.println("delete database file.");
        }
    }

    /**
     * Opens the file read-only on first call and returns the same handle afterwards, so callers
     * must not close it themselves; closeDataBase is the one place that releases it.
     */
    public SQLiteDatabase openDatabase() {

        // Open the database
        if (myDataBase != null)
            return myDataBase;
        String myPath = getDBPath();
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);
        return myDataBase;
    }

    /**
     * Columns 1 to 5 are read by position as title, author, dynasty, genre and content, so the
     * Poems column order must match; column 0 is not read.
     */
    public List<PoemData> getAllPoems() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("select * from Poems", null);
        List<PoemData> poems = new ArrayList<PoemData>();

        while (cursor.moveToNext()) {
            String title = cursor.getString(1);
            String author = cursor.getString(2);
            String dynasty = cursor.getString(3);
            String genre = cursor.getString(4);
            String content = cursor.getString(5);
            poems.add(new PoemData(title, author, dynasty, genre, content));
        }
        cursor.close();
        return poems;
    }

    /**
     * Each author name appears once, in whatever order SQLite returns the distinct rows.
     */
    public List<String> getPoemAuthors() {
        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("select distinct author from Poems", null);
        List<String> authors = new ArrayList<String>();

        while (cursor.moveToNext()) {
            String author = cursor.getString(0);
            authors.add(author);
        }
        cursor.close();
        return authors;
    }

    /**
     * Looks up the CNS value for the given UTF8 key in the Mapping table. If several rows match,
     * only the first returned row is used. Null is returned when nothing matches.
     */
    public String convertUTF8ToCNS(String utf8) {
        SQLiteDatabase db = openDatabase();
        final String[] columns = new String[] { "CNS" };
        String sel = "UTF8=?";
        Cursor cursor = db.query("Mapping", columns, sel, new String[] { utf8 },
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String cns = cursor.getString(cursor.getColumnIndex("CNS"));
            cursor.close();
            return cns;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    /**
     * Lazy caches filled from Authors and CharBooks on first request. They are not cleared by
     * closeDataBase, so later database changes are not reflected in them.
     */
    private Map<Integer, String> sanxiAuthors;
    private Map<String, Integer> sanxiAuthorsIndexedByName;
    private Map<Integer, SimpleBook> sanxiBooks;
    private Map<String, SimpleBook> sanxiBooksIndexedByBook;

    /**
     * Maps author id (column 0) to author name (column 1).
     */
    public Map<Integer, String> getSanxiAuthors() {
        if (sanxiAuthors != null)
            return sanxiAuthors;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("select * from Authors", null);
        sanxiAuthors = new HashMap<Integer, String>();

        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String author = cursor.getString(1);
            sanxiAuthors.put(id, author);
        }
        cursor.close();
        return sanxiAuthors;
    }

    /**
     * Reverse of getSanxiAuthors; if two authors share a name, the row read last wins.
     */
    public Map<String, Integer> getSanxiAuthorsIndexedByAuthor() {
        if (sanxiAuthorsIndexedByName != null)
            return sanxiAuthorsIndexedByName;

        SQLiteDatabase db = openDatabase();
        Cursor cursor = db.rawQuery("select * from Authors", null);
        sanxiAuthorsIndexedByName = new HashMap<String, Integer>();

        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String author = cursor.getString(1);
            sanxiAuthorsIndexedByName.put(author, id);
        }
        cursor.close();
        return sanxiAuthorsIndexedByName;
    }

    /**
     * Keyed by book id. The AUTHOR sort order of the cursor has no effect on a HashMap.
     */
    public Map<Integer, SimpleBook> getSanxiBooks() {
        if (sanxiBooks != null)
            return sanxiBooks;

        Cursor cursor = getSanxiBooksCursor(SORTBY.AUTHOR);
        sanxiBooks = new HashMap<Integer, SimpleBook>();

        while (cursor.moveToNext()) {
            SimpleBook simpleBook = createSimpleBook(cursor);
            sanxiBooks.put(simpleBook.bookId, simpleBook);
        }
        cursor.close();
        return sanxiBooks;
    }

    /**
     * Reads a row in the column order produced by getSanxiBooksCursor and
     * getSanxiBooksWithFilterCursor: 0 book id, 1 book name, 2 author name, 3 author id.
     */
    public SimpleBook createSimpleBook(Cursor cursor) {
        Integer bookId = cursor.getInt(0);
        String book = cursor.getString(1);
        String author = cursor.getString(2);
        Integer authorId = cursor.getInt(3);
        return new SimpleBook(book, author, bookId, authorId);
    }

    /**
     * Keyed by book name; when two books share a name, the one read last overwrites the earlier
     * entry.
     */
    public Map<String, SimpleBook> getSanxiBooksIndexedByBook() {
        if (sanxiBooksIndexedByBook != null)
            return sanxiBooksIndexedByBook;

        Cursor cursor = getSanxiBooksCursor(SORTBY.BOOK);
        sanxiBooksIndexedByBook = new HashMap<String, SimpleBook>();

        while (cursor.moveToNext()) {
            SimpleBook simpleBook = createSimpleBook(cursor);
            sanxiBooksIndexedByBook.put(simpleBook.book, simpleBook);
        }
        cursor.close();
        return sanxiBooksIndexedByBook;
    }

    /**
     * Book id is aliased to _id because Android's CursorAdapter needs a column with that name. The
     * "localized" collation sorts names by the device locale. The caller owns and must close the
     * returned cursor.
     */
    public Cursor getSanxiBooksCursor(SORTBY sortBy) {
        SQLiteDatabase db = openDatabase();
        String sql;
        if (sortBy == SORTBY.BOOK) {
            sql = "select cb.ID as _id, cb.CHARBOOK, au.AUTHOR, au.ID from CharBooks cb "
                + "INNER JOIN Authors au ON cb.AUTHOR = au.ID "
                + "order by cb.CHARBOOK collate localized";
        } else {
            sql = "select cb.ID as _id, cb.CHARBOOK, au.AUTHOR, au.ID from CharBooks cb "
                + "INNER JOIN Authors au ON cb.AUTHOR = au.ID "
                + "order by au.AUTHOR collate localized";
        }
        return db.rawQuery(sql, null);
    }

    /**
     * The same filter is bound twice, so a row matches when either the book name or the author
     * name contains it. LIKE treats % and _ inside the filter as wildcards. String.valueOf turns a
     * null filter into the text "null".
     */
    public Cursor getSanxiBooksWithFilterCursor(SORTBY sortBy, String filter) {
        SQLiteDatabase db = openDatabase();
        String sql;
        if (sortBy == SORTBY.BOOK) {
            sql = "select cb.ID as _id, cb.CHARBOOK, au.AUTHOR, au.ID from CharBooks cb "
                + "INNER JOIN Authors au ON cb.AUTHOR = au.ID "
                + "where cb.CHARBOOK like ('%' || ? || '%') "
                + "or au.AUTHOR like ('%' || ? || '%') "
                + "order by cb.CHARBOOK collate localized";
        } else {
            sql = "select cb.ID as _id, cb.CHARBOOK, au.AUTHOR, au.ID from CharBooks cb "
                + "INNER JOIN Authors au ON cb.AUTHOR = au.ID "
                + "where cb.CHARBOOK like ('%' || ? || '%') "
                + "or au.AUTHOR like ('%' || ? || '%') "
                + "order by au.AUTHOR collate localized";
        }
        String arg = String.valueOf(filter);
        return db.rawQuery(sql, new String[] { arg, arg });
    }

    /**
     * Only the first character of column 0 is kept. For a stored path "a&png=b", removing "&" and
     * turning "png=" into "/" gives "a/b", which is then appended to IMG_URL_PREFIX. The small url
     * is the full url with IMG_URL_POSTFIX placed in front, and the label joins author and book
     * with a dash.
     */
    private CharData parseCharDataRow(Cursor cursor) {
        char character = cursor.getString(0).charAt(0);
        String author = cursor.getString(1);
        String book = cursor.getString(2);
        String url = cursor.getString(3);
        url = IMG_URL_PREFIX + url.replace("&", "").replace("png=", "/");
        String smallImgUrl = IMG_URL_POSTFIX + url;

        return new CharData(character, smallImgUrl, url, author + "-" + book);
    }

    public List<CharData> searchSanxiByCharacter(char character) {
        return searchSanxi(SEARCHBY.CHARACTER, character);
    }

    public List<CharData> searchSanxiByBook(int book) {
        return searchSanxi(SEARCHBY.BOOK_ID, book);
    }

    public List<CharData> searchSanxiByAuthor(int author) {
        return searchSanxi(SEARCHBY.AUTHOR_ID, author);
    }

    /**
     * The type of args must fit the mode: a Character for CHARACTER and an Integer for BOOK_ID or
     * AUTHOR_ID; any other type makes the cast throw ClassCastException.
     */
    public List<CharData> searchSanxi(SEARCHBY searchBy, Object args) {
        SQLiteDatabase db = openDatabase();
        String sql = "select cd.character, au.author, cb.charbook, cd.img_url from CharDatas as cd "
            + "INNER JOIN Authors au ON cd.AUTHOR = au.ID "
            + "INNER JOIN CharBooks cb ON cd.CHARBOOK = cb.ID ";
        String[] sqlArgs = null;
        switch (searchBy) {
            case CHARACTER:
                // The character is passed as a parameter, so any character, quotes included, is
                // searched as itself.
                sql += "where character = ?";
                sqlArgs = new String[] { "" + (Character) args };
                break;
            case BOOK_ID:
                // The id is an Integer, so only a number can be inserted into the SQL text here.
                sql += "where cd.CharBook=" + (Integer) args;
                break;
            case AUTHOR_ID:
                sql += "where cd.AUTHOR=" + (Integer) args;
                break;
        }

        Cursor cursor = db.rawQuery(sql, sqlArgs);
        List<CharData> chars = new ArrayList<CharData>();

        while (cursor.moveToNext()) {
            CharData charData = parseCharDataRow(cursor);
            chars.add(charData);
        }

        // Only results for a single book are reordered by their position in the book; character
        // and author searches keep the order SQLite returns.
        switch (searchBy) {
            case BOOK_ID:
                Collections.sort(chars, new BookCharComp());
                break;
        }
        cursor.close();
        return chars;
    }

    /**
     * Releases the cached read-only handle, then any handle the superclass holds. Setting the
     * field to null lets a later openDatabase open a fresh one.
     */
    public synchronized void closeDataBase() {

        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase arg0) {
        // not used
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The stored file is deleted rather than migrated, so the next createDatabase copies the
        // asset again.
        if (newVersion > oldVersion) {
            Log.v("Database Upgrade",
                    "Database version higher than old.");
            db_delete();
        }
    }

    /**
     * Sorts book search results by a position encoded in each small image url.
     */
    class BookCharComp implements Comparator<CharData> {

        // Orders characters by the dash-separated position numbers found
        // between the last "_" and the last "." of the image url.
        @Override
        public int compare(CharData lhs, CharData rhs) {
            // For a url ending in "_3-12.png" the part taken is "3-12".
            String urlPart1 = lhs.smallImageUrl.substring(
                    lhs.smallImageUrl.lastIndexOf("_") + 1,
                    lhs.smallImageUrl.lastIndexOf("."));
            String urlPart2 = rhs.smallImageUrl.substring(
                    rhs.smallImageUrl.lastIndexOf("_") + 1,
                    rhs.smallImageUrl.lastIndexOf("."));

            String[] chPositionInBook1 = urlPart1.split("-");
            String[] chPositionInBook2 = urlPart2.split("-");
            int pos1 = 0;
            int pos2 = 0;
            for (int i = 0; i < chPositionInBook1.length; i++) {
                try {
                    // Each dash-separated number becomes three decimal digits of the key after "%"
                    // signs are removed, so "3-12" gives 3 * 1000 + 12 = 3012. The loop length
                    // comes from the left url, so both urls are expected to have the same number
                    // of parts.
                    pos1 = pos1 * 1000
                            + Integer.valueOf(chPositionInBook1[i].trim()
                                    .replaceAll("%", ""));
                    pos2 = pos2 * 1000
                            + Integer.valueOf(chPositionInBook2[i].trim()
                                    .replaceAll("%", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
            // Positive when lhs comes later in the book.
            return pos1 - pos2;
        }
    }
}
