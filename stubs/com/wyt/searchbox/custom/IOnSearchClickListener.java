// Stand-in for SearchBox (com.wyt.searchbox, not served): receives the keyword to search for.
package com.wyt.searchbox.custom;

public interface IOnSearchClickListener {
    void OnSearchClick(String keyword);
}
