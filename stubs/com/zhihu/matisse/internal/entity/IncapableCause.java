// Stand-in for Matisse's IncapableCause (image picker): why an item may not be picked, and how to
// tell the user.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    public static final int DIALOG = 1;

    private final int form;
    private final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
