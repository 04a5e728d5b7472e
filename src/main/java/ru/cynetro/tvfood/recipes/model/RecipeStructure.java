/*
 * Receives a full recipe payload from JSON through Jackson and writes all of its parts to the
 * local database in one transaction. Jackson fills the recipe, its cooking steps, ingredient
 * links, ingredients, ingredient categories and chief, and ignores unknown keys. The chief comes
 * in through setChief, which accepts the two shapes the server uses. saveAllDataToDatabase reads
 * every one of these fields, so it is meant to be called after deserialization has filled them.
 */
package ru.cynetro.tvfood.recipes.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orm.SugarTransactionHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ru.cynetro.tvfood.database.Chief;
import ru.cynetro.tvfood.database.CookingProces;
import ru.cynetro.tvfood.database.Ingredient;
import ru.cynetro.tvfood.database.IngredientsCategory;
import ru.cynetro.tvfood.database.Recipe;
import ru.cynetro.tvfood.database.RecipesIngredient;

@JsonIgnoreProperties(ignoreUnknown=true)
public class RecipeStructure {

    public void saveAllDataToDatabase(){
        SugarTransactionHelper.doInTansaction(new SugarTransactionHelper.Callback() {
            @Override
            public void manipulateInTransaction() {
                // With no recipe nothing is saved at all, including the lists and the chief. The
                // list fields start as empty lists, so a key absent from the JSON leaves nothing
                // to loop over.
                if(recipe!=null) {
                    recipe.save();
                    for(CookingProces cp : cookingProcess){
                        cp.save();
                    }
                    for(RecipesIngredient ri : recipesIngredients){
                        ri.save();
                    }
                    for (Ingredient i : ingredients){
                        i.save();
                    }
                    for (IngredientsCategory ic : ingredientsCategories){
                        ic.save();
                    }
                    if(chief != null){
                        chief.save();
                    }
                }
            }
        });
    }

    public long getCount() {
        return count;
    }

    @JsonProperty("count")
    private long count;

    @JsonProperty("recipe")
    private Recipe recipe;

    @JsonProperty("cooking_process")
    private List<CookingProces> cookingProcess = new ArrayList<>();

    @JsonProperty("recipes_ingredients")
    private  List<RecipesIngredient> recipesIngredients = new ArrayList<>();

    @JsonProperty("ingredients")
    private  List<Ingredient> ingredients = new ArrayList<>();

    @JsonProperty("ingredients_categories")
    private List<IngredientsCategory> ingredientsCategories = new ArrayList<>();

    @JsonProperty("chief")
    private Chief chief;

    public Recipe getRecipe() {
        return recipe;
    }

    public List<CookingProces> getCookingProcess() {
        return cookingProcess;
    }

    public List<RecipesIngredient> getRecipesIngredients() {
        return recipesIngredients;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }

    public List<IngredientsCategory> getIngredientsCategories() {
        return ingredientsCategories;
    }

    public Chief getChief() {
        return chief;
    }

    // The server sends an empty array when there is no chief, an object otherwise
    public void setChief(Object object) {

        // An empty JSON array arrives as a List and clears the chief. A JSON object arrives as a
        // LinkedHashMap and is converted into a Chief. Any other value leaves the field unchanged.
        if(object instanceof List<?>)
        {
            this.chief=null;
        }else if(object instanceof LinkedHashMap<?, ?>)
        {
            ObjectMapper objectMapper=new ObjectMapper();
            this.chief =objectMapper.convertValue(object, Chief.class);
        }
    }
}
