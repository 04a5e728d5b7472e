/*
 * Header for the recipes list. A ViewFlipper, switched by the STATE_ constants, shows a download
 * offer, the download progress, a recipe counter or a download-all offer for an unknown count.
 * Three filter rows show how many chefs, dish types and ingredient types are selected. Each show
 * method switches the flipper only when another child is displayed, then refreshes texts or tap
 * listeners. Every tap is forwarded to one OnHeaderRecipesClickListener, and the fields are bound
 * by the subclass before init attaches the fixed listeners.
 */
package ru.cynetro.tvfood.recipes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

import ru.cynetro.tvfood.R;
import ru.cynetro.tvfood.utils.Utils;

@EViewGroup(R.layout.header_recipes)
public class RecipesHeaderView extends LinearLayout {

    /**
     * Values are child indices passed to setDisplayedChild, so their order must match the
     * flipper's children in the header_recipes layout.
     */
    public static final int STATE_EMPTY = 0;
    public static final int STATE_DOWNLOAD = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_COMPLETE = 3;
    public static final int STATE_ERROR_UNKNOWN_COUNT = 4;

    @ViewById
    TextView textViewRecileHeaderRecipeCounter;

    @ViewById
    TextView textViewRecipeProgressCounter;

    @ViewById
    TextView textViewRecipeDownloadSome;

    @ViewById
    TextView textViewRecipeDownloadAll;

    @ViewById
    TextView textViewRecipeDownloadUnknownCountAll;

    @ViewById
    Button buttonRecipeCancelLoad;

    @ViewById
    View viewRecipesFilterChiefs;

    @ViewById
    TextView textViewRecipeHeaderChiefs;

    @ViewById
    TextView textViewRecipeHeaderTypes;

    @ViewById
    TextView textViewRecipeHeaderIngridientTypes;

    @ViewById
    View viewRecipesFilterTypes;

    @ViewById
    View viewRecipesFilterIngridientTypes;

    @ViewById
    ViewFlipper viewFlipperGeaderRecipe;

    @ViewById
    ProgressBar progressBarRecipeDownloading;

    @ViewById
    Button clearFilterButton;

    /**
     * Must be set before any tap, since every listener here calls it without a null check.
     */
    private OnHeaderRecipesClickListener clickListener;

    /**
     * Updated only by showDownloadSomeRecipesState and read back through
     * getCountOfUnloadedRecipes.
     */
    private long countOfUnloadedRecipes;

    public RecipesHeaderView(Context context) {
        super(context);
    }

