/*
 * Inflates header_recipes into the view and binds its fields. Each constructor registers the view
 * with its own OnViewChangedNotifier. onFinishInflate inflates the layout once and fires that
 * notifier, which calls onViewChanged to look up every @ViewById field and then run init. The
 * static build methods create the view and call onFinishInflate themselves, for views made in code
 * rather than inflated from XML.
 */
package ru.cynetro.tvfood.recipes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.cynetro.tvfood.R;

public final class RecipesHeaderView_
    extends RecipesHeaderView
    implements OnViewChangedListener
{

    /**
     * Makes any second onFinishInflate call skip inflation and binding, so the layout's children
     * are added only once.
     */
    private boolean alreadyInflated_ = false;

    /**
     * Per-instance notifier, so binding events for this view reach only this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public RecipesHeaderView_(Context context) {
        super(context);
        init_();
    }

    public RecipesHeaderView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public RecipesHeaderView_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    public static RecipesHeaderView build(Context context) {
        RecipesHeaderView_ instance = new RecipesHeaderView_(context);
        // A view created in code gets no onFinishInflate from the framework, so build calls it to
        // inflate and bind before returning.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.header_recipes, this);
            // Binding happens here, so the @ViewById fields are null until the first
            // onFinishInflate.
            // View.findViewById is final and generic on current SDKs, so HasViews is served by a
            // forwarder rather than by this class.
            onViewChangedNotifier_.notifyViewChanged(new HasViews() {
                @Override
                public android.view.View findViewById(int id) {
                    return RecipesHeaderView_.this.findViewById(id);
                }
            });
        }
        // Runs on every call, even when inflation is skipped.
        super.onFinishInflate();
    }

    private void init_() {
        // The static current notifier is swapped for this instance's only while registering, then
        // restored, so registration lands on this view's notifier and the global one is left
        // unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static RecipesHeaderView build(Context context, AttributeSet attrs) {
        RecipesHeaderView_ instance = new RecipesHeaderView_(context,attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static RecipesHeaderView build(Context context, AttributeSet attrs, int defStyleAttr) {
        RecipesHeaderView_ instance = new RecipesHeaderView_(context,attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the field's type; an id bound to another widget type fails with
        // ClassCastException, and an id absent from the layout leaves the field null.
        viewFlipperGeaderRecipe = ((ViewFlipper) hasViews.findViewById(R.id.viewFlipperGeaderRecipe));
        textViewRecipeDownloadSome = ((TextView) hasViews.findViewById(R.id.textViewRecipeDownloadSome));
        textViewRecipeDownloadUnknownCountAll = ((TextView) hasViews.findViewById(R.id.textViewRecipeDownloadUnknownCountAll));
        viewRecipesFilterTypes = hasViews.findViewById(R.id.viewRecipesFilterTypes);
        textViewRecipeHeaderIngridientTypes = ((TextView) hasViews.findViewById(R.id.textViewRecipeHeaderIngridientTypes));
        textViewRecileHeaderRecipeCounter = ((TextView) hasViews.findViewById(R.id.textViewRecileHeaderRecipeCounter));
        viewRecipesFilterIngridientTypes = hasViews.findViewById(R.id.viewRecipesFilterIngridientTypes);
        clearFilterButton = ((Button) hasViews.findViewById(R.id.clearFilterButton));
        textViewRecipeHeaderChiefs = ((TextView) hasViews.findViewById(R.id.textViewRecipeHeaderChiefs));
        textViewRecipeHeaderTypes = ((TextView) hasViews.findViewById(R.id.textViewRecipeHeaderTypes));
        viewRecipesFilterChiefs = hasViews.findViewById(R.id.viewRecipesFilterChiefs);
        progressBarRecipeDownloading = ((ProgressBar) hasViews.findViewById(R.id.progressBarRecipeDownloading));
        textViewRecipeDownloadAll = ((TextView) hasViews.findViewById(R.id.textViewRecipeDownloadAll));
        buttonRecipeCancelLoad = ((Button) hasViews.findViewById(R.id.buttonRecipeCancelLoad));
        textViewRecipeProgressCounter = ((TextView) hasViews.findViewById(R.id.textViewRecipeProgressCounter));
        // Called last because init dereferences the cancel button, the three filter rows and the
        // clear button bound above.
        init();
    }

}
