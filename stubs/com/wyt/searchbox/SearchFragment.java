// Stand-in for SearchBox's SearchFragment (com.wyt.searchbox, not served): a dialog with a search
// field and a search button; the keyword goes to IOnSearchClickListener and the dialog closes.
package com.wyt.searchbox;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.wyt.searchbox.custom.IOnSearchClickListener;

public class SearchFragment extends DialogFragment {

    private static final String KEYWORD = "keyword";

    private IOnSearchClickListener listener;
    private EditText etKeyword;

    public static SearchFragment newInstance() {
        return newInstance(null);
    }

    /**
     * The field opens filled with this keyword.
     */
    public static SearchFragment newInstance(String keyword) {
        Bundle args = new Bundle();
        args.putString(KEYWORD, keyword);
        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSearchClickListener(IOnSearchClickListener listener) {
        this.listener = listener;
    }

    public void showFragment(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);

        LinearLayout box = new LinearLayout(requireContext());
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding(pad, pad, pad, pad);

        etKeyword = new EditText(requireContext());
        etKeyword.setSingleLine(true);
        etKeyword.setHint("搜索");
        etKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        String keyword = getArguments() != null ? getArguments().getString(KEYWORD) : null;
        if (keyword != null) {
            etKeyword.setText(keyword);
            etKeyword.setSelection(keyword.length());
        }
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        box.addView(etKeyword, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        Button btnSearch = new Button(requireContext());
        btnSearch.setText("搜索");
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        box.addView(btnSearch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Hands the trimmed keyword on, empty included, and closes the dialog.
     */
    private void search() {
        String keyword = etKeyword.getText().toString().trim();
        dismiss();
        if (listener != null) {
            listener.OnSearchClick(keyword);
        }
    }
}
