// Stand-in for LitePal 2.0.x's FindMultiCallback (the app's local database); see stubs/org/litepal/LitePal.java.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback {
    <T> void onFinish(List<T> t);
}
