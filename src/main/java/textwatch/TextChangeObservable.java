/*
 * Turns an EditText's text into an RxJava stream of String snapshots, starting with the current
 * text.
 */
package textwatch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import io.reactivex.Observable;

/** The text of an EditText as an Observable: the current text at once, then every change. */
public class TextChangeObservable {

    public static Observable<CharSequence> create(EditText editText) {
        return Observable.create(emitter -> {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // s is the live Editable, so a String copy is emitted.
                    emitter.onNext(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            // Registered before the watcher is added, so disposing always detaches it.
            emitter.setCancellable(() -> editText.removeTextChangedListener(watcher));
            // Sent before listening starts, so the first item is always the text present at
            // subscription.
            emitter.onNext(editText.getText().toString());
            editText.addTextChangedListener(watcher);
        });
    }
}