    public RecipesHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipesHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterViews
    void init() {
        buttonRecipeCancelLoad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onHeaderRecipeClickStopLoading();
            }
        });
        viewRecipesFilterChiefs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onHeaderRecipeClickChefsFilter();
            }
        });
        viewRecipesFilterTypes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onHeaderRecipeClickTypesFilter();
            }
        });
        viewRecipesFilterIngridientTypes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onHeaderRecipeClickIngredientTypesFilter();
            }
        });
        clearFilterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onHeaderRecipeClickClearFilters();
            }
        });
    }

    public void showDownloadUnknownCountState() {
        if (viewFlipperGeaderRecipe.getDisplayedChild() != STATE_ERROR_UNKNOWN_COUNT)
            viewFlipperGeaderRecipe.setDisplayedChild(STATE_ERROR_UNKNOWN_COUNT);
        // A new listener is set on every call, replacing the previous one on this TextView.
        textViewRecipeDownloadUnknownCountAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-enables cancel before the download starts, undoing any earlier
                // madeCancelButtonDisabled.
                buttonRecipeCancelLoad.setEnabled(true);
                clickListener.onHeaderRecipeClickStartDownloadAllRecipes();
            }
        });
    }

    public void showEmptyState() {
        if (viewFlipperGeaderRecipe.getDisplayedChild() != STATE_EMPTY)
            viewFlipperGeaderRecipe.setDisplayedChild(STATE_EMPTY);
        textViewRecipeDownloadAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonRecipeCancelLoad.setEnabled(true);
                clickListener.onHeaderRecipeClickStartDownloadAllRecipes();
            }
        });
    }

    public void showCounterState(long count) {
        if (viewFlipperGeaderRecipe.getDisplayedChild() != STATE_COMPLETE)
            viewFlipperGeaderRecipe.setDisplayedChild(STATE_COMPLETE);
        // Shares its child and TextView with showCounterStateAfterSerch; only the label differs.
        // For example, count 12 gives the downloaded label followed by " 12".
        textViewRecileHeaderRecipeCounter.setText(getContext().getString(R.string.recipeRecipesDownloadedCount) + " " + count);
    }

    public void showCounterStateAfterSerch(long foundedCount) {
        if (viewFlipperGeaderRecipe.getDisplayedChild() != STATE_COMPLETE)
            viewFlipperGeaderRecipe.setDisplayedChild(STATE_COMPLETE);
        textViewRecileHeaderRecipeCounter.setText(getContext().getString(R.string.recipeRecipesFoundedCount) + " " + foundedCount);
    }

    public void showProgressState() {
        if (viewFlipperGeaderRecipe.getDisplayedChild() != STATE_DOWNLOADING)
            viewFlipperGeaderRecipe.setDisplayedChild(STATE_DOWNLOADING);
        // The no-argument form shows the progress label without any number.
        textViewRecipeProgressCounter.setText(getContext().getString(R.string.recipeDownloadingProgressWithoutCounter));
        buttonRecipeCancelLoad.setEnabled(true);
    }

    public void showProgressState(long countOfUnloadedRecipes) {
        if (viewFlipperGeaderRecipe.getDisplayedChild() != STATE_DOWNLOADING)
            viewFlipperGeaderRecipe.setDisplayedChild(STATE_DOWNLOADING);
        textViewRecipeProgressCounter.setText(getContext().getString(R.string.recipeDownloadingProgress) + " " + countOfUnloadedRecipes);
        buttonRecipeCancelLoad.setEnabled(true);
    }

    public void showDownloadSomeRecipesState(long countOfUnloadedReciles) {
        if (viewFlipperGeaderRecipe.getDisplayedChild() != STATE_DOWNLOAD)
            viewFlipperGeaderRecipe.setDisplayedChild(STATE_DOWNLOAD);
        // Both words take a suffix chosen by Utils.getNumEnding from the count, which is narrowed
        // to int for that call.
        this.countOfUnloadedRecipes = countOfUnloadedReciles;
        String firstWord =  "НОВ" + Utils.getNumEnding((int) countOfUnloadedReciles, new String[] {"ЫЙ", "ЫХ", "ЫХ"});
        String secondWord = "РЕЦЕПТ" + Utils.getNumEnding((int) countOfUnloadedReciles, new String[] {"", "А", "ОВ"});
        textViewRecipeDownloadSome.setText(getContext().getString(R.string.recipeDownloadXXStart) + " " + countOfUnloadedReciles + " " + firstWord + " " + secondWord);
        // This tap leaves the cancel button as it is, unlike the start taps in the empty and
        // unknown-count states.
        textViewRecipeDownloadSome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onHeaderRecipeClickStartDownloadAllRecipes();
            }
        });
    }

    public void madeCancelButtonDisabled() {
        // Only showProgressState and the start taps in the empty and unknown-count states enable
        // it again.
        buttonRecipeCancelLoad.setEnabled(false);
    }

    public void setClickListener(OnHeaderRecipesClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCheifsCount(int count) {
        // A count of 0 means no filter and shows the all-chefs text. A count of 3, for example,
        // shows the filtered-chefs label followed by " 3".
        if (count == 0) {
            textViewRecipeHeaderChiefs.setText(R.string.recipesAllChiefs);
        } else {
            textViewRecipeHeaderChiefs.setText(getContext().getString(R.string.recipeCountOfFilteredChiefs) + " " + count);
        }
    }

    public void setTypesCount(int count) {
        // Same rule as the chef row: 0 shows the all-types text, anything else shows the label and
        // the number.
        if (count == 0) {
            textViewRecipeHeaderTypes.setText(R.string.recipesAllTypesOfDishes);
        } else {
            textViewRecipeHeaderTypes.setText(getContext().getString(R.string.recipeCountOfFilteredTypes) + " " + count);
        }
    }

    public void setIngredientsTypesCount(int count) {
        // Same rule again for ingredient types.
        if (count == 0) {
            textViewRecipeHeaderIngridientTypes.setText(R.string.recipesAllIngridientTypes);
        } else {
            textViewRecipeHeaderIngridientTypes.setText(getContext().getString(R.string.recipeCountOfFilteredIngredientTypes) + " " + count);
        }
    }

    public long getCountOfUnloadedRecipes() {
        return countOfUnloadedRecipes;
    }
}
