package ru.cynetro.tvfood.recipes;

/**
 * Callbacks RecipesHeaderView sends when its cancel, download, filter and clear-filter controls
 * are tapped, one method per kind of action.
 */
public interface OnHeaderRecipesClickListener {

    void onHeaderRecipeClickStopLoading();

    void onHeaderRecipeClickStartDownloadAllRecipes();

    void onHeaderRecipeClickChefsFilter();

    void onHeaderRecipeClickTypesFilter();

    void onHeaderRecipeClickIngredientTypesFilter();

    void onHeaderRecipeClickClearFilters();

}
