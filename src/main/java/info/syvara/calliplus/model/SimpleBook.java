/*
 * Pairs a book title and an author with their numeric ids.
 */
package info.syvara.calliplus.model;

public class SimpleBook {
    public String book;
    public String author;
    public int bookId;
    public int authorId;

    public SimpleBook(String b, String a, int bId, int aId) {
        book = b;
        author = a;
        bookId = bId;
        authorId = aId;
    }

    /**
     * Formats as the book followed by the author in parentheses.
     */
    @Override
    public String toString() {
        return book + " (" + author + ")";
    }
}
