/*
 * Plain holder for everything the recipe detail screen shows: the recipe, its chief, the
 * ingredient and cooking-step lists, and an optional advert.
 */
package ru.cynetro.tvfood.recipeinfo;

import java.util.List;

import ru.cynetro.tvfood.database.Advert;
import ru.cynetro.tvfood.database.Chief;
import ru.cynetro.tvfood.database.CookingProces;
import ru.cynetro.tvfood.database.Recipe;

public class RecipeInfoStructure
{
    private Recipe recipe;
    private Chief chief;

    /**
     * Exposed as getIngredients and setIngredients; the getters return the stored list itself, so
     * changes made through it affect this object.
     */
    private List<IngredientForRecipeInfo> inredients;
    private List<CookingProces> cookingProceses;
    /**
     * May be null; AdapterRecipeInfo then puts a plain placeholder in the add-all slot and hides
     * the ad area.
     */
    private Advert advert;

    public Recipe getRecipe()
    {
        return recipe;
    }

    public void setRecipe(Recipe recipe)
    {
        this.recipe = recipe;
    }

    public Chief getChief()
    {
        return chief;
    }

    public void setChief(Chief chief)
    {
        this.chief = chief;
    }

    public List<IngredientForRecipeInfo> getIngredients()
    {
        return inredients;
    }

    public void setIngredients(List<IngredientForRecipeInfo> inredients)
    {
        this.inredients = inredients;
    }

    public List<CookingProces> getCookingProceses()
    {
        return cookingProceses;
    }

    public void setCookingProceses(List<CookingProces> cookingProceses)
    {
        this.cookingProceses = cookingProceses;
    }

    public Advert getAdvert()
    {
        return advert;
    }

    public void setAdvert(Advert advert)
    {
        this.advert = advert;
    }
}
