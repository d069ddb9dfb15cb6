/*
 * Holds a book's author, title, intro texts and the CharDataList of its characters. Subclasses
 * fill these protected fields, so charList must be set before getBookSize or getChar is called.
 */
package info.syvara.calliplus.model;

public class CharBook {

    protected String author;
    protected String author_intro = "";
    protected String bookname;
    protected String book_intro = "";

    protected CharDataList charList;

    public String getAuthor() {
        return author;
    }

    public String getAuthorIntro() {
        return author_intro;
    }

    public String getBookIntro() {
        return book_intro;
    }

    public String getBookName() {
        return bookname;
    }

    public int getBookSize() {
        return charList.getList().size();
    }

    public CharData getChar(int pos) {
        // A position at or past the end gives null instead of throwing.
        if (pos < charList.getList().size()) {
            return charList.getList().get(pos);
        }

        return null;
    }

    public CharDataList getCharDataList() {
        return charList;
    }
}
