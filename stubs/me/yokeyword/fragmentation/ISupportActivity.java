// Stand-in for Fragmentation's ISupportActivity (me.yokeyword.fragmentation): the host of
// SupportFragments, which hands back presses down to them.
package me.yokeyword.fragmentation;

public interface ISupportActivity {
    void onBackPressedSupport();
}
