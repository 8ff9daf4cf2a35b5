package android.databinding.generated.callback;

import android.view.View;

/**
 * A long-click listener that answers with what the binding that built it returns.
 */
public final class OnLongClickListener implements View.OnLongClickListener {

    public interface Listener {
        boolean _internalCallbackOnLongClick();
    }

    private final Listener listener;

    public OnLongClickListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        return listener._internalCallbackOnLongClick();
    }
}
