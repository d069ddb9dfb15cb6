/*
 * Carries a CharData, a file name and a position together as one event.
 */
package info.syvara.calliplus.events;

import info.syvara.calliplus.model.CharData;

public class ShowCharEvent {
    public CharData data;
    public String filename;
    public int offset;

    public ShowCharEvent(CharData data, String filename, int lastPos) {
        this.data = data;
        this.filename = filename;
        // The constructor's lastPos argument becomes offset.
        offset = lastPos;
    }
}
