/*
 * Carries one author name as a public, mutable field for an event.
 */
package info.syvara.calliplus.events;

public class ShowAuthorEvent {
    public String author;

    public ShowAuthorEvent(String author) {
        this.author = author;
    }
}
