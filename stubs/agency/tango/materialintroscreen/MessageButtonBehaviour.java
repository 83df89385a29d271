// Stand-in for agency.tango.materialintroscreen.MessageButtonBehaviour of material-intro-screen (not served on the
// registry).
package agency.tango.materialintroscreen;

import android.view.View;

/** The message button a slide shows: its text and what a click does. */
public class MessageButtonBehaviour {
    private final View.OnClickListener clickListener;
    private final String messageButtonText;

    public MessageButtonBehaviour(View.OnClickListener clickListener, String messageButtonText) {
        this.clickListener = clickListener;
        this.messageButtonText = messageButtonText;
    }

    View.OnClickListener getClickListener() {
        return clickListener;
    }

    String getMessageButtonText() {
        return messageButtonText;
    }
}
