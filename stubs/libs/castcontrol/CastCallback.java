// Stand-in for the screen-cast module's result callback (castcontrol.CastCallback, not served here).
package castcontrol;

public interface CastCallback<T> {
    void onSuccess(T result);

    void onFailure(String error);
}
