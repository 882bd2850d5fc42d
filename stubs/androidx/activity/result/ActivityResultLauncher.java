// Replacement for AndroidX Activity's result API (a library not served here); see ComponentActivity.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
