// Stand-in for LitePal 2.0.x's SaveCallback (the app's local database); see stubs/org/litepal/LitePal.java.
package org.litepal.crud.callback;

public interface SaveCallback {
    void onFinish(boolean success);
}
