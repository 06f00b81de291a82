// Stand-in for LitePal 2.0.x's FindCallback (the app's local database); see stubs/org/litepal/LitePal.java.
package org.litepal.crud.callback;

public interface FindCallback {
    <T> void onFinish(T t);
}
