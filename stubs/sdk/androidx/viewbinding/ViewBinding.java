/*
 * Stand-in for the view binding runtime of the Android Gradle Plugin (androidx.viewbinding, not on
 * Maven Central): ViewBinding, the interface every generated binding class implements.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
