/*
 * Carries one book name as a public, mutable field for an event.
 */
package info.syvara.calliplus.events;

public class ShowBookEvent {
    public String book;

    public ShowBookEvent(String book) {
        this.book = book;
    }
}
