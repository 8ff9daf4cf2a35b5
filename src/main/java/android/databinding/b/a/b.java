package android.databinding.b.a;

import android.view.View;

/**
 * A long-click listener that answers with what the binding that built it returns.
 */
public final class b implements View.OnLongClickListener {

    public interface a {
        boolean a();
    }

    private final a listener;

    public b(a listener) {
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        return listener.a();
    }
}
