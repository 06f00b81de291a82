// Stand-in for Matisse's IncapableCause (image picker): why an item may not be picked. The system
// picker that replaces Matisse's own screen applies no filters, so nothing shows it.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public static final int DIALOG = 1;

    public IncapableCause(int form, String message) {
    }
}
