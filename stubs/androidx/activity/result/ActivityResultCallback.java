// Replacement for AndroidX Activity's result API (a library not served here); see ComponentActivity.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
