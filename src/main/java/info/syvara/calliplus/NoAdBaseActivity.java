package info.syvara.calliplus;

import android.app.Activity;

import info.syvara.calliplus.db.DatabaseHelper;
import info.syvara.calliplus.events.ShowAuthorEvent;
import info.syvara.calliplus.events.ShowBookEvent;
import info.syvara.calliplus.model.SimpleBook;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base of the app's screens. While in front a screen receives the glyph cells' events: a tap on a
 * cell's source opens that book, a tap on its author opens the author's glyphs.
 */
public class NoAdBaseActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        // Registering only between onStart and onStop means only the screen in front handles cell
        // events. A screen behind it opens nothing.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onShowBookEvent(ShowBookEvent event) {
        SimpleBook book = DatabaseHelper.getInstance().getSanxiBooksIndexedByBook()
                .get(event.book);
        // A source that is not a Sanxi book opens nothing.
        if (book != null) {
            CharBookActivity.startActivityWithBookId(this, book.bookId);
        }
    }

    @Subscribe
    public void onShowAuthorEvent(ShowAuthorEvent event) {
        // This check is needed because CharBookActivity.showAuthor unboxes the author's id.
        if (DatabaseHelper.getInstance().getSanxiAuthorsIndexedByAuthor().containsKey(event.author)) {
            CharBookActivity.startActivityWithAuthor(this, event.author);
        }
    }
}
