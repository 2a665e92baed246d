package app.callback;

/**
 * Single-method callback that passes one int position to the implementer.
 */
public interface IndexCallback{
    void onIndex(int index);
}
