/*
 * Base fragment that shows a subclass layout inside a ViewFlipper with progress, data and error
 * states. onCreate asks the subclass for its layout id, and onCreateView inflates the shared
 * fragment_progress frame, puts that layout into the ViewStub and finds the ListView with
 * android.R.id.list. Subclasses then switch state through the set…View methods.
 */
package ru.cynetro.tvfood.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ViewFlipper;

import ru.cynetro.tvfood.R;

public abstract class ParentProgressExpandFragment extends Fragment {

    /**
     * These are child positions inside the ViewFlipper, so fragment_progress must keep its
     * children in the order progress, data, error.
     */
    private static final int VIEW_DATA = 1;
    private static final int VIEW_PROGRESS = 0;
    private static final int VIEW_ERROR = 2;

    /**
     * Read once in onCreate, before any view exists, so getLayoutId() must not rely on views.
     */
    private int mLayoutId;
    public ViewFlipper viewFlipper;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        mLayoutId = getLayoutId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView_ = inflater.inflate(R.layout.fragment_progress, container, false);
        // The root of fragment_progress must itself be the ViewFlipper, or this cast fails.
        viewFlipper = (ViewFlipper) contentView_;
        ViewStub viewStub = (ViewStub) contentView_.findViewById(R.id.viewStubParent);
        viewStub.setLayoutResource(mLayoutId);
        viewStub.inflate();
        // Null if the subclass layout has no view with android.R.id.list; a non-ListView there
        // throws ClassCastException.
        listView = (ListView) contentView_.findViewById(android.R.id.list);
        return contentView_;
    }

    protected void setDataView() {
        // The guard leaves the flipper alone when the wanted child is already shown, so repeated
        // calls do not re-run the switch.
        if (viewFlipper.getDisplayedChild() != VIEW_DATA) {
            viewFlipper.setDisplayedChild(VIEW_DATA);
        }
    }

    protected void setProgressView() {
        if (viewFlipper.getDisplayedChild() != VIEW_PROGRESS) {
            viewFlipper.setDisplayedChild(VIEW_PROGRESS);
        }
    }

    protected void setErrorView() {
        if (viewFlipper.getDisplayedChild() != VIEW_ERROR) {
            viewFlipper.setDisplayedChild(VIEW_ERROR);
        }
    }

    /**
     * Uses the view's window token to choose which window's keyboard to hide; flag 0 asks for no
     * special hide behaviour.
     */
    protected void hideKyeboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                0);
    }

    public abstract int getLayoutId();
}
