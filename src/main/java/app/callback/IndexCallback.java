package app.callback;

/**
 * Callback that passes one int position to the implementer. Implementers override the one name
 * they use; the picker calls onIndexSelected, which hands the index on down to it.
 */
public interface IndexCallback{
    default void onIndexSelected(int index) {
        onIndex(index);
    }

    default void onIndex(int index) {
        onItemSelected(index);
    }

    default void onItemSelected(int index) {
        onSelect(index);
    }

    default void onSelect(int index) {
    }
}
