// Stand-in for androidx.activity (Maven puts no AAR on a class path): receives the result of an
// activity or permission request.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
